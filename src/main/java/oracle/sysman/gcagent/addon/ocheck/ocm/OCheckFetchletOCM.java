/*
 * Fetchlet entry point that evaluates the diagnostic checks for one target and returns their rows.
 * getMetric collects parameters from three sources: the per-target diagcheck properties, a default
 * config collection and the target's own properties. It then makes sure the exclusion directory
 * exists and runs DiagChecker on a separate thread through OCMCallableThread, with a configured
 * time limit. A timeout, or an exception from the checks, becomes a FetchletException. Otherwise
 * the metadata version is recorded on OCheckMetric and the rows are sorted before being returned.
 */
package oracle.sysman.gcagent.addon.ocheck.ocm;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import oracle.sysman.ccr.collector.diagcheck.ConfigDiagcheckProps;
import oracle.sysman.ccr.collector.fetchlets.Fetchlet;
import oracle.sysman.ccr.collector.fetchlets.FetchletException;
import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.TargetManager;
import oracle.sysman.ccr.collector.targets.metadata.OCheckMetric;
import oracle.sysman.ccr.collector.util.UplinkHomeConfig;
import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.CCRException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;
import oracle.sysman.gcagent.addon.ocheck.DiagChecker;
import oracle.sysman.gcagent.addon.ocheck.DiagCheckerMsgID;

public class OCheckFetchletOCM implements Fetchlet
{
	/** Logger instance. */
	private static Logger s_log = Logger.getInstance(OCheckFetchletOCM.class);

	private static MessageBundle s_bundle = MessageBundle
			.getInstance("oracle.sysman.ccr.collector.fetchlets.Fetchlet");

	/** Default timeout for diagchecks (minutes). */
	private static int DEFAULT_TARGET_EVAL_TIMEOUT = 15;

	private static MessageBundle s_dbundle = MessageBundle
			.getInstance("oracle.sysman.gcagent.addon.ocheck.DiagChecker");

	static final String CONFIG_COLLECTION = "CONFIG_COLLECTION";

	static final String TARGET_TYPE = "TYPE";

	static final String TARGET_NAME = "NAME";

	/** Main routine for fetchlet. */
	public MetricResult getMetric(Properties props) throws FetchletException
	{
		// Routine for retrieving credentials and storing parameters
		getSecStoreParams(props);
		// String value of the "CONFIG_COLLECTION" obtained from OCheckMetric
		// object.
		if (props.get(CONFIG_COLLECTION) == null)
			props.put(CONFIG_COLLECTION, OCheckMetric.getConfigCollectionName());

		if (s_log.isEnabledFor(Logger.DEBUG))
		{
			s_log.debug("OCheck getMetric for target [ " + props.getProperty(TARGET_TYPE)
					+ ", " + props.getProperty(TARGET_NAME) + "]");
		}
		String ttype = props.getProperty(TARGET_TYPE);
		String tname = props.getProperty(TARGET_NAME);
		String ccrHome = props.getProperty("ENVCCR_CONFIG_HOME");
		String oHome = props.getProperty("ENVORACLE_HOME");

		//Obtain the Target Manager Instance
		TargetManager tMgrInst = TargetManager.getInstance();
		String instName = props.getProperty("NAME");
		String tgtType = props.getProperty("TYPE");

		Target tgtObj = null;

		tgtObj = tMgrInst.getTargetByNameType(instName, tgtType);
		// Target properties are written over props, replacing any parameter with the same key,
		// including those from the diagcheck properties. If no matching target is found, props is
		// left as it is.
		if (tgtObj != null)
		{
			Set keySet = tgtObj.getTargetAllProperties().keySet();
			for (Iterator iter = keySet.iterator(); iter.hasNext();)
			{
				String key = (String) iter.next();
				String value = tgtObj.getTargetProperty(key);
				props.put(key, value);
			}
		}

		if (s_log.isEnabledFor(Logger.DEBUG))
		{
			for (Enumeration e = props.propertyNames(); e.hasMoreElements();)
			{
				String pname = (String) e.nextElement();
				String pvalue = props.getProperty(pname);
				s_log.debug("OCheck fetchlet called with property {" + pname + ", " + pvalue
						+ "}");
			}
		}		
		// Exclusion files live under the config home and check definitions under the Oracle home.
		String diagExcludeDir = FileSpec.catfile(new String[] { ccrHome,
				UplinkPath.CONFIG_PATH, "diagchecks_exclude" });
		String diagDir = FileSpec
				.catfile(new String[] { oHome, UplinkPath.DIAGCHECKS_PATH });

		if (s_log.isEnabledFor(Logger.DEBUG))
		{
			s_log.debug("diagExcludeDir: " + diagExcludeDir);
			s_log.debug("diagDir: " + diagDir);
		}

		// Make sure the diagexclusion dir exists
		File excludeDir = new File(diagExcludeDir);
		// A plain file with the exclusion directory's name is deleted so the directory can be
		// created in its place. The template is copied only on this creation path, so an existing
		// directory keeps its own files.
		if (!excludeDir.isDirectory())
		{
			if (excludeDir.exists())
			{
				excludeDir.delete();
			}
			excludeDir.mkdir();
			// the exclude dir was just created, so copy the
			// diagexclude.template file from the oracle home into it
			String sourceLoc = FileSpec.catfile(new String[] { oHome,
					UplinkPath.LIVE_LINK_PATH, "config", "diagchecks_exclude",
					"diagexclude.template" });
			String destLoc = FileSpec.catfile(new String[] { diagExcludeDir,
					"diagexclude.template" });
			File fin = new File(sourceLoc);
			File fout = new File(destLoc);
			BufferedReader rdr = null;
			BufferedWriter bWt = null;
			try
			{
				rdr = new BufferedReader(new FileReader(fin));
				bWt = new BufferedWriter(new FileWriter(fout));
				String str = null;
				// Copies line by line, writing the platform line separator after each line.
				while ((str = rdr.readLine()) != null)
				{
					bWt.write(str);
					bWt.newLine();
				}
				bWt.flush();
			} catch (FileNotFoundException fnfe)
			{
				if (s_log.isDebugEnabled())
				{
					s_log.debug("Error while copying diagexclusion.template file: "
							+ fnfe.getMessage());
				}
			} catch (IOException ioe)
			{
				if (s_log.isDebugEnabled())
				{
					s_log.debug("Error while copying diagexclusion.template file: "
							+ ioe.getMessage());
				}
			} finally
			{
				// Each stream is closed in its own try, so a failure closing the reader still lets
				// the writer close.
				try
				{
					if (rdr != null)
						rdr.close();
				} catch (IOException e)
				{
				}
				try
				{
					if (bWt != null)
						bWt.close();
				} catch (IOException e)
				{
				}
			}
		}

		OCMExecuteFetchlet efl = new OCMExecuteFetchlet();
		OCMResultOperations resOps = new OCMResultOperations();

		Config conf = UplinkHomeConfig.getInstance();

		long timePeriod = 0;
		// Timeout is configured in minutes and converted to milliseconds.
		long timeoutValue = conf.getProperty("ocheck.maxtargetevaltimeout",
				DEFAULT_TARGET_EVAL_TIMEOUT);
		// Converts minutes to milliseconds: the default of 15 gives 900000.
		timeoutValue = timeoutValue * 60 * 1000;

		if (s_log.isEnabledFor(Logger.DEBUG))
		{
			s_log.debug("timeoutValue:" + timeoutValue);
		}
		MetricResult mRes = null;
		DiagChecker diagChecker = null;

		diagChecker = new DiagChecker();
		//Create a new runnable that evaluates the checks
		OCMCallableThread othr = new OCMCallableThread(diagChecker, diagDir, diagExcludeDir, tgtType,
				props, efl, resOps);
		// The checks run on their own thread so this thread can give up after the timeout. When
		// time runs out, waitForCompletion also stops the checks and interrupts that thread.
		Thread t1 = new Thread(othr);
		t1.start();
		//wait for the defined timeout value before giving up on the checks.
		long startTime = System.currentTimeMillis();
		othr.waitForCompletion(t1, timeoutValue);
		// endtime includes the total time spent
		long endTime = System.currentTimeMillis();
		// timePeriod is the time spent
		timePeriod = endTime - startTime;
		// Elapsed time, not the completion flag, decides the timeout, so a run that ends right at
		// the limit is still reported as timed out. For example, with a 900000 ms limit and 900000
		// ms elapsed, the message reports 900 seconds along with DiagChecker's timing data.
		if (timePeriod < timeoutValue)
		{
			// do nothing
		} else
		{
			String lines = diagChecker.getTimingDataStr();
			String secondswithoutresponse = Long.toString(timePeriod / 1000);
			String lmsg = s_dbundle.getMessage(DiagCheckerMsgID.CHECK_TIMED_OUT, false,
					new String[] { secondswithoutresponse, tname, ttype, lines });
			throw new FetchletException(lmsg);
		}
		// Read only after the timeout check, so a timed-out run never returns its rows.
		mRes = othr.getResult();
		Throwable exp = othr.getException();

		// Any exception the worker stored is rethrown with only its message. This includes an
		// interrupt of this thread's wait, recorded by waitForCompletion.
		if ((exp != null))
		{
			throw new FetchletException(exp.getMessage());
		}
		// update metadata version on OCheckMetric
		OCheckMetric.setMetadataVersion(diagChecker.getMetadataVersion());

		if (mRes != null)
		{
			// Log the rows and sort them by the fifth column in ascending order
			@SuppressWarnings("unchecked")
			Vector<ValueRow> vr = (Vector<ValueRow>) mRes.getValueRows();
			if (vr != null)
			{
		        for (ValueRow vRes : vr)
		        {
		        	if( s_log.isEnabledFor(Logger.DEBUG))
					{
						s_log.debug(vRes.getRowString());
					}
		        }
				// Rows are compared as strings, so the order is lexicographic: "10" sorts before
				// "9".
				Collections.sort(vr, new Comparator()
				{
					public int compare(Object o1, Object o2)
					{
						String s1 = ((ValueRow) o1).getRowString(4);
						String s2 = ((ValueRow) o2).getRowString(4);
						return s1.compareTo(s2);
					}
				});
				mRes.setValueRows(vr);
			} else
				// return without sorting
				return mRes;
		}
		return mRes;
	}

	/**
	 * Loads the per-target diagcheck properties for the TYPE and NAME entries and merges them into
	 * props, replacing keys with the same name. A CCRException becomes a FetchletException with
	 * its message.
	 */
	private void getSecStoreParams(Properties props) throws FetchletException
	{
		HashMap hash = null;

		try
		{
			hash = ConfigDiagcheckProps.getPropertiesForTarget(props.getProperty(TARGET_TYPE),
					props.getProperty(TARGET_NAME));
		} catch (CCRException e)
		{
			throw new FetchletException(e.getMessage());
		}
		// add credential params to param list
		props.putAll(hash);
	}
}
