/*
 * Reads single configuration values for a target from a serialized collection result file, using
 * the target type's metric metadata to find the column that holds the value. The public getValue
 * finds the column position by name. The private getValue then inflates the file, takes the
 * metric's collection result and returns that column of its first row. getPlatformId and
 * getTargetVersion build on this and keep their answers in static state, a cached platform id and
 * a version table keyed by collection name, which later calls reuse.
 */
package oracle.sysman.gcagent.addon.ocheck.ocm;

import java.util.HashMap;
import java.util.Vector;

import oracle.sysman.ccr.collector.collectionMgr.CollectionResult;
import oracle.sysman.ccr.collector.collectionMgr.CollectionResultList;
import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.TargetManager;
import oracle.sysman.ccr.collector.targets.metadata.ColumnDescriptor;
import oracle.sysman.ccr.collector.targets.metadata.Metric;
import oracle.sysman.ccr.collector.targets.metadata.TargetMetadata;
import oracle.sysman.ccr.common.logging.Logger;

public class OCMConfigReader
{
	/** Logger instance. */
	private static Logger s_log = Logger.getInstance(OCMConfigReader.class);

	/** Stores the platform id of the host system. */
	private static int s_platformid = 0;

	/**
	 * Maps a collection name to its trimmed version string. Entries are only added, and the key
	 * leaves out the target and file path.
	 */
	private static HashMap fileToVersionTable = new HashMap();

	static final String PLATFORM_TYPE = "host";

	static final String PLATFORM_METRIC = "ECM_OS";

	static final String PLATFORM_COLUMN = "PlatformId";

	/** Returns the platform ID of the host, 0 if unknown,
	 * -1 if no host target is found. */
	public static int getPlatformId(String configPath)
	{
		String configSerFileLoc = configPath + "-ll_host_config.ser";
		// Zero means both "not yet looked up" and "unknown". An unknown platform is therefore
		// looked up again on every call, while a positive id is served from the cache. Only the
		// first host target is consulted.
		if (s_platformid == 0)
		{
			//Obtain the Target Manager Instance
			TargetManager tMgrInst = TargetManager.getInstance();
			Target[] tgtArr = tMgrInst.getTargetInstances(PLATFORM_TYPE);
			if (tgtArr == null || tgtArr.length == 0)
				return -1;
			String value = getValue(configSerFileLoc, tgtArr[0], PLATFORM_METRIC,
					PLATFORM_COLUMN);
			if (value != null)
			{
				try
				{
					// A non-numeric value leaves the cache at 0 and a negative one is reset to 0,
					// so both "abc" and "-3" return 0.
					s_platformid = Integer.parseInt(value);
				} catch (NumberFormatException nfe)
				{
					// Do nothing
				}
				if (s_platformid < 0)
					s_platformid = 0;
			} else
				s_platformid = 0;
		}
		return s_platformid;
	}

	public static String getTargetVersion(String configPath, Target tgt, String collection,
		String metric, String column)
	{
		if (s_log.isEnabledFor(Logger.DEBUG))
		{
			s_log.debug("getTargetVersion, configpath: " + configPath + ", tgt {"
					+ tgt.getTargetType() + ", " + tgt.getTargetName() + "}, " + "collection: "
					+ collection + ", metric: " + metric + ", column: " + column);
		}
		String retVal = null;
		// A hit skips the file read entirely, even when configPath, tgt, metric or column differ
		// from the call that filled the entry.
		retVal = (String) fileToVersionTable.get(collection);
		if (retVal != null)
			return retVal;
		retVal = getValue(configPath, tgt, metric, column);
		if (retVal != null)
		{
			// Only non-null values are stored, so a failed lookup is tried again on the next call.
			retVal = retVal.trim();
			fileToVersionTable.put(collection, retVal);
		}
		return retVal;
	}

	private static String getValue(String configSerFileLoc, String collectionName, int colPos)
	{
		CollectionResultList resultList = null;
		String value = null;
		try
		{
			// Any failure to inflate the file is only logged at debug level and ends in a null
			// return.
			resultList = CollectionResultList.inflate(configSerFileLoc);
		} catch (Exception e)
		{
			// Error in loading the config ser file
			if (s_log.isEnabledFor(Logger.DEBUG))
			{
				s_log.debug("Failed to inflate ser file " + configSerFileLoc + ": "
						+ e.getMessage());
			}
		}
		if (resultList != null)
		{
			CollectionResult result = resultList.getResult((collectionName));
			if (result != null)
			{
				MetricResult mresult = result.getCollectionResult();
				if (mresult != null)
				{
					@SuppressWarnings("unchecked")
					Vector<ValueRow> valRows = mresult.getValueRows();
					if (valRows != null)
					{
						// Only the first value row is read. colPos indexes columns in the order
						// the metric metadata lists them.
						ValueRow currrow = valRows.get(0);
						if (s_log.isEnabledFor(Logger.DEBUG))
						{
							s_log.debug("currrow: " + currrow.getRowString());
						}
						value = currrow.getValue(colPos);
					}
				}
			}
		}
		return value;
	}

	public static String getValue(String configSerFileLoc, Target tgt, String metric, String column)
	{
		int colPos = -1;
		String value = null;
		TargetManager tMgrInst = TargetManager.getInstance();
		String tgtType = tgt.getTargetType();
		String tgtName = tgt.getTargetName();
		TargetMetadata tgtMetadata = tMgrInst.getTargetMetadata(tgtType);
		Metric mObj = null;

		if (tgtMetadata == null)
			return value;
		mObj = tgtMetadata.getMetric(metric, tgt);
		if (mObj == null)
			return value;
		// Takes the index of the first column descriptor whose name equals column exactly. For
		// example, with columns [OsName, PlatformId], PlatformId gives 1.
		Vector<ColumnDescriptor> colDescs = mObj.getTblDesc().getColDescs();
		int cSize = colDescs.size();
		for (int i = 0; i < cSize; i++)
		{
			String colName = colDescs.elementAt(i).getName();
			if (colName.equals(column))
			{
				colPos = i;
				break;
			}
		}
		if (s_log.isEnabledFor(Logger.DEBUG))
		{
			s_log.debug("OCMConfigReader : Looking up colpos for [" + tgtType + "," + tgtName
					+ "," + metric + "," + column + "]:" + colPos + ", configSerFileLoc="
					+ configSerFileLoc);
		}
		// No matching column leaves colPos at -1 and returns null without reading the file.
		if (colPos == -1)
			return value;

		// The metric name also serves as the collection name looked up in the file.
		value = getValue(configSerFileLoc, metric, colPos);
		if (s_log.isEnabledFor(Logger.DEBUG))
		{
			s_log.debug("Look up result:" + value);
		}
		return value;
	}
}
