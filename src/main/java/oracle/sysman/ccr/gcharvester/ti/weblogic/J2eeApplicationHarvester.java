/*
 * Builds the snapshot metadata for the j2ee_application target type.
 * createJ2eeApplicationSnapshotMD makes a HarvesterSnapshotMD with matching EM and OCM type and
 * snapshot names. addJ2eeApplicationMetrics then adds two EM metric definitions, associations and
 * MGMT_WEBLOGIC_APPLICATION, and each wraps a single OCM metric with no column list.
 */
package oracle.sysman.ccr.gcharvester.ti.weblogic;

import oracle.sysman.ccr.gcharvester.HarvesterEMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterOCMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterSnapshotMD;

import org.apache.log4j.Category;

public class J2eeApplicationHarvester
{

    public J2eeApplicationHarvester()
    {
    }

    public static HarvesterSnapshotMD createJ2eeApplicationSnapshotMD()
    {
        HarvesterSnapshotMD result = new HarvesterSnapshotMD("j2ee_application", "j2ee_application_config", "j2ee_application", "j2ee_application_config");
        addJ2eeApplicationMetrics(result);
        return result;
    }

    private static void addJ2eeApplicationMetrics(HarvesterSnapshotMD result)
    {
        result.addEMMetricMD(new HarvesterEMMetricMD("MGMT_ECM_ASSOCIATIONS", 2, 30F, new HarvesterOCMMetricMD[] {
            new HarvesterOCMMetricMD("j2ee_application_assocs")
        }));
        // The application EM metric maps to the OCM metric named Application and uses the same 2
        // and 30F arguments as the associations entry.
        result.addEMMetricMD(new HarvesterEMMetricMD("MGMT_WEBLOGIC_APPLICATION", 2, 30F, new HarvesterOCMMetricMD[] {
            new HarvesterOCMMetricMD("Application")
        }));
    }

    private static final Category s_log;

    static 
    {
        s_log = Category.getInstance(J2eeApplicationHarvester.class.getName());
    }
}
