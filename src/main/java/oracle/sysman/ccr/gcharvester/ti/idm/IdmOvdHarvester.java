/*
 * Builds the snapshot metadata for the oracle_ovd target type. createIDMOVDSnapshotMD creates a
 * HarvesterSnapshotMD that uses the same target and snapshot type names on both the EM and the OCM
 * side, then addOVDMetrics registers five EM metric definitions on it in a fixed order. Three of
 * these list explicit columns, and the association and admin-server JMX entries name only an OCM
 * metric. Nothing is cached, so each call returns a new object.
 */
package oracle.sysman.ccr.gcharvester.ti.idm;

import oracle.sysman.ccr.gcharvester.HarvesterEMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterOCMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterSnapshotMD;

import org.apache.log4j.Category;

public class IdmOvdHarvester
{

    public IdmOvdHarvester()
    {
    }

    public static HarvesterSnapshotMD createIDMOVDSnapshotMD()
    {
        if(s_log.isInfoEnabled())
            s_log.info("Comes to createIDMOVD");
        HarvesterSnapshotMD result = new HarvesterSnapshotMD(ORACLE_OVD_TYPE, ORACLE_OVD_SNAPSHOT_TYPE, OVD_OCM_TARGET_TYPE, OVD_OCM_SNAPSHOT_TYPE);
        addOVDMetrics(result);
        return result;
    }

    private static void addOVDMetrics(HarvesterSnapshotMD result)
    {
        // Two OCM metrics, server config with 11 columns and search limits with 3, both read from
        // the EM metric MGMT_IAS_OVD_SERVER_CONFIG, so they share one HarvesterEMMetricMD.
        HarvesterOCMMetricMD metrics[] = new HarvesterOCMMetricMD[2];
        String serverConfigEM = "MGMT_IAS_OVD_SERVER_CONFIG";
        String serverConfigOCM = "OVDServerConfigMetric";
        String tableName = "MGMT_OVD_SERVER_CONFIG";
        String columnNames[];
        columnNames = (new String[] {
            "QUOTA_ACTIVE", "EXEMPT_IP_ADDRESS", "EXEMPT_SUBJECT", "QUOTA_RATE_PERIOD", "MAX_INACTIVE_CONN_TIMEOUT", "MAX_OPERATIONS_PER_CONNECTION", "MAX_CONNECITONS", "MAX_CONN_PER_SUB", "MAX_CONN_PER_IPADD", "ACL_CHECK", 
            "SCHEMA_CHECK"
        });
        // Each OCM metric gets a two-slot array, with null first and the EM metric name second,
        // and then the columns it takes from that EM metric.
        metrics[0] = new HarvesterOCMMetricMD("OVDServerConfigMetric", new String[] {
            null, serverConfigEM
        }, columnNames);
        columnNames = (new String[] {
            "ANONYMOUS_SERACH_LIMIT", "AUTHENTICATED_SEARCH_LIMIT", "PERSISTENT_SEARCH"
        });
        metrics[1] = new HarvesterOCMMetricMD("OVDSearchLimitMetric", new String[] {
            null, serverConfigEM
        }, columnNames);
        // The column-based EM metrics pass 1 and 0.0F, while the association and JMX entries below
        // pass 2 and 30F.
        result.addEMMetricMD(new HarvesterEMMetricMD(serverConfigEM, 1, 0.0F, metrics));
        // A new array is allocated instead of overwriting metrics[0], so the array already handed
        // to the previous EM metric is left untouched.
        metrics = new HarvesterOCMMetricMD[1];
        serverConfigEM = "MGMT_IAS_OVD_SCHEMA_LOC_CONFIG";
        serverConfigOCM = "OVDSchemaLocations";
        tableName = "MGMT_OVD_SCHEMA_LOC_CONFIG";
        columnNames = (new String[] {
            "SCHEMA_LOCATION"
        });
        metrics[0] = new HarvesterOCMMetricMD("OVDSchemaLocations", new String[] {
            null, serverConfigEM
        }, columnNames);
        result.addEMMetricMD(new HarvesterEMMetricMD(serverConfigEM, 1, 0.0F, metrics));
        metrics = new HarvesterOCMMetricMD[1];
        serverConfigEM = "MGMT_IAS_OVD_LSNR_CONFIG";
        serverConfigOCM = "OVDListenerConfigMetric";
        tableName = "MGMT_OVD_LSNR_CONFIG";
        columnNames = (new String[] {
            "LSNR_NAME", "LSNR_TYPE", "LSNR_VERSION", "LSNR_ACTIVE", "LSNR_HOST", "LSNR_PORT", "THREADS", "GROUP_URL", "SSL_ENABLED", "SSL_AUTH_TYPE", 
            "SSL_TRUST_STORE", "SSL_KEY_STORE", "SSL_PROTOCOLS", "SSL_CIPHERS"
        });
        metrics[0] = new HarvesterOCMMetricMD("OVDListenerConfigMetric", new String[] {
            null, serverConfigEM
        }, columnNames);
        result.addEMMetricMD(new HarvesterEMMetricMD(serverConfigEM, 1, 0.0F, metrics));
        // The associations and admin-server JMX entries carry no column list, only an OCM metric
        // name.
        result.addEMMetricMD(new HarvesterEMMetricMD("MGMT_ECM_ASSOCIATIONS", 2, 30F, new HarvesterOCMMetricMD[] {
            new HarvesterOCMMetricMD("ovd_assocs")
        }));
        result.addEMMetricMD(new HarvesterEMMetricMD("MGMT_OVD_ADMINSVRJMX", 2, 30F, new HarvesterOCMMetricMD[] {
            new HarvesterOCMMetricMD("OVDAdminServerJMX")
        }));
    }

    private static final Category s_log;
    public static final String ORACLE_OVD_TYPE = "oracle_ovd";
    public static final String ORACLE_OVD_SNAPSHOT_TYPE = "oracle_ovd_config";
    static final String OVD_OCM_TARGET_TYPE = "oracle_ovd";
    static final String OVD_OCM_SNAPSHOT_TYPE = "oracle_ovd_config";

    static 
    {
        s_log = Category.getInstance(IdmOvdHarvester.class.getName());
    }
}
