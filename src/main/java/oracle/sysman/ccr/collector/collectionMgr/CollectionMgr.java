/*
 * Runs the configured metric collections for each target type and target, and writes the results
 * as review files, a target map and upload files. Callers get the single instance from getInstance
 * and must call processCollections before collectConfigMetricData, because processCollections
 * fills the type-to-CollectionList map that the collection loop reads. Per target, each
 * collection's metrics are gathered into a CollectionResultList. That list is compared against the
 * previous serialized state and written as an upload XML file; outside grid agent mode it is also
 * written as a review file with an entry in targetMap.xml. The GC upload paths write an .inprocess
 * file under external/<subdir> and rename it to .xml only when no earlier .xml is still pending.
 * Several instance fields hold state across calls: the parsed -collection qualifier, the upload
 * file counter and the target map grouping buffers.
 */
package oracle.sysman.ccr.collector.collectionMgr;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.cmd.CollectCommandException;
import oracle.sysman.ccr.collector.cmd.CommandException;
import oracle.sysman.ccr.collector.cmd.CommandQualifier;
import oracle.sysman.ccr.collector.fetchlets.FetchletException;
import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.TargetManager;
import oracle.sysman.ccr.collector.targets.metadata.Metric;
import oracle.sysman.ccr.collector.targets.metadata.OCheckMetric;
import oracle.sysman.ccr.collector.targets.metadata.TargetMetadata;
import oracle.sysman.ccr.collector.util.AgentConfig;
import oracle.sysman.ccr.collector.util.Hostname;
import oracle.sysman.ccr.collector.util.UplinkHomeConfig;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.ocmSDK.component.ComponentVersion;
import oracle.sysman.ccr.ocmSDK.component.InvalidComponentVersionException;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;
import org.xml.sax.SAXException;

/**
 * One instance serves the whole run, so the target map fields further down carry state from one
 * call to the next. All collections of a target must therefore be persisted one after another
 * before the next target starts.
 */
public class CollectionMgr
{

	/**
	 * Created lazily by getInstance and never replaced afterwards.
	 */
	private static CollectionMgr s_instance				= null;
	/**
	 * Maps a target type name to its CollectionList. processCollections adds an entry only for
	 * types whose list exists and is not empty; collectConfigMetricData skips every type that has
	 * no entry.
	 */
	private HashMap				 m_hashConfigCollectionList	= null;
	private Logger				 m_log						= Logger.getInstance( CollectionMgr.class );
	private MessageBundle		 m_bundle					= MessageBundle.getInstance( "oracle.sysman.ccr.collector.collectionMgr.CollectionMgr" );

	/**
	 * {0} is filled with the oracle home path in openTargetMap, so the stylesheet is resolved
	 * under that home.
	 */
	private final String	REVIEW_TARGETS_XSL_FORMAT	= "<?xml-stylesheet type=\"text/xsl\" href=\"{0}/ccr/admin/xsl/preview_targets.xsl\"?>";

	/**
	 * Fixed when the class loads: the upload directory lives under the root state dir in grid
	 * agent mode and under the CCR config home otherwise. Every upload file path and the deflate
	 * location are built from this value.
	 */
	private static String		s_strUploadPath				= null;

	/**
	 * Set in the constructor and again by checkDiagcheckDeployed: true when at least one diagcheck
	 * subdirectory other than "scripts" exists.
	 */
	private boolean				m_diagcheckDeployed			= false;
	/**
	 * Set by checkDiagcheckJavaVersionReq on every collection run. Together with the other two
	 * flags it decides whether the OCHECK collection is added.
	 */
	private boolean				m_diagcheckJavaVersionNotSupported = false;
	/**
	 * Comes from the diagcheck.disable property, read once in the constructor with false as the
	 * default.
	 */
	private boolean				m_diagcheckDisabled			= false;

	/**
	 * Used only for the collection_time attribute of targetMap.xml, in the JVM's default time
	 * zone.
	 */
	private static SimpleDateFormat s_dateFormat;

	private static final String UPLOADFILE_QUALIFIER         = "uploadfile";
	/**
	 * Base name taken from the -uploadfile qualifier in grid agent mode. The counter below is
	 * appended to it: with the base "out", successive files are named "out0.1", "out0.2" and so
	 * on.
	 */
	private String              m_uploadFile                 = null;
	/**
	 * Reset to 1 at the start of each collectConfigMetricData run and incremented once per
	 * persisted collection.
	 */
	private int                 m_uploadFileCounter          = 1;

	// Target collection qualifier definitions
	private static final String TARGET_COLLECTION_QUALIFIER = "collection";
	/**
	 * Appended to every error raised while parsing the -collection qualifier.
	 */
	private static final String TARGET_COLLECTION_QUALIFIER_USAGE
		= "\nUsage: -" + TARGET_COLLECTION_QUALIFIER 	+ "=<target_name>,<target_type>[,<collection>]";
	/**
	 * The qualifier value must split into two or three comma-separated fields; one field or four
	 * fields are rejected.
	 */
	private static final int TARGET_COLLECTION_MIN_ARGS = 2;
	private static final int TARGET_COLLECTION_MAX_ARGS = 3;

	/**
	 * Positions of the fields inside the split qualifier value.
	 */
	private static final int TARGET_COLLECTION_TARGET_NAME 		= 0;
	private static final int TARGET_COLLECTION_TARGET_TYPE  	= 1;
	private static final int TARGET_COLLECTION_COLLECTION_ITEM	= 2;

	/**
	 * Set before the qualifier is validated. Parsing is therefore attempted only once per
	 * instance, even when that attempt throws.
	 */
	private boolean			m_bCollectionQualifierParsed	 	= false;
	private Target	 		m_collectionTarget       			= null;
	private String			m_collectionTargetName				= null;
	private String			m_collectionTargetType				= null;
	private String			m_collectionItem					= null;

	private static String	TARGET_COLLECTION_SEPARATOR			= ",";
	/**
	 * A comma has no special meaning in a regular expression, so the split happens on literal
	 * commas.
	 */
	private static RE		s_collectionSplitPattern			= null;

	/**
	 * Backup error file under the previous-state dir; it is deleted after a collection run
	 * finishes without an exception.
	 */
	private static final String DIAGCHECKERR_BAK = "diagchecks.err.bak";
	
	/**
	 * Runs once at class load, so the grid agent mode and the config home must already be
	 * resolvable by the time CollectionMgr is first touched.
	 */
	static
	{
		if ( UplinkPath.gridAgentMode() )
			s_strUploadPath = FileSpec.catfile(new String[] { AgentConfig.getRootStateDir(), UplinkPath.STATE_UPLOAD_PATH });
		else
			s_strUploadPath = FileSpec.catfile(new String[] { Collector.getCCRConfigHome(), UplinkPath.STATE_UPLOAD_PATH });

		s_dateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
	
		try
		{
			// A syntax error is turned into a RuntimeException, which makes class initialization
			// fail rather than leave the split pattern null.
			s_collectionSplitPattern = new RE( TARGET_COLLECTION_SEPARATOR );			
		}
		catch (RESyntaxException e)
		{
			throw new RuntimeException( "Invalid regular expression, " +  TARGET_COLLECTION_SEPARATOR );
		}
	}

	/**
	 * Reads the disable property and scans for deployed diagchecks once. Both results then stay
	 * fixed for the lifetime of the singleton.
	 */
	private CollectionMgr()
	{
		m_hashConfigCollectionList = new HashMap();
		m_diagcheckDisabled = UplinkHomeConfig.getInstance().getProperty("diagcheck.disable", false);
		checkDiagcheckDeployed();
	}
	
	/**
	 * Looks under DIAGCHECKS_PATH in the oracle home. A missing or unreadable directory makes
	 * listFiles return null, and a directory holding only files or "scripts" leaves the flag
	 * false.
	 */
	private void checkDiagcheckDeployed()
	{
		m_diagcheckDeployed = false;
		File directory = new File(Collector.getOracleHome(), UplinkPath.DIAGCHECKS_PATH);
		File[] checks = directory.listFiles();
		if ( checks == null || checks.length == 0)
			return;
	
		for (int i=0; i < checks.length; i++)
		{
			if ( checks[i].isDirectory() && !checks[i].getName().equals("scripts") )
			{
				m_diagcheckDeployed = true;
				break;
			}
		}
	}

	/**
	 * Starts by assuming the Java version is unsupported, so an unparsable version keeps OCHECK
	 * off. It strips any update suffix after '_' before comparing: "1.4.2_08" becomes "1.4.2",
	 * which compares equal to the minimum and counts as supported, while "1.4.1" does not.
	 */
	private void checkDiagcheckJavaVersionReq()
	{

		// Diagchecks need java 1.4.2 or later; warn if they are
		// deployed and enabled on an older java

		m_diagcheckJavaVersionNotSupported = true;

		String strVersion = System.getProperty("java.version");
		try
		{
			int underscore = strVersion.indexOf('_');
			if ( -1 != underscore )
				strVersion = strVersion.substring(0,underscore);

			m_diagcheckJavaVersionNotSupported = ComponentVersion.compare(strVersion,"1.4.2") < 0;
			m_log.debug("Ocheck supported java : ver=" + strVersion + "," + !m_diagcheckJavaVersionNotSupported);
		}
		catch(InvalidComponentVersionException e) { }

		// The warning goes to both the log and stderr. It is printed only when diagchecks are
		// enabled and deployed, because otherwise the old Java version has no effect.
		if (!m_diagcheckDisabled && m_diagcheckDeployed && m_diagcheckJavaVersionNotSupported )
		{
			m_log.warn(CollectionMgrMsgID.DIAGCHECK_JAVA_VERSION_REQ, new String[] {strVersion});
			String msg = m_bundle.getMessage(CollectionMgrMsgID.DIAGCHECK_JAVA_VERSION_REQ, false, new String[] {strVersion});
			System.err.println(msg);
		}
	}
	
	/**
	 * Deletes only .ser and .xml files directly inside the review dir, including targetMap.xml. A
	 * missing directory makes list return null and nothing happens; failed deletes are ignored.
	 */
	public void clearCollectionReviewFiles()
	{
		String collectionReviewPath = FileSpec.catfile(new String[] { AgentConfig.getRootStateDir(), UplinkPath.STATE_REVIEW_PATH });
		File file = new File(collectionReviewPath);
		String filelist[] = file.list(new CollectionFileFilter());
		if (filelist == null)
			return;
		for (int i=0; i < filelist.length; i++)
		{
			new File(FileSpec.catfile(new String[] { collectionReviewPath, filelist[i] })).delete();
		}
	}

	/**
	 * Removes only the .ser previous-state files. After this, filterCollection finds no previous
	 * state and returns false for every collection.
	 */
	public void clearCollectionState()
	{
		String collectionPreviousPath = FileSpec.catfile(new String[] { AgentConfig.getRootStateDir(), UplinkPath.STATE_PREVIOUS_PATH });
		File file = new File(collectionPreviousPath);
		String filelist[] = file.list(new CollectionStateFilter());
		if (filelist == null)
			return;
		for (int i=0; i < filelist.length; i++)
		{
			new File(FileSpec.catfile(new String[] { collectionPreviousPath, filelist[i] })).delete();
		}
	}

	/**
	 * Builds its path from the root state dir instead of s_strUploadPath. The two paths are the
	 * same only in grid agent mode.
	 */
	public void clearCollectionUpload()
	{
		String collectionUploadPath = FileSpec.catfile(new String[] { AgentConfig.getRootStateDir(), UplinkPath.STATE_UPLOAD_PATH });
		File file = new File(collectionUploadPath);
		String filelist[] = file.list(new CollectionFileFilter());
		if (filelist == null)
			return;
		for (int i=0; i < filelist.length; i++)
		{
			new File(FileSpec.catfile(new String[] { collectionUploadPath, filelist[i] })).delete();
		}
	}

	/**
	 * Empties the external sub directories named "0" through "10" under both the upload and
	 * previous-state dirs, deleting .ser and .xml files only. It then replaces the marker in the
	 * config home's previous dir with a fresh timestamp file.
	 */
	public void clearGCCollectionUpload() throws CommandException
	{
		for (int i = 0; i < 11; i++ )
		{
			// Clear the upload and previous state files of each queue sub directory
			deleteSubDirFiles(FileSpec.catfile(new String[] { AgentConfig.getRootStateDir(), UplinkPath.STATE_UPLOAD_PATH, "external", String.valueOf(i) }));
			deleteSubDirFiles(FileSpec.catfile(new String[] { AgentConfig.getRootStateDir(), UplinkPath.STATE_PREVIOUS_PATH, "external", String.valueOf(i) }));
		}
		
		// Clear + Create the resync signal for the GC
		String previousDir = FileSpec.catfile(new String[] { Collector.getCCRConfigHome(), UplinkPath.STATE_PREVIOUS_PATH });
		deleteFile(FileSpec.catfile(new String[] { previousDir, "gc_upload_marker" }));
		// Needed before the timestamp is written: a missing dir would make the FileOutputStream
		// fail, and that failure surfaces as a CommandException.
		new File(previousDir).mkdirs(); // a config home without a collection yet

		dumpGCFullCollTimestamp(previousDir);
	}

	/**
	 * A null writer, as happens in grid agent mode, is a no-op. The finally block closes the
	 * writer even if printing the closing tag fails.
	 */
	private void closeTargetMap(PrintWriter writer)
	{
		try
		{
			if ( writer != null )
				writer.println("</Targets>");
		}
		finally
		{
			if ( writer != null )
				writer.close();
		}
	}
	
	/**
	 * Processes either the single target type named by the -collection qualifier or every known
	 * type. Types without a collection list, without metadata or without config metric support are
	 * skipped. Outside grid agent mode, the target map is opened first and is always closed in the
	 * finally block.
	 */
	public void collectConfigMetricData() throws CommandException
	{
		TargetManager targetManager = TargetManager.getInstance();
		TargetMetadata targetMetadata = null;

		// get the collection target type qualifier here from command line
		String collTargetType = getCollectionTargetType();
		String[] targetTypes;

		// If the qualifier has a valid value, replace all the values with
		// this single value
		if (collTargetType != null)
		{
			targetTypes = new String[1];
			targetTypes[0] = collTargetType;
		}
		else
			targetTypes = targetManager.getTargetTypes();

		PrintWriter writer = null;
		if ( !UplinkPath.gridAgentMode() )
			writer = openTargetMap();
		
		// from each of the target types collect config metric data
		try
		{
			// In grid agent mode the upload files are named from the -uploadfile qualifier, so its
			// absence stops the run before anything is collected.
			if ( UplinkPath.gridAgentMode() )
			{
				CommandQualifier qualifier = Collector.getQualifier(UPLOADFILE_QUALIFIER);
		        if ( qualifier == null )
		        	throw new CommandException("Mandatory qualifier -" + UPLOADFILE_QUALIFIER + " missing for Grid Agent installation");
		    
				m_uploadFile = qualifier.getQualifierValue();
				m_uploadFileCounter = 1;
			}
			
			if ( m_diagcheckDisabled)
				m_log.debug("Diagchecks have been disabled");
				
			// Must run before the loop, because the per-target method reads
			// m_diagcheckJavaVersionNotSupported to decide whether to add OCHECK.
			checkDiagcheckJavaVersionReq();
			
			for (int index = 0; index < targetTypes.length; index++)
			{
				targetMetadata = targetManager.getTargetMetadata(targetTypes[index]);

				CollectionList collList = (CollectionList) m_hashConfigCollectionList.get(targetTypes[index]);

				if ( collList == null )
					continue;

				if ( targetMetadata != null && targetMetadata.supportsConfigMetrics() )
					collectConfigMetricData(targetTypes[index], writer);

			}
		}
		finally
		{
			closeTargetMap(writer);
		}
		
		// Remove ocheck error file.
		String diagchecksErrorPathBak = FileSpec.catfile(new String[] { AgentConfig.getRootStateDir(), UplinkPath.STATE_PREVIOUS_PATH, DIAGCHECKERR_BAK });
		try
		{
			File f = new File(diagchecksErrorPathBak);
			if ( f.exists() )
				f.delete();
		}
		catch(Exception e)
		{
			if ( m_log.isDebugEnabled() )
				m_log.debug( "File not found " + diagchecksErrorPathBak + e.getMessage());
		}
	}

	/**
	 * Validates every target before checking whether it is disabled. A target breaking the unique
	 * id rule aborts the whole run: with a unique id required and the uid "", required=true XOR
	 * present=false is true, so an exception is thrown. A target that has a uid its type does not
	 * require fails the same way.
	 */
	private void collectConfigMetricData(String targetType, PrintWriter writer) throws CommandException
	{
		TargetManager targetManager = TargetManager.getInstance();
		TargetMetadata targetMetadata = targetManager.getTargetMetadata(targetType);

		boolean isUniqueIdRequired = false;
		if (targetMetadata != null )
		{
			isUniqueIdRequired = targetMetadata.getIsUniqueIdReqd();
		}

		// get the collection target qualifier here from command line
		Target collTarget = getCollectionTarget();
		Target[] targets;

		// If the qualifier has a valid value, replace all target values with
		// this single value
		if (collTarget != null)
		{
			targets = new Target[1];
			targets[0] = collTarget;
		}
		else
			targets = targetManager.getTargetInstances(targetType);

		try
		{
			for (int index = 0; index < targets.length; index++)
			{
				Target target = targets[index];
				
				boolean isUniqueIdPresent = false;
				String uid = target.getUniqueId();
				if ( uid != null && !uid.equals("") )
					isUniqueIdPresent = true;
				
				if ( m_log.isDebugEnabled() )
					m_log.debug("For target ("+target.getTargetName()+", "+targetType+") "+
								"isUniqueIdRequired = "+isUniqueIdRequired+", "+
								"isUniqueIdPresent = "+isUniqueIdPresent);
				if ( isUniqueIdRequired ^ isUniqueIdPresent )
					throw new CommandException("Target ("+target.getTargetName()+", "+targetType+")" +
											   " does not obey the is_unique_id_required value in metadata.");
								
				if ( target.isDisabled() )
					continue;

				collectConfigMetricData(target, writer);
			}
		}
		catch (SAXException e)
		{
			throw new CommandException("Unable to collect metric data", e);
		}
	}
	
	/**
	 * Wraps each write failure in a CollectCommandException so the caller sees a single exception
	 * type.
	 */
	private void persistReviewFile(CollectionResultList data, String fileName, boolean gcReviewMetric, boolean gcUpload) throws CollectCommandException
	{
		XMLReviewWriter writer = null;
		try
		{
			writer = new XMLReviewWriter(fileName, data, gcReviewMetric, gcUpload);
			writer.write();
		}
		catch (FileNotFoundException e)
		{
			throw new CollectCommandException("Unable to open state directory for writing", e);
		}
		catch (IOException e)
		{
			throw new CollectCommandException("Error writting review file " + fileName, e);
		}
		catch (SAXException e)
		{
			throw new CollectCommandException("Error writting review file " + fileName, e);
		}
	}

	/**
	 * Name of the target whose <Target> element is currently open in the map. "" means none is
	 * open, so the next target always opens a new element.
	 */
	private String m_previousTarget = new String("");
	/**
	 * Non-null while a <Target> opening line, together with its first <Collection> line, has been
	 * printed but not yet closed.
	 */
	private String m_printable = null;
	/**
	 * Buffers the second and later <Collection> lines of the same target until the element is
	 * closed.
	 */
	private String m_morecolls = null;
	final String TARGET_END_TAG="  </Target>";

	/**
	 * Writes the collection's review file, then adds its entry to the map. For target A with
	 * collections c1 and c2: c1 finds m_previousTarget "" and prints the opening plus c1; c2
	 * matches A and is buffered in m_morecolls. The per-target caller then flushes c2 and prints
	 * </Target>. Grouping compares names only, and the file attribute holds the bare file name
	 * inside the review dir.
	 */
	private void persistReviewFile(CollectionResultList data, PrintWriter writer) throws CollectCommandException
	{
		/*
			Target map entries group the collections of a target:

			<Target name="host1.example" type="Host">
			<Collection name="host_hw_conf" file="host1.example_host_hw_conf.xml" collection_timestamp="..."/>
			<Collection name="host_sw_conf" file="host1.example_host_sw_conf.xml" collection_timestamp="..."/>
			</Target>
		*/

		final String targetEntryFormat = "  <Target name=\"{0}\" type=\"{1}\">\n" + "{2}";
		final String collectionEntryFormat = "    <Collection name=\"{0}\" file=\"{1}\" collection_timestamp=\"{2}\"/>\n";

		TargetManager targetMgr = TargetManager.getInstance();
		Target target = data.getTargetInstance();
		TargetMetadata targetMetadata = targetMgr.getTargetMetadata(target.getTargetType());

		final String collFileName;
		
		collFileName = persistReviewFile(data);

		// A different target name first closes any element still open, flushing buffered
		// collections before the end tag.
		if ( !m_previousTarget.equals( target.getTargetName() ) )
		{
			if (m_morecolls != null)
			{
				writer.print(m_morecolls);
				m_morecolls = null;
				writer.println(TARGET_END_TAG);
				m_printable = null;
			}
			if ( m_printable != null )
			{
				writer.println(TARGET_END_TAG);
				m_printable = null;
			}

				m_printable = MessageFormat.format(targetEntryFormat, new String[]
				{
					target.getTargetName(), targetMetadata.getTypeDisplayString(), MessageFormat.format(collectionEntryFormat, new String[] { data.getCollectionName(),
																								collFileName,
																								data.getCollectionTSwTZ() }) });

			writer.print(m_printable);
		}
		else
		if (m_morecolls != null)
		{
			m_morecolls = m_morecolls + MessageFormat.format(collectionEntryFormat, new String[] { data.getCollectionName(), collFileName, data.getCollectionTSwTZ() });
		}
		else
		{
			m_morecolls = MessageFormat.format(collectionEntryFormat, new String[] { data.getCollectionName(), collFileName, data.getCollectionTSwTZ() });
		}

		m_previousTarget = target.getTargetName();
	}

	/**
	 * For each collection in the type's shared list, this collects every metric into a new
	 * CollectionResultList and persists it. The review file and map entry are written only outside
	 * grid agent mode; the upload file is always written.
	 */
	private void collectConfigMetricData(Target target, PrintWriter writer) throws CollectCommandException, SAXException
	{
		TargetManager targetMgr = TargetManager.getInstance();
		String targetType = target.getTargetType();
		TargetMetadata targetMetadata = targetMgr.getTargetMetadata(targetType);
		CollectionList collList = getCollectionList(target.getTargetType());
		Metric metric = null;

		// Get the OCheck checks from ocheck folder
		// and add to collection list if aval
		String diagcheckDir = FileSpec.catfile(new String[] { Collector.getOracleHome(), UplinkPath.DIAGCHECKS_PATH, targetType });
		File file = new File(diagcheckDir);
		if (!m_diagcheckDisabled && file.exists() && !m_diagcheckJavaVersionNotSupported)
		{
			// the collection list is shared by the targets of the type: OCHECK is added once
			if (!((Collection) collList.lastElement()).getCollectionName().equals("OCHECK"))
			{
				Collection collection = new Collection("OCHECK");
				collection.addMetric("OCHECK");
				collList.add(collection);
			}

			if (m_log.isDebugEnabled())
			{
				m_log.debug("OCHECK metric added for target [" + target.getTargetName() + ", " + target.getTargetType() + "]");
			}
		}
		else
		{
			if (m_log.isDebugEnabled())
			{
				m_log.debug("OCHECK metric not added for target [" + target.getTargetName() + ", " + target.getTargetType() + "]."
							+ " Diagchecks disabled: " + m_diagcheckDisabled + ", diagchecks deployed: " + file.exists() + ", java version not supported: " + m_diagcheckJavaVersionNotSupported);
			}
		}

		// from the collection list get the metrics and associate the data collectd with the
		// target name and append it to the xml file
		Collection lastCollection;
		Collection collection = null;
		for (Iterator iterator = collList.iterator(); iterator.hasNext();)
		{
			// Holds the collection before the current one. Since OCHECK is appended last, that is
			// the last regular collection, and its name is handed to OCheckMetric.
			lastCollection = collection;
			collection = (Collection) iterator.next();
			CollectionResultList collectionResultList = new CollectionResultList(target, collection.getCollectionName(), targetMetadata
																							.getMetadataVersion());

			Vector metricEntries = collection.getMetrics();
			for (int mindex = 0; mindex < metricEntries.size(); mindex++)
			{
				String metricName = (String) metricEntries.get(mindex);
				CollectionResult collectionResult = null;

				// see if the metric is a OCheck metric
				// otherwise get the metric from the metric lit
				if (metricName.equals("OCHECK"))
				{
					metric = OCheckMetric.getOCheckMetric();
					// When OCHECK is the only collection in the list, no earlier collection
					// exists, and no name is set.
					if (lastCollection != null)
						OCheckMetric.setConfigCollectionName(lastCollection.getCollectionName());
				}
				else
					metric = targetMetadata.getMetric(metricName, target);

				// Metrics unknown to the metadata are skipped. The mismatch is logged only when
				// the metric name differs from its collection's name.
				if (metric == null)
				{
					if (!collection.getCollectionName().equals(metricName))
						m_log.debug(m_bundle.getMessage(CollectionMgrMsgID.COLLECTION_METADATA_MISMATCH, false, new String[] { collection.getCollectionName(), targetType, metricName }));

					continue;
				}

				if (m_log.isEnabledFor(Logger.INFO))
					m_log.info(CollectionMgrMsgID.PROCESSING_METRIC, new String[] { metricName, target.getTargetName(), target.getTargetType() });

				MetricResult result = null;
				try
				{
					result = metric.collect(target);
				}
				catch (FetchletException e)
				{
					CollectCommandException excpn = new CollectCommandException("Error in processing "
																				+ metric.getMetricId()
																				+ " metric collection for "
																				+ target.getTargetName(), e);

					// if the fail on error flag is set then throw an exception
					// otherwise just log the message to stderr and continue
					// with other collections
					if (Collector.failOnError())
						throw excpn;
					Collector.logExceptionChainToStderr(excpn);

					continue;
				} // catch FetchletException e

				// add the collected data to the CollectionResultList
				collectionResult = new CollectionResult(
										metricName,
										metric.isIncremental(),
										metric.isCmdbFormat(),
										metric.getTblDesc(),
										result);

				// OCHECK results carry OCheckMetric's metadata version. filterCollection then
				// compares against that version and forces a full write whenever it changes.
				if (metricName.equals("OCHECK"))
				{
					// Override version
					collectionResultList.setMetadataVersion(OCheckMetric.getMetadataVersion());
				}

				collectionResultList.put(metricName, collectionResult);
			} // for each metric

			if ( !UplinkPath.gridAgentMode() )
				persistReviewFile(collectionResultList, writer);
			
            persistCollectionForUpload(collectionResultList);
				
            // Cleared after every collection so the static flag does not apply to the next
            // CollectionResultList.
            CollectionResult.s_isOCheckCollection = false;
		} // for each collectionlist for the target
		// Closes this target's map element after its last collection. In grid agent mode
		// persistReviewFile never ran, so both buffers are null and the null writer is never
		// touched.
		if (m_morecolls != null)
		{
			writer.print(m_morecolls);
			m_morecolls = null;
			writer.println(TARGET_END_TAG);
			m_printable = null;
		}
		if ( m_printable != null )
		{
			writer.println(TARGET_END_TAG);
			m_printable = null;
		}
		m_previousTarget = ""; // the target's entries are closed: the next target opens its own
	}

	/**
	 * Yields <upload path>/external/<object sub dir>/<object base name><ext>.
	 */
	private String createUploadDirFile(CollectionResultList data, String ext)
	{
		return FileSpec.catfile(new String[] {	s_strUploadPath, 
									"external", 
		                            data.getObjectBaseSubDir(), 
									data.getObjectBaseFilename() + ext });
	}

	/**
	 * A failed delete is retried after a garbage collection request. If the retry also fails, the
	 * file is only scheduled for deletion at JVM exit, so this method never reports failure.
	 */
	private void deleteFile(String file)
	{
		File f = new File(file);

		if ( f.exists() && !f.delete() )
		{
			System.gc();
			if (!f.delete())
				f.deleteOnExit();
		}
	}

	/**
	 * Uses CollectionFileFilter, so in-process files survive; a missing dir returns at once.
	 */
	private void deleteSubDirFiles(String dir)
	{
		File file = new File(dir);

		if ( !file.exists() )
			return;

		String filelist[] = file.list(new CollectionFileFilter());
		
		if (filelist == null)
		  return;

		for (int i = 0; i < filelist.length; i++)
		{
			String filePath = FileSpec.catfile(new String[] { dir, filelist[i] });
			deleteFile(filePath);
		}
	}

	/**
	 * Writes the .inprocess file with diffing against the GC previous state. The .ser.inprocess
	 * and .inprocess files are promoted to .ser and .xml only when no earlier .xml is still
	 * waiting. Otherwise both in-process files are removed and an exception reports that the
	 * upload file is already present.
	 */
	public void diffAndPersistCollectionForGCUpload(CollectionResultList gcCR) throws CollectCommandException
	{
		String serInprocessFile = createUploadDirFile(gcCR, ".ser.inprocess");
		String serFileName = createUploadDirFile(gcCR, ".ser");
		String inprocessFileName = createUploadDirFile(gcCR, ".inprocess");
		String xmlFileName = createUploadDirFile(gcCR, ".xml");

		persistCollectionForUpload(gcCR, inprocessFileName, false, true, true);

		File inprocessFile = new File(inprocessFileName);
		File xmlFile = new File(xmlFileName);
		File serInprocess = new File(serInprocessFile);
		File serFile = new File(serFileName);

		boolean renameSuccess = false;

		// If we have a .xml file that has not be processed then we cannot send this one
		if (!xmlFile.exists())
		{
			if (serInprocess.renameTo(serFile) && inprocessFile.renameTo(xmlFile))
				renameSuccess = true;
		}

		// If we could not rename then we should delete the file
		if (!renameSuccess)
		{
			if (!inprocessFile.delete())
			{
				System.gc();
				if (!inprocessFile.delete())
					inprocessFile.deleteOnExit();
			}
			if (!serInprocess.delete())
			{
				System.gc();
				if (!serInprocess.delete())
					serInprocess.deleteOnExit();
			}
				
			throw new CollectCommandException("Upload file( " + xmlFileName + " ) not generated as it is already present.");
		}
	}

	/**
	 * Overwrites the file with a single line in the pattern "yyyy-MM-dd HH:mm:ss z", using a GMT
	 * calendar so the zone prints as GMT.
	 */
	private void dumpGCFullCollTimestamp(String dir) throws CommandException
	{
		PrintWriter pw = null;
		String strFileName = FileSpec.catfile(new String[] { dir, "gc_upload_timestamp" });
		try
		{
			pw = new PrintWriter(new FileOutputStream(strFileName));
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
			format.setCalendar(Calendar.getInstance(TimeZone.getTimeZone("GMT")));
			String strDate = format.format(new Date());
			pw.println(strDate);
		}
		catch (IOException e)
		{
			throw new CommandException("Unable to create gc resync signal ( IOException: " + e + " )");
		}
		finally
		{
			if (pw != null)
				pw.close();

		}
	}
	
	/**
	 * Loads the previous serialized state for the collection, from previous/<name> or, for GC,
	 * previous/external/<subdir>/<name>. It returns true only when that state loads with an equal
	 * metadata version. It returns false when the file is missing, unreadable, of an unknown
	 * class, or has a different or null version. The caller uses the result as the bWriteAll flag.
	 */
	private boolean filterCollection(CollectionResultList data, boolean gcUpload)
	{
		boolean bFindFile = true;
		String previousFileName = CollectionResultList.getSerializedObjectFilename(data.getTargetInstance(), data.getCollectionName());
		CollectionResultList prevColls = null;
		String unqPreviousFileName = null;
		
		if ( !gcUpload )
			 unqPreviousFileName = FileSpec.catfile(new String[] { AgentConfig.getRootStateDir(), UplinkPath.STATE_PREVIOUS_PATH, previousFileName });
		else
			 unqPreviousFileName = FileSpec.catfile(new String[] { AgentConfig.getRootStateDir(), UplinkPath.STATE_PREVIOUS_PATH, "external", data.getObjectBaseSubDir(), previousFileName });

		// Unchanged keys are collected first and removed after the loop, so the key set is not
		// modified while it is being iterated.
		Vector remove = new Vector();
		try
		{
			prevColls = CollectionResultList.inflate(unqPreviousFileName);
			if (prevColls == null || prevColls.getMetadataVersion() == null || !prevColls.getMetadataVersion().equals(data.getMetadataVersion()))
				return false; // if the metadata version and previous metadata versions are not the
							  // same then force a full collection

			Set keys = data.keySet();
			Iterator iterator = keys.iterator();
			// Example with keys A, B and C: A equals its previous result and is removed. B is
			// incremental and has changed, so its rows are diffed against the previous ones. C has
			// no previous entry and is kept whole.
			while (iterator.hasNext())
			{
				String key = (String) iterator.next();
				CollectionResult result = data.getResult(key);
				CollectionResult previousData = null;
				previousData = prevColls.getResult(key);

				if (previousData == null)
					continue;

				if (result.equals(previousData))
				{
					remove.add(key); // get the list of items which have not changed from the
									 // previous collection
					continue;
				}

				if (result.isIncrementalMetric())
				{
					result.diffRows(previousData);
				}
			}

			for (int i = 0; i < remove.size(); i++)
			{
				String collName = (String) remove.get(i);
				data.remove(collName);
			}
		}
		catch (FileNotFoundException e)
		{
			bFindFile = false;
			if (m_log.isEnabledFor(Logger.DEBUG))
			{
				Target target = data.getTargetInstance();
				String name = data.getCollectionName();
				m_log.debug("Previous state file (" + unqPreviousFileName + ") does not exist for target (" + target.getTargetName() + "," + target.getTargetType() + ") and collection (" + name + ")");
			}
		}
		catch (IOException e)
		{
			if (m_log.isEnabledFor(Logger.WARN))
			{
				Target target = data.getTargetInstance();
				String name = data.getCollectionName();
				m_log.warn(CollectionMgrMsgID.COLLECTION_INFLATION_ERR, new String[]{target.getTargetName(), target.getTargetType(), name});
			}
			bFindFile = false;
		}
		catch (ClassNotFoundException e)
		{
			if (m_log.isEnabledFor(Logger.DEBUG))
			{
				Target target = data.getTargetInstance();
				String name = data.getCollectionName();
				m_log.debug("unable to re-instantiate the previous state file (" + unqPreviousFileName + ") for target (" + target.getTargetName() + "," + target.getTargetType() + ") and collection (" + name + ")");
			}
			bFindFile = false;
		}
		return bFindFile;
	}

    /**
     * Parses the qualifier lazily, so the first getter call may throw. Afterwards every getter
     * returns the cached value, which is null when the field was not given.
     */
    public String getCollectionItem() throws CommandException
    {
		parseCollectionQualifier();
    	return m_collectionItem;    	
    }
        	
	private CollectionList getCollectionList(String targetType)
	{
		return (CollectionList) m_hashConfigCollectionList.get(targetType);
	}

	private Target getCollectionTarget() throws CommandException
	{
		parseCollectionQualifier();
		return m_collectionTarget;
	}

	private String getCollectionTargetName() throws CommandException 
	{
		parseCollectionQualifier();
		return m_collectionTargetName;
	}
		
	public String getCollectionTargetType() throws CommandException
	{
		parseCollectionQualifier();
		return m_collectionTargetType;
	}

	// check for any config collections defined for this target type and return
	// the list of collection
	private CollectionList getConfigCollections(String targetType) throws SAXException
	{
		CollectionList collectionList = null;
		try
		{
			collectionList = new CollectionList(targetType);
			if (collectionList.size() == 0)
				collectionList = null;
		}
		catch (FileNotFoundException e)
		{
			// no collection list is defined for this target type
			collectionList = null;
		}

		return collectionList;
	}

	/**
	 * Double-checked locking creates the instance only once under the class lock. The constructor
	 * scans directories, so the first call does the file system work.
	 */
	public static CollectionMgr getInstance()
	{
		if (s_instance == null)
			synchronized (CollectionMgr.class)
			{
				if (s_instance == null)
					s_instance = new CollectionMgr();
			}

		return s_instance;
	}

	/**
	 * Returns false while an .xml upload file for this target and collection is still pending
	 * under external/<GUID subdir>, and true otherwise.
	 */
	public static boolean isGCUploaded(Target target, String collectionName)
	{
		boolean rc = true;

		String fileName = CollectionResultList.getObjectBaseFilename(target, collectionName) + ".xml";
		String dir = CollectionResultList.getObjectBaseSubDir(target.getGUID());

		String uploadFile = FileSpec.catfile(new String[] { s_strUploadPath, "external", dir, fileName });
		File f = new File(uploadFile);
		if (f.exists())
			rc = false;

		return rc;
	}

	/**
	 * Overwrites targetMap.xml with the stylesheet line and an opening <Targets> element stamped
	 * with the local time and host name. The caller must close it with closeTargetMap to get a
	 * complete document.
	 */
	private PrintWriter openTargetMap() throws CollectCommandException
	{
		//create the file in the state directory
		File file = new File(FileSpec.catfile(new String[] { AgentConfig.getRootStateDir(), UplinkPath.STATE_REVIEW_PATH,
											  "targetMap.xml" }));
		FileOutputStream outputStream = null;
		try
		{
			outputStream = new FileOutputStream(file);
			PrintWriter writer = new PrintWriter(outputStream);
			writer.println( MessageFormat.format(REVIEW_TARGETS_XSL_FORMAT, new String[] { Collector.getOracleHome() }) );
			writer.println("<Targets collection_time=\"" + s_dateFormat.format(new Date()) + "\" host_name=\"" +  Hostname.getHostname() + "\">");
			return writer;
		}
		catch (FileNotFoundException e)
		{
			throw new CollectCommandException("Unable to open target Map", e);
		}
		catch (IOException e)
		{
			throw new CollectCommandException("Unable to write to targetMap file", e);
		}
	}

	private void parseCollectionQualifier() throws CommandException
	{
		// only process the collection qualifier once
		if (m_bCollectionQualifierParsed)
			return;

		m_bCollectionQualifierParsed = true;

		// check to see if the collection qualifier was specified
		if (!Collector.qualifierSpecified(TARGET_COLLECTION_QUALIFIER))
			return;

		// get the collection qualifier
		CommandQualifier cmdCollectionQualifier = Collector.getQualifier(TARGET_COLLECTION_QUALIFIER);
		if (cmdCollectionQualifier == null)
			return;
			
		// get the collection qualifier value
		String cmdCollectionQualifierValue = cmdCollectionQualifier.getQualifierValue();
		if (cmdCollectionQualifierValue == null)
			return;

		// parse the target collection qualifier value
		String sValue[] = s_collectionSplitPattern.split(cmdCollectionQualifierValue);

		// make sure that we have a valid number of parameters
		if (sValue.length < TARGET_COLLECTION_MIN_ARGS || sValue.length > TARGET_COLLECTION_MAX_ARGS || sValue[TARGET_COLLECTION_TARGET_NAME] == null
				|| sValue[TARGET_COLLECTION_TARGET_TYPE] == null)
			throw new CommandException("Error parsing -" + TARGET_COLLECTION_QUALIFIER + "=" + cmdCollectionQualifierValue
										+ TARGET_COLLECTION_QUALIFIER_USAGE);

		// Get the target name and trim leading and trailing blanks
		// if they exists (ie "  host1 ", " host2" --> "host1", "host2")
		m_collectionTargetName = sValue[TARGET_COLLECTION_TARGET_NAME].trim();
		m_collectionTargetType = sValue[TARGET_COLLECTION_TARGET_TYPE].trim();
		
		// Get the collection item if it exists and trim leading
		// and trailing blacks if they exists  (ie "  host_hw_conf ", " config" --> "host_hw_conf", "config")
		if (sValue.length == TARGET_COLLECTION_MAX_ARGS && sValue[TARGET_COLLECTION_COLLECTION_ITEM] != null)
			m_collectionItem = sValue[TARGET_COLLECTION_COLLECTION_ITEM].trim();
			
		// get the target from the target manager
		m_collectionTarget = TargetManager.getInstance().getTargetByNameType(m_collectionTargetName, m_collectionTargetType);
		if (m_collectionTarget == null)
			throw new CommandException("Unknown target specified in -" + TARGET_COLLECTION_QUALIFIER + "="
										+ cmdCollectionQualifierValue + TARGET_COLLECTION_QUALIFIER_USAGE);
	}

	/**
	 * Diff-only mode passes bWriteAll=false. No comparison with the previous state is made on this
	 * path.
	 */
	public void persistCollectionForGCUpload(CollectionResultList data, boolean diffOnly) throws CollectCommandException
	{
		persistGCUploadFile(data, !diffOnly);
	}

	/**
	 * Outside grid agent mode, each collection's file is <upload path>/<object base name>.xml and
	 * replaces any file of the same name. Although bWriteAll is passed as true, filterCollection's
	 * result overrides it because diffing is on.
	 */
	public void persistCollectionForUpload(CollectionResultList data) throws CollectCommandException
	{
		String fileName = null, uploadFile = null;
		
		if ( UplinkPath.gridAgentMode() )
			uploadFile = m_uploadFile + "0." + Integer.toString(m_uploadFileCounter++);
		else
		{
			fileName = data.getObjectBaseFilename() + ".xml";
			uploadFile = FileSpec.catfile(new String[] { s_strUploadPath, fileName });
		}
		
		persistCollectionForUpload(data, uploadFile, true, true, false);
	}

	/**
	 * With bDiff set, deflate runs before filterCollection, so it sees the results before
	 * unchanged metrics are removed. gcInit selects the GC previous-state layout in the filter and
	 * is passed on to deflate and the writer.
	 */
	private void persistCollectionForUpload(CollectionResultList data, String strFileName, boolean bWriteAll, boolean bDiff, boolean gcInit)
			throws CollectCommandException
	{

		if (m_log.isDebugEnabled())
			m_log.debug("*** Writing out the file (" + strFileName + ") for upload ***");

		try
		{
			if (bDiff)
			{
				data.deflate(s_strUploadPath, gcInit);

				bWriteAll = filterCollection(data, gcInit);
			}

			XMLUploadWriter writer = new XMLUploadWriter(strFileName, data, bWriteAll, gcInit);
			writer.write();

			if (m_log.isDebugEnabled())
				m_log.debug("*** Completed writing out upload file ***");
		}
		catch (FileNotFoundException e)
		{
			throw new CollectCommandException("Unable to open state directory for writing", e);
		}
		catch (IOException e)
		{
			throw new CollectCommandException("Error writting upload file " + strFileName, e);
		}
		catch (SAXException e)
		{
			throw new CollectCommandException("Error writing CMDB Instance Data to upload file " + strFileName, e);
		}
	}

	/**
	 * Writes to .inprocess first and renames it to .xml only when no .xml is pending. The final
	 * name therefore appears only for a fully written file; a blocked rename deletes the
	 * in-process file and throws.
	 */
	private void persistGCUploadFile(CollectionResultList data, boolean bWriteAll) throws CollectCommandException
	{
		String targetCollFileName = null;
		String gcFileName = null;

		targetCollFileName = FileSpec.catfile(new String[] {
			s_strUploadPath, "external", data.getObjectBaseSubDir(),
			data.getObjectBaseFilename() + ".xml" });
		gcFileName = FileSpec.catfile(new String[] {
			s_strUploadPath, "external", data.getObjectBaseSubDir(),
			data.getObjectBaseFilename() + ".inprocess" });

		persistCollectionForUpload(data, gcFileName, bWriteAll, false, true);

		File gcFile = new File(gcFileName);
		File targetCollFile = new File(targetCollFileName);

		boolean renameSuccess = false;

		// If we have a .xml file that has not be processed then we cannot send this one
		if (!targetCollFile.exists())
			renameSuccess = gcFile.renameTo(targetCollFile);

		// If we could not rename then we should delete the file
		if (!renameSuccess)
		{
			if (!gcFile.delete())
			{
				System.gc();
				if (!gcFile.delete())
					gcFile.deleteOnExit();
			}
			
			throw new CollectCommandException("Upload file( " + targetCollFileName + " ) not generated as it is already present.");
		}
	}

	/**
	 * Returns the bare file name, not the full path, because the target map refers to files
	 * relative to the review dir.
	 */
	private String persistReviewFile(CollectionResultList data) throws CollectCommandException
	{
		String fileName = data.getObjectBaseFilename() + ".xml";
		persistReviewFile(data, FileSpec.catfile(new String[] { AgentConfig.getRootStateDir(), UplinkPath.STATE_REVIEW_PATH, fileName }),
						  false, false);

		return fileName;
	}

	/**
	 * Must run before collectConfigMetricData. Running it again replaces entries for types that
	 * still have lists, but keeps entries for types that no longer do; an XML error aborts the
	 * loop partway.
	 */
	public void processCollections() throws CommandException
	{
		CollectionList collectionList = null;
		TargetManager targetManager = TargetManager.getInstance();
		String[] targetTypes = targetManager.getTargetTypes();

		for (int index = 0; index < targetTypes.length; index++)
		{
			String targetType = targetTypes[index];

			// process the default configuration collections for this target type
			collectionList = null;
			try
			{
				collectionList = getConfigCollections(targetType);
			}
			catch (SAXException e)
			{
				throw new CommandException("Unable to process the default collection for " + targetType, e);
			}

			// is a configuration collection list defined for this target type
			if (collectionList != null)
				m_hashConfigCollectionList.put(targetType, collectionList);
		} // for

	} // processCollections

	/**
	 * Accepts a name only when its text after the last dot is ".ser" or ".xml". For example,
	 * "a.ser.inprocess" ends in ".inprocess" and is kept, and a name with no dot is rejected.
	 */
	class CollectionFileFilter implements FilenameFilter
	{
		public boolean accept(File file, String filename)
		{
			boolean bReturnValue = true;
			int dot = filename.lastIndexOf( "." );
			if ( dot != -1 )
			{
			    String ext = filename.substring( dot );
				bReturnValue = ext.equals( ".ser" ) || ext.equals( ".xml" );
			}
			else
				bReturnValue = false;
				
			return bReturnValue;
		}
	}

	/**
	 * Same rule as CollectionFileFilter but accepts only ".ser", so clearCollectionState leaves
	 * XML files in the previous dir.
	 */
	class CollectionStateFilter implements FilenameFilter
	{
		public boolean accept(File file, String filename)
		{
			boolean bReturnValue = true;
			int dot = filename.lastIndexOf( "." );
			if ( dot != -1 )
			{
			    String ext = filename.substring( dot );
				bReturnValue = ext.equals( ".ser" );
			}
			else
				bReturnValue = false;
				
			return bReturnValue;
		}
	}


} /* class CollectionMgr */
