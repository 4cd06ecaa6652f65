package oracle.sysman.ccr.collector.fetchlets;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Properties;

import oracle.sysman.ccr.collector.util.AgentConfig;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

public class FetchletManager
{
	static final String FETCHLETS_REG = "fetchlets.reg";

	/**
	 * fetchlet name to class name properties
	 */
	Properties m_propFetchlets = null;

	/**
	 * Debugging log
	 */
	private static Logger s_log = Logger.getInstance(FetchletManager.class);

	static FetchletManager s_managerFetchlets = null;

	static final String GCFETCHLETMANAGER_CLASS = "oracle.sysman.ccr.collector.fetchlets.GCFetchletManager";

	private static Class s_gcFetchletManager = null;

	private static Object s_gcFetchletManagerObj = null;


	/**
	 * Reads fetchlets.reg under the root config dir; a missing file throws FileNotFoundException,
	 * so getInstance yields no manager.
	 */
	private FetchletManager() throws java.io.FileNotFoundException, java.io.IOException, FetchletException
	{

		File f = new File(FileSpec.catfile(new String[]
		{
			AgentConfig.getCCRRootConfigDir(),
			UplinkPath.DEFAULT_CONFIG_PATH, FETCHLETS_REG
		}));

		FileInputStream fisFetchletReg = new FileInputStream(f);
		m_propFetchlets = new Properties();
		try
		{
			m_propFetchlets.load(fisFetchletReg);
		}
		finally
		{
			// Closed in finally so the stream is released even when load fails.
			fisFetchletReg.close();
		}

		// Only load the GCFetchletManager class when running in Grid Agent Mode.
		if (UplinkPath.gridAgentMode())
		{
			// A null method name only loads GCFetchletManager and creates its instance, so a
			// missing class fails here at construction.
			invokeGCFetchletManager(null, null, null);
		}

	}


	/**
	 * this method returns the fetchlet object as respective to the
	 * fetchlet name given provided that it exists in the fetchlet registry file
	 * (<root level config dir>/<fetchlets.reg file>)
	 * 
	 * @param name -
	 *            fetchlet name
	 * 
	 * @throws FetchletException
	 */
	public Fetchlet getFetchlet(String name) throws FetchletException
	{
		String strFetchletClassName = m_propFetchlets.getProperty(name);
		Fetchlet fe = null;
		Class clsFetchlet = null;
		Object objFetchlet = null;

		// A registry entry always wins; only names absent from fetchlets.reg are passed to the GC
		// manager.
		if (strFetchletClassName == null)
		{
			if (UplinkPath.gridAgentMode() && isGCFetchlet(name))
			{
				objFetchlet = getGCFetchlet(name);
			}
			else if (strFetchletClassName == null)
			{
				// Reached when not in grid agent mode or when the GC manager does not know the
				// name.
				throw new FetchletException("Fetchlet " + name + " not found");
			}
		}
		else
		{
			try
			{
				clsFetchlet = Class.forName(strFetchletClassName);
				// The registered class needs a public no-argument constructor.
				objFetchlet = clsFetchlet.newInstance();
			}
			catch (ClassNotFoundException ex)
			{
				throw new FetchletException("Class " + strFetchletClassName +
					" unable to be loaded, class not found");
			}
			catch (InstantiationException ex)
			{
				throw new FetchletException("Unable to instantiate the fetchlet class", ex);
			}
			catch (IllegalAccessException ex)
			{
				throw new FetchletException(ex);
			}
		}

		// Registry classes are created as plain Objects, so this check reports a class of the
		// wrong type as a FetchletException.
		if (objFetchlet instanceof Fetchlet)
		{
			fe = (Fetchlet) objFetchlet;
		}
		else
		{
			throw new FetchletException("Fetchlet " + name +
				" does not implement the Fetchlet interface.");
		}

		return fe;
	}


	/**
	 * Asks the GCFetchletManager for the fetchlet with the given name.
	 */
	private Fetchlet getGCFetchlet(String name) throws FetchletException
	{
		return (Fetchlet) invokeGCFetchletManager("getFetchlet",
			new Class[]
			{
				String.class
			}, new Object[]
			{
				name
			});
	}


	/**
	 * this method returns the shared instance of the FetchletManager,
	 * creating it on first use
	 * 
	 * @return FetchletManager Object
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws FetchletException
	 */

	public static synchronized FetchletManager getInstance() throws
		FileNotFoundException, IOException, FetchletException
	{
		// Synchronized so concurrent first calls build one manager; if construction throws, the
		// field stays null and the next call tries again.
		if (s_managerFetchlets == null)
		{
			s_managerFetchlets = new FetchletManager();
		}

		return s_managerFetchlets;
	}


	/**
	 * This method invokes the resource manager (GCFetchletManager) that maps
	 * fetchlets to fetchlet scripts and fetchlet methods in the GridCOntrol
	 * directory tree. This should only be called if the CCR was installed with
	 * the Grid Agent. This method sets up the s_gcFetchletManager and
	 * s_gcFetchletManagerObj data members.
	 * 
	 * @throws FetchletException
	 */
	private Object invokeGCFetchletManager(String methodName, Class[] paramClasses, Object args[])
		throws FetchletException
	{

		Object obj = null;

		try
		{
			// The GC manager class and instance are looked up once and cached in statics for all
			// later calls.
			if (s_gcFetchletManagerObj == null)
			{
				s_gcFetchletManager = (Class.forName(GCFETCHLETMANAGER_CLASS));

				s_gcFetchletManagerObj = s_gcFetchletManager.getMethod("getInstance", null).invoke(null,
					null);
			}

			// With a null method name this call only initializes and returns null.
			if (methodName != null)
			{
				obj = s_gcFetchletManager.getMethod(methodName, paramClasses).invoke(s_gcFetchletManagerObj,
					args);
			}
		}
		catch (ClassNotFoundException ex)
		{

			throw new FetchletException("Class " + GCFETCHLETMANAGER_CLASS +
				" unable to be loaded, class not found");

		}
		catch (SecurityException e)
		{
			throw new FetchletException(e);
		}
		catch (NoSuchMethodException e)
		{
			throw new FetchletException(e.toString());
		}
		catch (IllegalArgumentException e)
		{
			throw new FetchletException(e.toString());
		}
		catch (IllegalAccessException e)
		{
			throw new FetchletException(e.toString());
		}
		catch (InvocationTargetException e)
		{
			// Reports the exception thrown inside the invoked method rather than the reflective
			// wrapper.
			throw new FetchletException("InvocationTargetException: " + e.getTargetException().toString());
		}

		return obj;
	}


	private boolean isGCFetchlet(String name) throws FetchletException
	{
		// The GC manager's isValidFetchlet result is expected to be a Boolean.
		return ((Boolean) invokeGCFetchletManager("isValidFetchlet",
			new Class[]
			{
				String.class
			}, new Object[]
			{
				name
			})).booleanValue();
	}


	/**
	 * this method returns whether a fetchlet with the given name exists in
	 * the fetchlet registry file (<root level config dir>/<fetchlets.reg file>)
	 * or, in Grid Agent Mode, is known to the GCFetchletManager
	 * 
	 * @param name -
	 *            fetchlet name
	 * 
	 * @throws FetchletException
	 */
	public boolean isValidFetchlet(String name) throws FetchletException
	{

		boolean bIsValidFetchlet = false;
		String strFetchletClassName = m_propFetchlets.getProperty(name);

		// An entry with an empty class name counts as absent; in grid agent mode the GC manager is
		// then asked.
		if ((strFetchletClassName != null) && (!strFetchletClassName.equals("")))
		{
			bIsValidFetchlet = true;
		}
		else if (UplinkPath.gridAgentMode())
		{
			bIsValidFetchlet = isGCFetchlet(name);
		}

		return bIsValidFetchlet;
	}
}
