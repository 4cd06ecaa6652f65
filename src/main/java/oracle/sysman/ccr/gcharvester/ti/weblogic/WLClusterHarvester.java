/*
 * Builds the snapshot metadata for the weblogic_cluster target type. createWLClusterSnapshotMD
 * makes a HarvesterSnapshotMD with matching EM and OCM type and snapshot names.
 * addWLClusterMetrics then registers one EM metric definition on it, the associations entry.
 */
package oracle.sysman.ccr.gcharvester.ti.weblogic;

import oracle.sysman.ccr.gcharvester.HarvesterEMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterOCMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterSnapshotMD;

import org.apache.log4j.Category;

public class WLClusterHarvester
{

    public WLClusterHarvester()
    {
    }

    public static HarvesterSnapshotMD createWLClusterSnapshotMD()
    {
        HarvesterSnapshotMD result = new HarvesterSnapshotMD("weblogic_cluster", "weblogic_cluster_config", "weblogic_cluster", "weblogic_cluster_config");
        addWLClusterMetrics(result);
        return result;
    }

    private static void addWLClusterMetrics(HarvesterSnapshotMD result)
    {
        // The only metric is MGMT_ECM_ASSOCIATIONS, mapped to the weblogic_cluster_assocs OCM
        // metric with no column list.
        result.addEMMetricMD(new HarvesterEMMetricMD("MGMT_ECM_ASSOCIATIONS", 2, 30F, new HarvesterOCMMetricMD[] {
            new HarvesterOCMMetricMD("weblogic_cluster_assocs")
        }));
    }

    private static final Category s_log;

    static 
    {
        s_log = Category.getInstance(WLClusterHarvester.class.getName());
    }
}
