/*
 * Collects configuration metric data for the OCM targets in a GcCollectionInfo and passes the
 * results to GCUploader. Each instance runs GCInit.init when it is constructed.
 * collectAndPersistGcMetrics first asks the uploader whether a new collection is wanted. It then
 * builds a GcSnapshot, collects the data and uploads it only if snapshotChanged reports no change,
 * retrying up to three times, and returns a CollectionStatuses code. Collection is either a
 * per-target SQL query for OCheck snapshots or one GcMetric per metric for other snapshot types.
 * The static block loads HostPlatformMap, which computePlatformVersionId uses to fill in the
 * platform version id of host ECM_OS rows before 11.2.
 */
package oracle.sysman.ccr.gcharvester;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Vector;

import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.sysman.ccr.collector.collectionMgr.CollectionMgr;
import oracle.sysman.ccr.collector.collectionMgr.CollectionResult;
import oracle.sysman.ccr.collector.collectionMgr.CollectionResultList;
import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.host.HostPlatformMap;
import oracle.sysman.ccr.collector.targets.host.HostPlatformMappingException;
import oracle.sysman.ccr.collector.targets.metadata.Metric;
import oracle.sysman.ccr.collector.targets.metadata.OCheckMetric;
import oracle.sysman.ccr.collector.targets.metadata.TableDescriptor;
import oracle.sysman.ccr.collector.targets.metadata.TargetMetadata;
import oracle.sysman.ccr.collector.targets.metadata.TargetMetadataManager;
import oracle.sysman.ccr.gcharvester.upload.GCUploader;
import oracle.sysman.ccr.gcharvester.upload.UploadCallBack;
import oracle.sysman.ccr.gcharvester.util.GCVersion;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

/**
 * GC specific Collection Manager.
 *
 */
class GcCollectionMgr
{
    private static final Category s_log = Category.getInstance(GcCollectionMgr.class.getName());

    /**
     * This stays null when loading fails in the static block; computePlatformVersionId then
     * returns rows unchanged.
     */
    private static HostPlatformMap s_hostPlatMap = null;

    static
    {
        try
        {
            s_hostPlatMap = HostPlatformMap.getInstance();
        }
        catch (HostPlatformMappingException e)
        {
            //
            // Only impact is that the platform version ID of host targets is not computed.
            //
            String errorMessage = "Error loading HostPlatformMap; Will be unable to compute Platform Version ID for host targets: " +
                    e.getMessage();
            s_log.error("GC OCM Harvester: " + errorMessage);
        }
        catch (MissingResourceException e)
        {
            //
            // Only impact is that the platform version ID of host targets is not computed.
            //
            s_log.error("GC OCM Harvester: " + "Error loading message bundle for HostPlatformMap. Will be unable to compute " +
                    "Platform Version ID for host targets.");
        }
    }

    /**
     * These are the codes returned by collectAndPersistGcMetrics.
     */
    interface CollectionStatuses
    {
        static final int SUCCESS = 0;
        static final int PREVIOUS_PENDING = 1;
        static final int SNAPSHOT_CHANGING = 2;
        static final int NO_SUCH_TARGET_OR_SNAPSHOT = 3;
    }

    /**
     * Constructor which initializes GC 'OCM' infrastructure artifacts, if needed.
     */
    GcCollectionMgr() throws HarvesterException
    {
        initOcm();
    }

    /**
     * Collect and persist GC metrics for oracle_home, etc., 'uploadable' targets.
     * @param collectionInfo        Info which details what to collect and where to persist it. See GcCollectionInfo class.
     * @param gcUploader            Encompasses upload API. See GCUploader class.
     * @param callback              Upload callback. See UploadCallBack class.
     * @param conn                  Db connection used for the upload.
     */
    int collectAndPersistGcMetrics( GcCollectionInfo collectionInfo, GCUploader gcUploader, UploadCallBack callback, Connection conn ) throws HarvesterException
    {
        int collectionStatus = CollectionStatuses.SUCCESS;

        // Declared outside the loop so the test after the loop can tell whether all three passes
        // ran.
        int attempt;

        // Each pass collects again from scratch. A pass stops the loop unless the snapshot changed
        // and the target still exists.
        for (attempt = 0; attempt < 3; attempt++)
        {
            if (s_log.isDebugEnabled())
            {
                s_log.debug("Inside collectAndPersistGcMetrics for loop: " + attempt);
            }

            //
            // If the previous upload has yet to occur, return status indicating this fact.
            //
            if (!gcUploader.shouldCollectConfigMetricData(collectionInfo))
            {
                collectionStatus = CollectionStatuses.PREVIOUS_PENDING;

                if (s_log.isInfoEnabled())
                {
                    String msg = "Previously created file was not uploaded yet; so will wait until next time to upload " +
                        "information for target / collection = " + collectionInfo.getTargetName() + " / " +
                        collectionInfo.getOcmSnapshotType();
                    s_log.info("GC OCM Harvester: " + msg);
                }

                break;
            }

            // The snapshot object is built before collecting, and snapshotChanged is asked after
            // collecting, so a change made during collection makes the pass repeat.
            GcSnapshot gcSnapshot = new GcSnapshot(collectionInfo);

            List collRes = collectConfigMetricData(collectionInfo);

            //
            // Do not confirm that snapshot unchanged if collecting zero metrics.
            //
            if (null == collectionInfo.getOcmMetricInfos() || collectionInfo.getOcmMetricInfos().size() <= 0 ||
                    !gcSnapshot.snapshotChanged())
            {
                //
                // OCheck collections skip the target existence check.
                //
                if (collectionInfo.getSnapshotType().equals("OCheck") ||
                        gcSnapshot.targetExists(collectionInfo.getLastOhMetricIsEmpty()))
                {
                    // Every target gets the snapshot's start time as its collection timestamp, so
                    // all the uploaded results carry one shared time.
                    Timestamp startTimestamp = gcSnapshot.getStartTimestamp();

                    List targets = collectionInfo.getOcmTargets();

                    for (int i = 0; i < targets.size(); ++i)
                    {
                        Target target = (Target)targets.get(i);
                        target.setCollectionTimestampOverride(startTimestamp);
                    }

                    gcUploader.uploadCollectionResults(collRes, true, callback, conn);
                }
                else
                {
                    collectionStatus = CollectionStatuses.NO_SUCH_TARGET_OR_SNAPSHOT;
                }

                // Stops the loop after an upload or a missing target; only a changed snapshot with
                // an existing target goes on to another pass.
                break;
            }
            else if (!gcSnapshot.targetExists(collectionInfo.getLastOhMetricIsEmpty()))
            {
                // The snapshot changed and the target is also gone, so there is nothing to retry.
                collectionStatus = CollectionStatuses.NO_SUCH_TARGET_OR_SNAPSHOT;
                break;
            }
        }

        // attempt reaches 3 only when no pass broke out of the loop. For example, if the snapshot
        // changes on passes 0, 1 and 2, attempt ends at 3 and the status becomes
        // SNAPSHOT_CHANGING; a break on pass 2 leaves attempt at 2.
        if (CollectionStatuses.NO_SUCH_TARGET_OR_SNAPSHOT != collectionStatus && 3 == attempt)
        {
            if (s_log.isInfoEnabled())
            {
                String msg = "Source snapshot changed during 3 collection attempts for target / collection = " +
                    collectionInfo.getTargetName() + " / " + collectionInfo.getOcmSnapshotType();
                s_log.info("GC OCM Harvester: " + msg);
            }

            collectionStatus = CollectionStatuses.SNAPSHOT_CHANGING;
        }

        return collectionStatus;
    }

    /**
     * Initialize core GC, or 'OCM', infrastructure artifacts, if needed.
     */
    private static void initOcm() throws HarvesterException
    {
        // The exception is logged and rethrown unchanged, so the constructor fails and no instance
        // is created.
        try
        {
            oracle.sysman.ccr.gcharvester.GCInit.init();
        }
        catch (HarvesterException e)
        {
            String errorMsg = "Caught GC Harvester exception from GCInit.init(): " + e.getMessage();
            s_log.error("GC OCM Harvester: " + errorMsg);
            throw e;
        }
    }

    /**
     * Collect the metric data from OCheckMetric Table.
     * @see oracle.sysman.ccr.collector.targets.metadata.OCheckMetric
     * @throws HarvesterException 
     */
    private List collectOCheckMetricData(GcCollectionInfo collectionInfo) throws HarvesterException
    {
        // Builds one CollectionResultList per target, and each list holds a single "OCheck"
        // result.
        ArrayList collRes = new ArrayList();
        Connection repository = collectionInfo.getConnection();
        OraclePreparedStatement prepStmt = null;
        OracleResultSet rset = null;

        // The descriptor's column count decides how many leading SELECT columns are copied into
        // each row.
        TableDescriptor td = OCheckMetric.getOCheckMetric().getTblDesc();    

        int numTargets = collectionInfo.getOcmTargets().size();

        for(int tgtCount = 0; tgtCount < numTargets; tgtCount++)
        {
            Target target = (Target)collectionInfo.getOcmTargets().get(tgtCount);
            String tgtName = target.getTargetName();
            String tgtType = target.getTargetType();
            // A new MetricResult is created for each target so rows from different targets are not
            // mixed.
            MetricResult mr = new MetricResult();

            try
            {
                // Retrieves the OCheck rows of the target collected since its last harvest and before changes_ts.
                String SQL =
                    "  SELECT d.diag_name, d.data_type, d.key, d.value, d.context_value1, \n" +
                    "         d.context_value2, d.context_value3, d.context_value4, \n" +
                    "         d.context_value5\n" +
                    "   FROM MGMT_DIAGNOSTIC_CHECK_ROWS d,\n" +
                    "        MGMT_TARGETS tg, \n" +
                    "        MGMT_OCM_UPL_METRICS om\n" +
                    "        WHERE tg.target_name = om.target_name\n" +
                    "          AND tg.target_type = om.target_type \n" +
                    "          AND om.snapshot_type = 'OCheck' \n" +
                    "          AND (om.last_harvest_ts is null\n" +
                    "               OR d.collection_timestamp >= om.last_harvest_ts)\n" +
                    "          AND d.collection_timestamp < ( select ts_value \n" +
                    "                                         from mgmt_ocm_upl_props\n" +
                    "                                         WHERE name = 'changes_ts') \n" +
                    "          AND d.target_guid = tg.target_guid\n" +
                    "          AND tg.target_type = :tt\n" +
                    "          AND tg.target_name = :tn\n";

                // The statement and result set are replaced on each pass and closed in the finally
                // block of that same pass.
                prepStmt = (OraclePreparedStatement)repository.prepareStatement(SQL);
                prepStmt.setStringAtName("tn", tgtName);
                prepStmt.setStringAtName("tt", tgtType);
                rset = (OracleResultSet)prepStmt.executeQuery();

                ValueRow row = null;
                int numCols = td.getColDescs().size();

                if (null != rset)
                {
                    while (rset.next())
                    {
                        row = mr.addValueRow();

                        for (int i = 0; i < numCols; ++i)
                        {
                            // JDBC columns start at 1 and ValueRow indexes start at 0, so value i
                            // comes from column i+1; for example diag_name goes to index 0.
                            row.setValue( i, rset.getString(i+1) );
                        }
                    }
                }
            }
            catch (SQLException e)
            {        
                String errorMessage = "collect failed for  target / EM snapshot type / targetType / sql = " + tgtName + " / " + 
                    "OCheck" + " / " + tgtType + " :" + e.getMessage();
                s_log.error("GC OCM Harvester: " + errorMessage);
                // The first SQL failure stops the whole OCheck collection, and results already
                // built for earlier targets are not returned.
                throw new HarvesterException(errorMessage, e);
            }
            finally
            {
                JDBCUtil.close(prepStmt, rset);
            }

            // The second argument is true here; the other collection path passes
            // metric.isIncremental() in that position.
            CollectionResult collectionResult = new CollectionResult("OCheck", true, false, td, mr);

            // OCheck results always use the fixed metadata version "1.0" instead of a version from
            // target metadata.
            CollectionResultList collectionResultList = new CollectionResultList(target, collectionInfo.getOcmSnapshotType(),
                    "1.0"); 
            collectionResultList.put("OCheck", collectionResult);

            collRes.add(collectionResultList);
        }

        return collRes;
    }
   
    /**
     * Collect config metric data for the target / OCM metadata provided in collection info parameter.
     * @param collectionInfo        Provides GC collection parameters. See GcCollectionInfo class.
     */
    private List collectConfigMetricData( GcCollectionInfo collectionInfo ) throws HarvesterException
    {
        List collectionResults = null;
        if (collectionInfo.getSnapshotType().equals("OCheck"))
       {
           collectionResults = collectOCheckMetricData(collectionInfo);
       }
       else
       {
        collectionResults = new ArrayList();
          
        try
        {
            TargetMetadata tmd; 
            // oracle_vm_server_host targets look up their metadata by the GC target type; all
            // other targets use the OCM target type.
            if (collectionInfo.getTargetType().equals("oracle_vm_server_host"))
            {
                tmd = TargetMetadataManager.getTargetMetadata(collectionInfo.getTargetType());
            }
            else
                tmd = TargetMetadataManager.getTargetMetadata(collectionInfo.getOcmTargetType());

            // The first target is used for every metric metadata lookup. An empty target list
            // throws here, and the outer catch wraps that as a HarvesterException.
            Target target = (Target)collectionInfo.getOcmTargets().get(0);

            // Each target gets its own result list, and all of them share the metadata version of
            // tmd.
            for (int i = 0; i < collectionInfo.getOcmTargets().size(); ++i)
            {
                Target ocmTarget = (Target)collectionInfo.getOcmTargets().get(i);
                collectionResults.add( new CollectionResultList(ocmTarget, collectionInfo.getOcmSnapshotType(), tmd.getMetadataVersion()) );
            }

            for (int i = 0; i < collectionInfo.getOcmMetricInfos().size(); ++i)
            {
                HarvesterOCMMetricMD hmd = (HarvesterOCMMetricMD)collectionInfo.getOcmMetricInfos().get(i);

                String metricName = hmd.getName();

                //
                // Avoid adding patched component metric data a second time to the collection result list.
                //
                if ("PatchedComponent".equals(metricName) &&
                        null != ((CollectionResultList)collectionResults.get(0)).get(metricName))
                {
                    // Only the first list is checked, because every list receives the same metrics
                    // in the loop below.
                    continue;
                }

                // Metric metadata, looked up for the first target
                Metric metric = tmd.getMetric(metricName, target);

                GcMetric gcMetric = new GcMetric(hmd, collectionInfo.getTargetName(), collectionInfo.getTargetType(),
                        collectionInfo.getSnapshotType(), collectionInfo.getOcmSnapshotType(), collectionInfo.getHomePath());

                MetricResult mr = null;

                try
                {
                    mr = gcMetric.collect( collectionInfo.getConnection() );

                    // Record whether the last oracle_home metric came back without rows
                    if ("oracle_home".equals(collectionInfo.getTargetType()) && GCVersion.pre11_2GC() &&
	                        collectionInfo.getOcmMetricInfos().size()-1 == i)
					{
						// This is set only for the last metric in the list (with 5 metrics, when i
						// is 4). It is true when that metric returned no value rows, and the flag
						// is later passed to GcSnapshot.targetExists.
						collectionInfo.setLastOhMetricIsEmpty( null == mr.getValueRows() );
					}

					if ("host".equals(collectionInfo.getOcmTargetType()) && 
						     "ll_host_config".equals(collectionInfo.getOcmSnapshotType()) &&
	                         "ECM_OS".equals(metricName) && GCVersion.pre11_2GC() )
					{	
						// Before 11.2, host ECM_OS rows from ll_host_config need their platform
						// version id computed here.
						mr = computePlatformVersionId(collectionInfo, metricName, mr);
					}

                    // The same CollectionResult object is put into every target's list.
                    CollectionResult collectionResult = new CollectionResult(metricName, metric.isIncremental(), false,
                            metric.getTblDesc(), mr);

                    for (int j = 0; j < collectionResults.size(); ++j)
                    {
                        ((CollectionResultList)collectionResults.get(j)).put(metricName, collectionResult);
                    }
                }
                catch (Throwable t)
                {
                    String errorMessage = "Failed collecting metric for  target / collection / metric = " + 
			            collectionInfo.getTargetName() + " / " + collectionInfo.getOcmSnapshotType() + " / " + metricName + " :" + 
                        t.getMessage();

                    if ( t instanceof HarvesterException )
                    {
                        s_log.error("GC OCM Harvester: " + errorMessage);
                    }
                    else
                    {
                        s_log.error("GC OCM Harvester: " + errorMessage, t);
                    }

                    // A failure in any single metric stops collection of all metrics.
                    // HarvesterExceptions are logged without a stack trace, other throwables with
                    // one.
                    throw new HarvesterException(errorMessage, t);
                }
            }
        }
        catch (Throwable t)
        {
            // HarvesterExceptions thrown inside pass through unchanged, so they are not logged or
            // wrapped a second time.
            if ( t instanceof HarvesterException )
            {
                throw (HarvesterException)t;
            }

            String errorMessage = "Failed collecting metrics for  target / collection = " + collectionInfo.getTargetName() + " / " +
                collectionInfo.getOcmSnapshotType() + " :" + t.getMessage();

            s_log.error("GC OCM Harvester: " + errorMessage, t);

            throw new HarvesterException(errorMessage, t);
        }
}

        return collectionResults;
    }

    /**
     * Persist the supplied collected config metric data, for later upload.
     * @param collectionResultList        CollectionResultList instance to be persisted.
     */
    private void persistConfigMetricDataForUpload( CollectionResultList collectionResultList ) throws HarvesterException
    {
        try
        {
            CollectionMgr mgr = CollectionMgr.getInstance();
            // The list is handed to the CollectionMgr singleton; any throwable from it is logged
            // and wrapped as a HarvesterException.
            mgr.persistCollectionForGCUpload(collectionResultList, true);
        }
        catch (Throwable t)
        {
            String errorMessage = "Failed persisting metrics for  target / collection = " +
			    collectionResultList.getTargetInstance().getTargetName() + " / " + collectionResultList.getCollectionName() + " :" + 
                t.getMessage();
            s_log.error("GC OCM Harvester: " + errorMessage, t);
            throw new HarvesterException(errorMessage, t);
        }
    }

    private MetricResult computePlatformVersionId(GcCollectionInfo collectionInfo, String metricName, MetricResult mr)
    {
	// Without a platform map, the result is returned as it came in.
	if (s_hostPlatMap != null)
    {
        Vector valueRows = mr.getValueRows();

        if (valueRows != null)
        {
            // Only the first row is changed. An empty vector makes firstElement throw, and the
            // caller wraps that in its catch.
            ValueRow firstValueRow = (ValueRow)valueRows.firstElement();

            if (firstValueRow != null)
            {
                // Columns 0, 1, 2 and 11 supply the enterprise name, product, platform and version
                // used for the lookup.
                String enterpriseName = firstValueRow.getValue(0);
                String productName = firstValueRow.getValue(1);
                String platformName = firstValueRow.getValue(2);
                String version = firstValueRow.getValue(11);

                // -1 is stored when the row has no version value.
                Integer platformVersionId = new Integer(-1);

                if (version != null)
                {
                    platformVersionId = s_hostPlatMap.getPlatformVersionID(version, enterpriseName, platformName, productName);
                }

                // The computed id is written as text into column 12 of the row.
                firstValueRow.setValue(12, platformVersionId.toString());
                valueRows.setElementAt(firstValueRow, 0);
                mr.setValueRows(valueRows);
            }
        }
    }

		// The same MetricResult is returned whether or not it was changed.
		return mr;
	}
}
