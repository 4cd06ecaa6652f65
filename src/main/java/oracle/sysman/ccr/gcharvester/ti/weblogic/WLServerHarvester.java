/*
 * Builds the snapshot metadata for the weblogic_j2eeserver target type. createWLSnapshotMD makes a
 * HarvesterSnapshotMD with matching EM and OCM type and snapshot names, and addWLMetrics then
 * registers eleven EM metric definitions on it in a fixed order. Ten of them follow one pattern:
 * an EM metric name, a column list, and a single OCM metric that reads those columns from that EM
 * metric. The last is the associations entry, which names only an OCM metric. Nothing is cached,
 * so each call yields a new object.
 */
package oracle.sysman.ccr.gcharvester.ti.weblogic;

import oracle.sysman.ccr.gcharvester.HarvesterEMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterOCMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterSnapshotMD;

import org.apache.log4j.Category;

public class WLServerHarvester
{

    public WLServerHarvester()
    {
    }

    public static HarvesterSnapshotMD createWLSnapshotMD()
    {
        HarvesterSnapshotMD result = new HarvesterSnapshotMD("weblogic_j2eeserver", "weblogic_j2eeserver_config", "weblogic_j2eeserver", "weblogic_j2eeserver_config");
        addWLMetrics(result);
        return result;
    }

    private static void addWLMetrics(HarvesterSnapshotMD result)
    {
        // metrics, serverConfigEM and columnNames are reassigned in every block below, and each
        // block must set all three before building its HarvesterEMMetricMD, or it would pick up
        // the previous block's values.
        HarvesterOCMMetricMD metrics[] = null;
        String serverConfigEM = "MGMT_WEBLOGIC_SERVER";
        String columnNames[];
        columnNames = (new String[] {
            "ListenPort", "AdministrationPort", "NativeIOEnabled", "MaxOpenSocketCount", "StuckThreadMaxTime", "StuckThreadTimerInterval", "AcceptBacklog", "LoginTimeout", "ManagedServerIndEnabled", "LowMemGCThreshold", 
            "LowMemGranularityLevel", "LowMemorySampleSize", "LowMemTimeInterval", "SSLListenPort", "SSLLoginTimeout", "ClusterName", "ClusterWeight", "MachineName"
        });
        metrics = new HarvesterOCMMetricMD[1];
        // This first block pairs EM metric MGMT_WEBLOGIC_SERVER with OCM metric Server and its 18
        // columns, ListenPort through MachineName. The two-slot array holds null first and then
        // the EM metric name.
        metrics[0] = new HarvesterOCMMetricMD("Server", new String[] {
            null, serverConfigEM
        }, columnNames);
        // The column-based entries pass 1 and 0.0F, while the associations entry at the end passes
        // 2 and 30F.
        result.addEMMetricMD(new HarvesterEMMetricMD(serverConfigEM, 1, 0.0F, metrics));
        // A new one-element array is made each time, so the array already given to the previous EM
        // metric is not altered.
        metrics = new HarvesterOCMMetricMD[1];
        serverConfigEM = "MGMT_WEBLOGIC_RESOURCECONFIG";
        columnNames = (new String[] {
            "StartHeap", "MaxHeap"
        });
        metrics[0] = new HarvesterOCMMetricMD("ResourceConfig", new String[] {
            null, serverConfigEM
        }, columnNames);
        result.addEMMetricMD(new HarvesterEMMetricMD(serverConfigEM, 1, 0.0F, metrics));
        metrics = new HarvesterOCMMetricMD[1];
        serverConfigEM = "MGMT_WEBLOGIC_VIRTUALHOST";
        columnNames = (new String[] {
            "Name", "DeploymentOrder", "FrontendHost", "FrontendHTTPPort", "FrontendHTTPSPort", "VirtualHostNames", "NetworkAccessPoint", "LogFileName", "LoggingEnabled", "MaxPostSize"
        });
        metrics[0] = new HarvesterOCMMetricMD("VirtualHost", new String[] {
            null, serverConfigEM
        }, columnNames);
        result.addEMMetricMD(new HarvesterEMMetricMD(serverConfigEM, 1, 0.0F, metrics));
        metrics = new HarvesterOCMMetricMD[1];
        serverConfigEM = "MGMT_WEBLOGIC_JOLTCONNPOOL";
        columnNames = (new String[] {
            "Name", "PrimaryAddresses", "FailoverAddresses", "MinimumPoolSize", "MaximimPoolSize", "RecvTimeout"
        });
        metrics[0] = new HarvesterOCMMetricMD("JoltConnectionPool", new String[] {
            null, serverConfigEM
        }, columnNames);
        result.addEMMetricMD(new HarvesterEMMetricMD(serverConfigEM, 1, 0.0F, metrics));
        metrics = new HarvesterOCMMetricMD[1];
        serverConfigEM = "MGMT_WEBLOGIC_WORKMANAGER";
        columnNames = (new String[] {
            "Name", "IgnoreStuckThreads", "MinimumThreads", "MaximumThreads", "RequestClass", "RequestClassName", "CapacityConstraint"
        });
        metrics[0] = new HarvesterOCMMetricMD("WorkManager", new String[] {
            null, serverConfigEM
        }, columnNames);
        result.addEMMetricMD(new HarvesterEMMetricMD(serverConfigEM, 1, 0.0F, metrics));
        metrics = new HarvesterOCMMetricMD[1];
        serverConfigEM = "MGMT_WEBLOGIC_STARTSHUTCLASSES";
        columnNames = (new String[] {
            "Name", "Type", "ClassName", "DeploymentOrder"
        });
        metrics[0] = new HarvesterOCMMetricMD("StartupShutdownClasses", new String[] {
            null, serverConfigEM
        }, columnNames);
        result.addEMMetricMD(new HarvesterEMMetricMD(serverConfigEM, 1, 0.0F, metrics));
        metrics = new HarvesterOCMMetricMD[1];
        // JDBCDataSource takes five columns, JNDIName among them, and the three JMS blocks below
        // also read a JNDIName column from their own EM metrics.
        serverConfigEM = "MGMT_WEBLOGIC_JDBCDATASOURCE";
        columnNames = (new String[] {
            "Name", "JNDIName", "RowPrefetchEnabled", "RowPrefetchSize", "EnableTwoPhaseCommit"
        });
        metrics[0] = new HarvesterOCMMetricMD("JDBCDataSource", new String[] {
            null, serverConfigEM
        }, columnNames);
        result.addEMMetricMD(new HarvesterEMMetricMD(serverConfigEM, 1, 0.0F, metrics));
        metrics = new HarvesterOCMMetricMD[1];
        // The three JMS blocks all start with Name, JMSModule and JNDIName.
        serverConfigEM = "MGMT_WEBLOGIC_JMSCONNFACTORY";
        columnNames = (new String[] {
            "Name", "JMSModule", "JNDIName", "TxnTimeoutInSecs", "AcknowledgePolicy", "MessagesMaximum", "SendTimeoutInMillis"
        });
        metrics[0] = new HarvesterOCMMetricMD("JMSConnectionFactory", new String[] {
            null, serverConfigEM
        }, columnNames);
        result.addEMMetricMD(new HarvesterEMMetricMD(serverConfigEM, 1, 0.0F, metrics));
        metrics = new HarvesterOCMMetricMD[1];
        // The topic columns are the queue block's six columns plus MulticastPort.
        serverConfigEM = "MGMT_WEBLOGIC_JMSTOPIC";
        columnNames = (new String[] {
            "Name", "JMSModule", "JNDIName", "MaximumMessageSize", "BytesMaximum", "MessagesMaximum", "MulticastPort"
        });
        metrics[0] = new HarvesterOCMMetricMD("JMSTopic", new String[] {
            null, serverConfigEM
        }, columnNames);
        result.addEMMetricMD(new HarvesterEMMetricMD(serverConfigEM, 1, 0.0F, metrics));
        metrics = new HarvesterOCMMetricMD[1];
        serverConfigEM = "MGMT_WEBLOGIC_JMSQUEUE";
        columnNames = (new String[] {
            "Name", "JMSModule", "JNDIName", "MaximumMessageSize", "BytesMaximum", "MessagesMaximum"
        });
        metrics[0] = new HarvesterOCMMetricMD("JMSQueue", new String[] {
            null, serverConfigEM
        }, columnNames);
        result.addEMMetricMD(new HarvesterEMMetricMD(serverConfigEM, 1, 0.0F, metrics));
        // The associations entry comes last and, like the associations entries for the other
        // target types, has no column list; its OCM metric is weblogic_server_assocs.
        result.addEMMetricMD(new HarvesterEMMetricMD("MGMT_ECM_ASSOCIATIONS", 2, 30F, new HarvesterOCMMetricMD[] {
            new HarvesterOCMMetricMD("weblogic_server_assocs")
        }));
    }

    private static final Category s_log;

    static 
    {
        // s_log is set here when the class loads, before createWLSnapshotMD can run.
        s_log = Category.getInstance(WLServerHarvester.class.getName());
    }
}
