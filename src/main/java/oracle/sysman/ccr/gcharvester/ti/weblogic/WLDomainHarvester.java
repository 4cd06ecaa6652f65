/*
 * Builds the snapshot metadata for the weblogic_domain target type. createWLDomainSnapshotMD makes
 * a HarvesterSnapshotMD with matching EM and OCM type and snapshot names. addWLDomainMetrics then
 * registers a single EM metric definition, the associations entry.
 */
package oracle.sysman.ccr.gcharvester.ti.weblogic;

import oracle.sysman.ccr.gcharvester.HarvesterEMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterOCMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterSnapshotMD;

import org.apache.log4j.Category;

public class WLDomainHarvester
{

    public WLDomainHarvester()
    {
    }

    public static HarvesterSnapshotMD createWLDomainSnapshotMD()
    {
        HarvesterSnapshotMD result = new HarvesterSnapshotMD("weblogic_domain", "weblogic_domain_config", "weblogic_domain", "weblogic_domain_config");
        addWLDomainMetrics(result);
        return result;
    }

    private static void addWLDomainMetrics(HarvesterSnapshotMD result)
    {
        // The only metric is MGMT_ECM_ASSOCIATIONS, mapped to the weblogic_domain_assocs OCM
        // metric with no column list.
        result.addEMMetricMD(new HarvesterEMMetricMD("MGMT_ECM_ASSOCIATIONS", 2, 30F, new HarvesterOCMMetricMD[] {
            new HarvesterOCMMetricMD("weblogic_domain_assocs")
        }));
    }

    private static final Category s_log;

    static 
    {
        s_log = Category.getInstance(WLDomainHarvester.class.getName());
    }
}
