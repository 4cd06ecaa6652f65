/*
 * Builds the snapshot metadata for the oracle_ias_farm target type. createFarmSnapshotMD makes a
 * HarvesterSnapshotMD with the same target and snapshot type names for EM and OCM. addFarmMetrics
 * then attaches two EM metric definitions, associations and farm config, and each maps to one OCM
 * metric with no column list.
 */
package oracle.sysman.ccr.gcharvester.ti.weblogic;

import oracle.sysman.ccr.gcharvester.HarvesterEMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterOCMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterSnapshotMD;

import org.apache.log4j.Category;

public class FarmHarvester
{

    public FarmHarvester()
    {
    }

    public static HarvesterSnapshotMD createFarmSnapshotMD()
    {
        HarvesterSnapshotMD result = new HarvesterSnapshotMD("oracle_ias_farm", "oracle_ias_farm_config", "oracle_ias_farm", "oracle_ias_farm_config");
        addFarmMetrics(result);
        return result;
    }

    private static void addFarmMetrics(HarvesterSnapshotMD result)
    {
        // Both entries pass 2 and 30F and name only their OCM metric.
        result.addEMMetricMD(new HarvesterEMMetricMD("MGMT_ECM_ASSOCIATIONS", 2, 30F, new HarvesterOCMMetricMD[] {
            new HarvesterOCMMetricMD("oracle_ias_farm_assocs")
        }));
        result.addEMMetricMD(new HarvesterEMMetricMD("MGMT_IAS_FARM_CONFIG", 2, 30F, new HarvesterOCMMetricMD[] {
            new HarvesterOCMMetricMD("IAS_FARM_CONFIG")
        }));
    }

    private static final Category s_log;

    static 
    {
        s_log = Category.getInstance(FarmHarvester.class.getName());
    }
}
