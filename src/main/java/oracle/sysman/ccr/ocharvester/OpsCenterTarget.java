/*
 * Builds a single collection for the Ops Center controller as its own target and persists it for
 * upload. The target is named after the local host, and its one metric row counts the managed
 * systems, the controller's users and the configured MOS accounts. Any failure is logged and
 * nothing is written.
 */
package oracle.sysman.ccr.ocharvester;

import com.sun.scn.vo.MOSUser;

import java.util.Map;

import javax.management.MBeanServerConnection;

import oracle.sysman.ccr.collector.collectionMgr.CollectionMgr;
import oracle.sysman.ccr.collector.collectionMgr.CollectionResult;
import oracle.sysman.ccr.collector.collectionMgr.CollectionResultList;
import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
import oracle.sysman.ccr.collector.security.SecurityMgr;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.TargetManager;
import oracle.sysman.ccr.collector.targets.metadata.Metric;
import oracle.sysman.ccr.collector.targets.metadata.TargetMetadata;
import oracle.sysman.ccr.collector.util.Hostname;

import org.apache.log4j.Category;

/**
 * The Ops Center enterprise controller as a target of its own (type
 * oracle_opscenter, on the host the harvester runs on, the controller's):
 * its collection counts the systems it manages, its users and the MOS
 * accounts configured in it.
 */
public class OpsCenterTarget
{
    private static final Category slog = Category.getInstance(OpsCenterTarget.class.getName());

    static final String TARGET_TYPE = "oracle_opscenter";
    static final String METRIC_NAME = "opscenter_config";

    /**
     * Only the size of systems is used, so pass the same map that OCM.harvestSystems received to
     * keep the counts consistent.
     */
    public static void createOpsCenterTarget(MBeanServerConnection mbsc, CollectionMgr cm,
                                             Map<String, OCSystem> systems)
    {
        try
        {
            TargetMetadata md = TargetManager.getInstance().getTargetMetadata(TARGET_TYPE);
            String host = Hostname.getHostname();
            Target target = new Target("opscenter_" + host, TARGET_TYPE, false, "Ops Center " + host, true, host,
                                       null, null, false, null, OpsCenterHarvesterUtil.get_timezone(), "");
            // The GUID comes from the customer organization id and the host name, as
            // OCM.hostTarget does for each managed host.
            target.generateGUIDForImport(SecurityMgr.getInstance().getCustomerOrgId(), host);
            // If the metadata has no such metric, m is null and the findColumnId calls below
            // throw, which the catch turns into a logged error.
            Metric m = md.getMetric(METRIC_NAME, target);

            // A null result means no MOS accounts, and it is stored as 0 below.
            MOSUser[] mu = OpsCenterEntitlement.configuredMOSUsers(mbsc);
            MetricResult mr = new MetricResult();
            ValueRow row = mr.addValueRow();
            row.setValue(m.findColumnId("MANAGED_SYSTEMS"), systems.size());
            row.setValue(m.findColumnId("USERS"), OpsCenterEntitlement.getUserCount(mbsc));
            row.setValue(m.findColumnId("MOS_USERS"), mu == null ? 0 : mu.length);

            // Unlike host collections, this collection is named after its single metric.
            CollectionResultList crl = new CollectionResultList(target, METRIC_NAME, md.getMetadataVersion());
            crl.put(METRIC_NAME, new CollectionResult(METRIC_NAME, m.isIncremental(), false, m.getTblDesc(), mr));
            // Persisting is the last step, so a failure in any earlier step leaves nothing
            // half-written for upload.
            cm.persistCollectionForUpload(crl);
        }
        catch (Exception e)
        {
            slog.error("Unable to create the Ops Center target: " + e);
        }
    }
}
