package oracle.sysman.ccr.collector.softwareMgr;

import HTTPClient.NVPair;
import HTTPClient.ParseException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Vector;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.cmd.CommandException;
import oracle.sysman.ccr.collector.security.SecurityMgr;
import oracle.sysman.ccr.collector.util.Hostname;
import oracle.sysman.ccr.collector.util.UplinkHomeConfig;
import oracle.sysman.ccr.collector.util.UplinkSystemConfig;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.CCRException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.netmgr.EndPointAddr;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.netmgr.OCMEndPoint;
import oracle.sysman.ccr.ocmSDK.component.Component;
import oracle.sysman.ccr.ocmSDK.component.ComponentStateException;
import oracle.sysman.ccr.ocmSDK.component.ComponentVerificationException;
import oracle.sysman.ccr.ocmSDK.component.InvalidComponentException;
import oracle.sysman.ccr.ocmSDK.component.SignedComponent;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 *  Manages and directs the download of new/updated software to the Uplink service.
 */
public class SoftwareMgr
{
	/**
	 * Singleton; use getInstance().
	 */
	private SoftwareMgr() {}

	public static boolean autoUpdateEnabled()
	{
		// Auto-update is on unless the property is explicitly set to false.
		return UplinkHomeConfig.getInstance().getProperty("ccr.autoupdate", true);
	}


	/**
	 * Clear the download state marker file, after a download, or failed attempt.
	 *		Will throw an exception if unable to remove the marker file.
	 *
	 */
	private void clearDownloadState(File downloadFile)
		throws SoftwareUpdateException
	{
		// A marker that is already absent is fine. Only a failed delete raises an exception.
		if (downloadFile.exists() && !downloadFile.delete())
		{
			throw new SoftwareUpdateException("Unable to remove inprogress package marker " + downloadFile.getName());
		}
	}


	/**
	 * Formats the component inventory for POST as
	 *		name/version pairs.
	 *
	 */
	private Vector constructInventoryURIParams(Component[] cmp)
	{
		// Form name value pairs of component names/version
		Vector v = new Vector();
		// A null array yields an empty Vector.
		if (cmp != null)
		{
			for (int i = 0; i < cmp.length; i++)
			{
				String sVerForm = cmp[i].getComponentVersion().toString();

				v.add(new NVPair(cmp[i].getComponentHeader(), sVerForm));

				String strArch = cmp[i].getComponentArchitecture();

				if(strArch != null){
				// The architecture pair follows its version pair and uses the key header +
				// "-ARCH", for example "X" then "X-ARCH".
				v.add(new NVPair(cmp[i].getComponentHeader() + "-ARCH", strArch));
				}
			}
		}

		return v;
	}


	public boolean containsMandatoryComponent(Component[] comps)
		throws ComponentStateException
	{
		boolean containsMandatory = false;
		
		if(comps != null)
		{
			// Stops at the first mandatory component. isMandatory may throw
			// ComponentStateException.
			for(int i = 0; (i < comps.length && !containsMandatory); i++)
			{
				containsMandatory = comps[i].isMandatory();
			}
		}
		
		return containsMandatory;
	}
	
	void dispatchActionException(CCRException exception) throws SoftwareUpdateException {

		// Generate message detailing exception chain, if any.

		if(s_log.isEnabledFor(Logger.ERROR))
		{
			s_log.error(SoftwareMgrMsgId.CLIENT_ACTION_ERR);
			Enumeration i = exception.formatExceptionChain().elements();
			while(i.hasMoreElements()) {
				String strException = (String)i.nextElement();
				s_log.error(SoftwareMgrMsgId.CLIENT_ACTION_CHAINED_ERR,new String[]{strException});
			}
		}
		// This method always throws. Logging happens only when ERROR level is enabled.
		throw new SoftwareUpdateException(s_msgBundle.getMessage(SoftwareMgrMsgId.CLIENT_ACTION_ERR,false), exception);
	}

	/**
	 * Downloads the indicated updates from the content server, verifies them against the signature
	 *   included with the payload, and stores the verified packages in the download destination.
	 *
	 */
	public boolean downloadUpdates(Component[] cmp)
		throws NetworkException,
			   SoftwareUpdateException
	{
		// Download (stream) source files from the content server
		// and store them in the download destination.
		boolean bPackageDownloaded = false;
		EndPointAddr csURI = null;

		try
		{
			// The address is resolved once and shared by every component in the loop.
			csURI = getContentServerAddr();
		}
		catch (MalformedURLException mue)
		{
			throw new SoftwareUpdateException("Error constructing URI for update check - " + mue.getMessage());
		}

		OCMEndPoint ep = new OCMEndPoint(csURI);

		InputStream ips = null;

		if (cmp != null)
		{
			// Get the file over an established connection,
			// hand the resulting inputstream off to persistComponent.
			for (int i = 0; i < cmp.length; i++)
			{
				try
				{
					// A missing file for one component is logged and the loop continues. Any other
					// exception, including a SoftwareUpdateException from persistComponent, aborts
					// the remaining downloads.
					ips = ep.getFile(cmp[i].getComponentFilename());

					// This should verify the component.
					if (persistComponent(cmp[i], ips))
					{
						// The result is true if at least one component was stored and verified.
						bPackageDownloaded = true;
					}
				}
				catch (java.io.FileNotFoundException fnfe)
				{
					if(s_log.isEnabledFor(Logger.WARN))
						s_log.warn(SoftwareMgrMsgId.DOWNLOAD_UNAVAILABLE
								   , new String[] {cmp[i].getComponentFilename()});
				}
				finally
				{
					try
					{
						if (ips != null)
						{
							ips.close();
						}
					}
					catch (java.io.IOException ioe)
					{
						// Ignore
					}
					// Reset so a failed getFile on the next iteration does not close this stream
					// again.
					ips = null;
				}
			}
		}

		return bPackageDownloaded;
	}

	/**
	 * Extract the DownloadDir information passed in response to a getUpdates POST.
	 *
	 */
	private Component[] extractUpdateList(String strUpdateList)
		throws oracle.sysman.ccr.collector.softwareMgr.SoftwareUpdateException
	{
		// Set up a parser to parse the updates.
		SoftwareUpdatesXMLParser pr = new SoftwareUpdatesXMLParser();

		try
		{
			// Note: delegate input to document handler.
			XMLReader reader = XMLReaderFactory.createXMLReader("oracle.xml.parser.v2.SAXParser");

			// Do not resolve external entities, where the parser supports it.
			try
			{
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (org.xml.sax.SAXException fe)
			{
				// Feature not supported by this parser.
			}

			reader.setContentHandler(pr);

			StringReader sr = new StringReader(strUpdateList);

			InputSource src = new InputSource(sr);

			// An IOException during parsing is ignored. Processing continues with whatever the
			// handler collected so far.
			reader.parse(src);
		}
		catch (org.xml.sax.SAXException se)
		{
			if(s_log.isEnabledFor(Logger.ERROR))
				s_log.error(SoftwareMgrMsgId.CS_RESPONSE_ERR,new String[]{se.getMessage(), strUpdateList});
			throw new oracle.sysman.ccr.collector.softwareMgr.SoftwareUpdateException(s_msgBundle.getMessage(SoftwareMgrMsgId.CS_RESPONSE_ERR,
																											 false, new String[]{se.getMessage(), strUpdateList}));
		}
		catch (java.io.IOException ioe)
		{
			// Ignored.
		}

		// If the document contained any client actions,
		// process them:
		Enumeration i = pr.getClientActions().elements();
		// Declared outside the loop so the CommandException handler can check which action failed.
		ClientAction ca = null;
		// Actions run in document order. The first dispatched failure throws, so later actions are
		// skipped and no download list is returned.
		while (i.hasMoreElements())
		{
			try
			{
				ca = (ClientAction) i.nextElement();
				ca.executeAction();
			}
			catch (NetworkException ne)
			{
				dispatchActionException(ne);
			}
			catch (CommandException ce)
			{
				// A failed DisableTarget action is not treated as fatal.
				if(ca!=null && !(ca instanceof DisableTargetAction))
	        dispatchActionException(ce);
			}
		}

		// This is reached only if every action ran or its failure was tolerated.
		return pr.getFilesForDownload();
	}

	/**
	 *
	 * Return the given components as a printable string (for debugging).
	 * @param components Component[] - Array of components to format for printing
	 * @return String contents of provided array, formatted and comma delimited.
	 */
	public static String formatComponentList(Component[] components){
		// A null array yields "". Example: "A (1.0), B (2.1)".
		StringBuffer strb = new StringBuffer();
		if (components != null)
		{
			for (int i = 0; i < components.length; i++)
			{
				if (i > 0){
					strb.append(", ");
				}
				strb.append(components[i].getComponentName());
				strb.append(" (");
				strb.append(components[i].getComponentVersion().toString());
				strb.append(")");
			}
		}
		return strb.toString();
	}

	/**
	 * Helper function. Returns a list of those components installed
	 * which need updating.
	 *
	 * The list is computed once and cached.
	 */
	private static Component[] s_componentDownloadList = null;

	public Component[] getComponentDownloadList()
		throws NetworkException,
			   SoftwareUpdateException
	{
		// The cache is static and holds the first result for the life of the process. A null
		// result is not cached and is recomputed on the next call. The overload that takes
		// parameters is never cached.
		if (s_componentDownloadList == null)
		{
			// Sync to prevent multiple, concurrent construction
			synchronized(this)
			{
				if (s_componentDownloadList == null)
				{
					// Inventory those components installed.
					Component[] installedComponents = getDeployedComponents();

					// Post them without additional parameters.
					s_componentDownloadList = getComponentDownloadList(installedComponents, null);
				}
			}
		}
		// else return a cached list.

		return s_componentDownloadList;
	}

	/**
	 * Helper overloaded function. Returns a list of those components installed
	 * which need updating, post this list with the provided parameter pairs.
	 *
	 * @param installedComponents Component[] to use as instances installed for generation of inventory list
	 * @param nvps NVPair array of item/value pairs to be included in the posted inventory.
	 * @return Component[] array of those components as provided by the server that need to be updated.
	 */
	public Component[] getComponentDownloadList(Component[] installedComponents, NVPair[] nvps)
		throws NetworkException,
			   SoftwareUpdateException
	{
		// Inventory the Component strings for posting to the server
		Vector vecComponentIdentifiers = constructInventoryURIParams(installedComponents);

		// Extra pairs are appended after all inventory pairs.
		if (nvps != null){
			for(int i=0; i < nvps.length;i++){
				vecComponentIdentifiers.add(nvps[i]);
			}
		}

		// Post the resulting list to the server
		String strResults = sendComponentInventory(vecComponentIdentifiers);

		// Parse data returned regarding those items for download.
		return extractUpdateList(strResults);
	}

	/**
	 * Accessor utility which returns the content server end point address.
	 */
	private EndPointAddr getContentServerAddr()
			throws MalformedURLException
	{
		EndPointAddr csAddr = null;
		try {
			csAddr = UplinkSystemConfig.getOCMServiceEndPoint();
			// A missing endpoint and a parse error are both reported as MalformedURLException, so
			// callers handle a single exception type.
			if (csAddr==null)
				throw new MalformedURLException("Oracle Configuration Manager endpoint unknown");
			return csAddr;
		} catch (ParseException e) {
			throw new MalformedURLException("Unable to construct URI for Oracle Configuration Manager connection - "+e.getMessage());
		}
	}

	/**
	 * Returns a Vector of cached Components.
	 *  Used during normal operation to hold the list of those components for which
	 *  an inventory check must be made.
	 *  Can be used to generate an inventory.
	 */
	private static Vector s_vecComponents = null;

	public Component[] getDeployedComponents()
	{
		// Construct a Component Wrapper for each package found (cached after the first call).
		inventoryComponents();

		// Copies into a new array so callers cannot change the membership of the cached Vector.
		Component[] cmpa = new Component[s_vecComponents.size()];
		for (int i = 0; i < cmpa.length; i++)
		{
			cmpa[i] = (Component) s_vecComponents.get(i);
		}

		return cmpa;
	}

	/**
	 * Fetches the download destination directory.
	 */
	private static String s_downloadDest = "";

	private void getDownloadDest()
	{
		// An empty string means the value is not yet resolved. The default is the Oracle home
		// joined with the pending-deployment path.
		if (s_downloadDest.length() == 0)
		{
			// Holding s_selfClass relies on the s_log initializer having set it during class
			// initialization. If it were null here, synchronized would throw NullPointerException.
			synchronized (s_selfClass)
			{
				s_downloadDest = UplinkHomeConfig.getInstance().getProperty(
					 "ccr.download_dest"
					 , FileSpec.catfile(new String[]
										{Collector.getOracleHome()
										 , UplinkPath.INVENTORY_PENDING_DEPLOYMENT_PATH}
										)
								);
			}
		}
	}

	/**
	 * Returns the only instance of the SoftwareMgr
	 */
	private static SoftwareMgr s_instance = null;

	public static SoftwareMgr getInstance()
	{
		if(s_instance == null)
		{
			// Sync to prevent contention
			synchronized(s_selfClass)
			{
				// Checked again inside the lock so only one instance is ever created.
				if(s_instance == null)
				{
					s_instance = new SoftwareMgr();

				}
			}
		}
		// else return the cached, instance.

		return s_instance;
	}

	/**
	 *  Initialize persisted status.
	 * Downloads require cleaning up old, staged packages/markers, in case of an incomplete download.
	 *	 Will throw an exception if unable to remove old package, or old marker (or write a new marker).
	 *
	 */
	private void initDownloadState(File stagedFile, File downloadFile)
		throws SoftwareUpdateException
	{
		// Order: staged jar, then old marker, then new marker. A missing file is not an error;
		// only a failed delete throws.
		if (stagedFile.exists() && !stagedFile.delete())
		{
			throw new SoftwareUpdateException("Unable to remove package staged for installation (" +
											  stagedFile.getName() + ")");
		}

		// remove old marker (if any)
		clearDownloadState(downloadFile);

		try
		{
			downloadFile.createNewFile();
		}
		catch (java.io.IOException ioe)
		{
			throw new SoftwareUpdateException("Unable to create package marker file", ioe);
		}
	}

	/**
	 * Helper accessor for obtaining inventory list associated with current client installation.
	 */
	private void inventoryComponents()
	{
		if (s_vecComponents != null)
		{
			// Inventory already performed.
			return;
		}

		synchronized (s_selfClass)
		{
			// Checked again under the lock, because another thread may have completed the
			// inventory while this one waited.
			if (s_vecComponents != null)
			{
				// Inventory completed while waiting for lock.
				return;
			}

			// published once complete: a caller that finds it set takes it without the lock
			Vector vecComponents = new Vector();

			String deployedPackagesPath = FileSpec.catfile(
					 new String[]{Collector.getOracleHome(), UplinkPath.INVENTORY_PATH});

			String[] appPackages = packages(deployedPackagesPath);
			// The list is null when the directory is missing or unreadable. An empty inventory is
			// cached, and the directory is never rescanned.
			if (appPackages == null)
			{
				// Inventory directory not readable; no components.
				s_vecComponents = vecComponents;
				return;
			}

			// Create Component instances from package
			Component component = null;

			for (int i = 0; i < appPackages.length; i++)
			{
				try
				{
					String packagePath = FileSpec.catfile(
							 new String[]{deployedPackagesPath, appPackages[i]});

					File packageFile = new File(packagePath);
					component = new Component(packageFile);
					vecComponents.add(component);

					if(s_log.isEnabledFor(Logger.DEBUG))
						s_log.debug("Discovered Component " + component.getComponentName() +
						  ", version: " + component.getComponentVersion().toString() +
						  ", buildDate: " + component.getComponentBuildDate() +
						  ", header: " + component.getComponentHeader());
				}
				catch (InvalidComponentException ice)
				{
					// Do not cache
					if(s_log.isEnabledFor(Logger.WARN))
						s_log.warn(SoftwareMgrMsgId.INV_COMPONENT
								   , new String[] {appPackages[i]
								   }, ice);
				}
			}
			// Assigned only after the Vector is fully built, since callers that find it set read
			// it without the lock.
			s_vecComponents = vecComponents;
		}
	}

	/**
	 * Helper function to yield a list of Jar files found under the given directory
	 */
	private String[] packages(String fileSpec)
	{
		File fileList = new File(fileSpec);
		return fileList.list(new _packageFilenameFilter());
	}


	private static final int K_BLOCKS = 1024; // copy buffer size in bytes
	/**
	 * Store the given input stream (a Jar file) in the download destination
	 * and verify its signature.
	 * Packages failing verification are removed.
	 *
	 */
	private boolean persistComponent(Component cmp, InputStream data)
		throws SoftwareUpdateException
	{
		getDownloadDest();
		// The jar is stored as <componentName>.jar, with the marker <componentName>.lk in the same
		// directory.
		File finalJar = new File(FileSpec.catfile(
				 new String[]{s_downloadDest
				 , cmp.getComponentName() + JAR_SUFFIX}));
		// Marker for progress of component download status.
		File downloadFile = new File(FileSpec.catfile(
				 new String[]{s_downloadDest
				 , cmp.getComponentName() + ".lk"}));

		// Deletes any earlier jar and marker, then creates a fresh marker. A marker left behind
		// means this write did not finish.
		initDownloadState(finalJar, downloadFile);

		boolean bErrorDetected = false;

		java.io.FileOutputStream   fos = null;
		java.io.BufferedOutputStream  bos = null;
		try
		{
			// Create new instance, defaults to 0 position for write seek.
			fos = new java.io.FileOutputStream(finalJar);
			bos = new java.io.BufferedOutputStream(fos);
			// Copy buffer:
			byte[] dataBytes = new byte[K_BLOCKS];

			int read = 0;
			// The loop ends when read returns 0 or -1.
			while ((read = data.read(dataBytes)) > 0)
			{
				bos.write(dataBytes, 0, read);
			}

			// Release input stream.
			data.close();

			// Flush buffer contents.
			bos.flush();

			// Closing bos also closes fos. Both are nulled so the finally block does not close
			// them a second time.
			bos.close();
			bos = null;

			fos = null;

			// Verify the signature of the downloaded package.
			SignedComponent.verify(finalJar.toString());
		}
		catch (java.io.FileNotFoundException fnfe)
		{
			throw new SoftwareUpdateException(s_downloadDest + " is not accessible", fnfe);
		}
		catch (java.io.IOException ioe)
		{
			// The finally block runs before this exception propagates, so the partial jar is
			// deleted.
			bErrorDetected = true;
			throw new SoftwareUpdateException("Error in streaming data from contentServer", ioe);
		}
		catch (ComponentVerificationException vfe)
		{
			if(s_log.isEnabledFor(Logger.ERROR))
				s_log.error(SoftwareMgrMsgId.DOWNLOAD_VERIFICATION_FAILURE
						   , new String[] {cmp.getComponentName(), vfe.getMessage()});
			// Verification failures do not throw. The method returns false and the finally block
			// removes the jar.
			bErrorDetected = true;
		}
		catch (InvalidComponentException ice)
		{
			if(s_log.isEnabledFor(Logger.ERROR))
				s_log.error(SoftwareMgrMsgId.DOWNLOAD_VERIFICATION_FAILURE
						   , new String[] {cmp.getComponentName(), ice.getMessage()});
			bErrorDetected = true;
		}
		finally
		{
			if (data != null)
			{
				try
				{
					data.close();
				}
				catch (java.io.IOException ioe)
				{
					// Ignore
				}
			}
			if (bos != null)
			{
				try
				{
					bos.close();
				}
				catch (java.io.IOException ioe)
				{
					// Ignore
				}
			}
			// Clean up - on errors, remove the downloaded package.
			if (bErrorDetected && finalJar.exists())
			{
				finalJar.delete();
			}
			// Clear the download marker.
			clearDownloadState(downloadFile);
		}

		return !bErrorDetected;
	}

	/**
	 * Communicate with the content server to send the posted Vector of name-value pairs.
	 *		The response should then be parsed to extract a list of components to be downloaded.
	 *
	 */
	private String sendComponentInventory(Vector v)
		throws NetworkException,
			   SoftwareUpdateException
	{
		EndPointAddr csURI = null;
		try
		{
			csURI = getContentServerAddr();
		}
		catch (java.net.MalformedURLException mue)
		{
		  throw new SoftwareUpdateException("Error constructing URI for update check - " +
											mue.getMessage());
		}

		// POST to the OCM end-point for getUpdates
		SecurityMgr sm = SecurityMgr.getInstance();
		String orgID = sm.getCustomerOrgId();
		String hostname  = Hostname.getHostname();
		String strOracleHomeDir  = Collector.getOracleHome();
		String strConfigHomeDir  = Collector.getConfigHome();
		OCMEndPoint ep = new OCMEndPoint(csURI);
		return ep.getUpdates(v, hostname, strOracleHomeDir, orgID, sm.getAuthenticationKeyString(), strConfigHomeDir);
	}


	/**
	 * Loads the named class, converting a missing class into NoClassDefFoundError.
	 */
	static Class loadClass(String strClassName)
	{
		try
		{
			// A missing class is rethrown as NoClassDefFoundError, an unchecked error, so static
			// initializers can call this without handling a checked exception.
			return Class.forName(strClassName);
		}
		catch (ClassNotFoundException cnfe)
		{
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}

	/**
	 * Provide message repository and logger access
	 */
	private static Logger	s_log = Logger.getInstance(SoftwareMgr.s_selfClass != null ? SoftwareMgr.s_selfClass : (SoftwareMgr.s_selfClass = loadClass("oracle.sysman.ccr.collector.softwareMgr.SoftwareMgr")));
	private static MessageBundle s_msgBundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.softwareMgr.SoftwareMgr");

	public static final String PACKAGES_PENDING_DEPLOYMENT = "pending";
	private class _packageFilenameFilter implements FilenameFilter
	{
		public boolean accept(File dir, String fileName)
		{
			boolean bIsJar  = false;
			File file = new File(dir, fileName);
			// Only regular files qualify, so a directory named *.jar is excluded. The suffix match
			// is case-sensitive.
			if (file.isFile())
			{
				bIsJar = fileName.endsWith(JAR_SUFFIX);
			}
			return bIsJar;
		}
	}
	private static final String JAR_SUFFIX = ".jar";

	/**
	 * Class object used for the logger and for synchronization.
	 */
	private static Class s_selfClass;
}
