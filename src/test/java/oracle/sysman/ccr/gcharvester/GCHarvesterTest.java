/*
 * Class setup builds the whole environment once. It creates an OMS home holding a copy of the
 * shipped collector home and an empty emoms.properties, sets an instance home through the
 * INSTANCE_HOME system property, points the endpoint at a receiver, and fills repository tables
 * over one JDBC connection before passing that connection to GCHarvesterEnv.init. The tests build
 * GcCollectionInfo objects, after which GCContextManager holds the registration context chosen for
 * the target. Collections then run through harvest, which completes the upload and returns the
 * single file the receiver stored. Tests that change shared rows put them back in finally.
 */
package oracle.sysman.ccr.gcharvester;

import java.io.File;
import java.nio.file.Files;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import oracle.jdbc.OracleConnection;
import oracle.sysman.ccr.collector.Homes;
import oracle.sysman.ccr.collector.gcontext.GCContext;
import oracle.sysman.ccr.collector.gcontext.GCContextManager;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.util.Hostname;
import oracle.sysman.ccr.gcharvester.registration.RegistrationUtil;
import oracle.sysman.ccr.gcharvester.upload.GCUploadManager;
import oracle.sysman.ccr.gcharvester.upload.UploadCallBack;
import oracle.sysman.ccr.gcharvester.util.GCHarvesterEnv;
import oracle.sysman.emSDK.job.CommandManager;

import org.junit.BeforeClass;
import org.junit.Test;

import receiver.ContentReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The GC OCM Harvester on an EM repository with the tables its plain
 * queries read, sending to the content receiver run in this JVM.
 */
public class GCHarvesterTest
{
    /**
     * Uploads land under org id, then host subfolders of this folder.
     */
    private static File s_received;
    /**
     * The harvester's temporary files go under sysman/ocm/harvester/tmp in this folder.
     */
    private static File s_instanceHome;
    /**
     * One connection is shared by setup, every test and the code under test.
     */
    private static OracleConnection s_conn;

    @BeforeClass
    public static void setUp() throws Exception
    {
        s_instanceHome = Files.createTempDirectory("omsinstance").toFile();
        s_received = Files.createTempDirectory("received").toFile();
        ContentReceiver receiver = new ContentReceiver(0, s_received);
        // the harvester runs in the OMS's home: a copy of the shipped home beside an OMS's sysman folder
        File omsHome = Files.createTempDirectory("oms").toFile();
        File configHome = Homes.useCopy(omsHome);
        Homes.write(new File(omsHome, "sysman/config/emoms.properties"), "");
        // Set before GCHarvesterEnv.init, which runs at the end of setup.
        System.setProperty("INSTANCE_HOME", s_instanceHome.getPath());
        Homes.write(new File(configHome, "config/collector.properties"),
                    "ccr.endpoint=http://127.0.0.1:" + receiver.getPort() + "\n");

        // Loading the driver class registers it with DriverManager before getConnection looks for
        // a driver.
        Class.forName("oracle.jdbc.OracleDriver");
        s_conn = (OracleConnection)DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521/emrep", "sysman", "pw");
        // NON_KEYWORDS lets the diagnostic table use key and value as column names. Target G1 is a
        // database with DBName orcl whose host matches registration 2 (org 77), and G2 is a host.
        // Registration 1 is oms1 with org 4242 and is the default_reg_id. One changed OCheck
        // metric of the host points at an older diagnostic row. The audit columns are added after
        // the inserts, so those rows give only eighteen values. The sequence starts at 10, so a
        // newly made registration gets id 10.
        sql("SET NON_KEYWORDS KEY, VALUE",
            "CREATE TABLE mgmt_versions (component_name VARCHAR(64), version VARCHAR(64))",
            "INSERT INTO mgmt_versions VALUES ('CORE', '11.2.0.1.0')",
            "CREATE TABLE mgmt_targets (target_guid VARCHAR(32), target_name VARCHAR(256), target_type VARCHAR(64),"
            + " host_name VARCHAR(256))",
            "INSERT INTO mgmt_targets VALUES ('G1', 'orcl.example.com', 'oracle_database', 'DBHOST1.example.com'),"
            + " ('G2', 'web2.example.com', 'host', 'WEB2.example.com')",
            "CREATE TABLE mgmt_target_properties (target_guid VARCHAR(32), property_name VARCHAR(64),"
            + " property_type VARCHAR(64), property_value VARCHAR(1024))",
            "INSERT INTO mgmt_target_properties VALUES ('G1', 'DBName', 'INSTANCE', 'orcl')",
            "CREATE TABLE mgmt_flat_target_assoc (source_target_guid VARCHAR(32), assoc_target_guid VARCHAR(32),"
            + " is_membership INT)",
            "CREATE TABLE mgmt_ocm_upl_props (name VARCHAR(64), str_value VARCHAR(256), num_value INT,"
            + " ts_value TIMESTAMP)",
            "INSERT INTO mgmt_ocm_upl_props (name, num_value) VALUES ('default_reg_id', 1)",
            "INSERT INTO mgmt_ocm_upl_props (name, ts_value) VALUES ('changes_ts', CURRENT_TIMESTAMP)",
            "CREATE TABLE em_ocm_registrations (rgtr_id INT, hostname VARCHAR(256), oracle_home VARCHAR(256),"
            + " oracle_config_home VARCHAR(256), rgtr_typ VARCHAR(8), gc_hostname VARCHAR(256),"
            + " gc_oracle_home VARCHAR(256), gc_rgtr_key VARCHAR(64), org_id VARCHAR(64), metalink_id VARCHAR(64),"
            + " csi VARCHAR(64), client_key VARCHAR(64), is_authenticated INT, is_unique_csi INT, is_fake_oh INT,"
            + " is_fake_host INT, rgtr_status VARCHAR(16), cipher_txt_id VARCHAR(64))",
            "INSERT INTO em_ocm_registrations VALUES (1, 'oms1', '/oms/ccr', 'NONE', 'GC', 'oms1', '/oms/ccr',"
            + " NULL, '4242', NULL, NULL, 'KEY1', 1, 1, 0, 0, 'RGSTRD', NULL),"
            + " (2, 'dbhost1.example.com', '/u01/db', 'NONE', 'GC', 'oms1', '/oms/ccr', NULL, '77', NULL, NULL,"
            + " 'KEY2', 1, 1, 0, 0, 'RGSTRD', NULL)",
            "ALTER TABLE em_ocm_registrations ADD (create_dt DATE, created_by VARCHAR(32), update_dt DATE,"
            + " updated_by VARCHAR(32))",
            "CREATE SEQUENCE em_ocm_registrations_seq START WITH 10",
            "CREATE TABLE em_ocm_rgtr_target_map (rgtr_id INT, target_guid VARCHAR(32))",
            "CREATE TABLE mgmt_ocm_upl_metrics (target_name VARCHAR(256), target_type VARCHAR(64),"
            + " snapshot_type VARCHAR(64), table_name VARCHAR(64), addl_target_info VARCHAR(256), is_changed INT,"
            + " last_harvest_ts TIMESTAMP)",
            "INSERT INTO mgmt_ocm_upl_metrics VALUES ('web2.example.com', 'host', 'OCheck', 'MGMT_DIAGNOSTIC_CHECK_ROWS',"
            + " NULL, 1, NULL)",
            "CREATE TABLE mgmt_diagnostic_check_rows (target_guid VARCHAR(32), diag_name VARCHAR(64), data_type INT,"
            + " key VARCHAR(64), value VARCHAR(256), context_value1 VARCHAR(64), context_value2 VARCHAR(64),"
            + " context_value3 VARCHAR(64), context_value4 VARCHAR(64), context_value5 VARCHAR(64),"
            + " collection_timestamp TIMESTAMP)",
            "INSERT INTO mgmt_diagnostic_check_rows VALUES ('G2', 'swap_size', 0, 'swap', 'too small', NULL, NULL,"
            + " NULL, NULL, NULL, CURRENT_TIMESTAMP - 1)",
            "CREATE TABLE mgmt_ecm_snapshot (snapshot_guid VARCHAR(32), target_name VARCHAR(256),"
            + " target_type VARCHAR(64), snapshot_type VARCHAR(64), is_current CHAR(1))");
        // Committed before GCHarvesterEnv.init receives the connection.
        s_conn.commit();
        GCHarvesterEnv.init(s_conn);
    }

    private static void sql(String... statements) throws Exception
    {
        // A single Statement runs all given statements in order and is closed after the last one.
        Statement stmt = s_conn.createStatement();
        for (int i = 0; i < statements.length; i++)
        {
            stmt.execute(statements[i]);
        }
        stmt.close();
    }

    private static GcCollectionInfo info(String name, String type, String snapshot, String ocmSnapshot, String host)
        throws Exception
    {
        // The target type is passed twice and the metric list is empty; the version, time zone and
        // home are fixed for every caller.
        return new GcCollectionInfo(s_conn, name, name, "11.2.0.4.0", type, snapshot, "Europe/Paris", host,
                                    "/u01/db", null, type, ocmSnapshot, new ArrayList());
    }

    /** @return the one file the collection sent to the receiver under org id/host */
    private static String harvest(GcCollectionInfo info, UploadCallBack callBack, String received) throws Exception
    {
        // A status of 0 is expected. ensureUploadIsComplete is called before the receiver folder
        // is listed, so the sent file can be read.
        int status = new GcCollectionMgr().collectAndPersistGcMetrics(info, GCUploadManager.getGCUploaderInstance(),
                                                                      callBack, s_conn);
        GCUploadManager.getGCUploaderInstance().ensureUploadIsComplete();
        assertEquals(0, status);

        File[] sent = new File(s_received, received).listFiles();
        assertEquals(1, sent.length);
        return new String(Files.readAllBytes(sent[0].toPath()), "UTF-8");
    }

    @Test
    public void ocmIdentityOfDatabaseAndHost() throws Exception
    {
        // a database: its DBName, under the registration of its host and home
        GcCollectionInfo db = info("orcl.example.com", "oracle_database", "oracle_database_config", "db_config",
                                   "DBHOST1.example.com");
        // A database's OCM name is its DBName property upper-cased: orcl becomes ORCL.
        assertEquals("ORCL", db.getOcmTargetName());
        Target target = (Target)db.getOcmTargets().get(0);
        assertEquals("ORCL", target.getTargetName());
        GCContext context = GCContextManager.getGCContext();
        // Registration 2's hostname matches the target's host lower-cased, so the context takes
        // org id 77 and is not a proxy.
        assertEquals("dbhost1.example.com", context.getHostName());
        assertEquals("77", context.getOrgId());
        assertFalse(context.isProxy());

        // a host: its host name, by proxy under the default registration (the OMS's)
        GcCollectionInfo host = info("web2.example.com", "host", "host_configuration", "host_config",
                                     "WEB2.example.com");
        // The host keeps its name, but its time zone reads GMT even though Europe/Paris was
        // passed.
        assertEquals("web2.example.com", host.getOcmTargetName());
        assertEquals("GMT", host.getTargetTimezone());
        context = GCContextManager.getGCContext();
        // No registration has this host's name, so the default registration 1 of oms1 with org
        // 4242 is used as a proxy.
        assertEquals("oms1", context.getHostName());
        assertEquals("4242", context.getOrgId());
        assertTrue(context.isProxy());
    }

    @Test
    public void ocheckCollectionUploadedAndFlagsCleared() throws Exception
    {
        GcCollectionInfo info = info("web2.example.com", "host", "OCheck", "OCheck", "WEB2.example.com");
        UploadCallBack callBack = new UploadCallBack("web2.example.com", "host", null, "OCheck", false, s_conn);
        // A proxy upload goes under the default registration's org id and host: 4242/oms1.
        String content = harvest(info, callBack, "4242/oms1");
        assertTrue(content, content.contains("too small"));
        // The harvester's temporary folder is left empty after the upload.
        assertEquals(0, new File(s_instanceHome, "sysman/ocm/harvester/tmp").list().length);

        ResultSet rs = s_conn.createStatement().executeQuery("SELECT is_changed FROM mgmt_ocm_upl_metrics");
        assertTrue(rs.next());
        // The metric's is_changed flag goes from 1 to 0 after the upload.
        assertEquals(0, rs.getInt(1));
    }

    @Test
    public void weblogicServerSnapshotUploaded() throws Exception
    {
        // the current configuration snapshot of a WebLogic server, mapped to the registration of org 77
        HarvesterSnapshotMD md = HarvesterMetadata.getInstance(s_conn).getSnapshotMD("weblogic_j2eeserver",
                                                                                     "weblogic_j2eeserver_config");
        ArrayList metrics = new ArrayList();
        String[] tables = { "MGMT_WEBLOGIC_SERVER", "MGMT_WEBLOGIC_RESOURCECONFIG" };
        for (int i = 0; i < tables.length; i++)
        {
            HarvesterOCMMetricMD metric = md.getEMMetricMD(tables[i]).getOCMMetrics()[0];
            metrics.add(metric);
            // Each table gets ecm_snapshot_id plus one VARCHAR(64) column per metric column, in
            // metadata order. For example, columns [A, B] join into "A VARCHAR(64), B
            // VARCHAR(64)".
            sql("CREATE TABLE " + tables[i] + " (ecm_snapshot_id VARCHAR(32), "
                + String.join(" VARCHAR(64), ", metric.getColumns()) + " VARCHAR(64))");
        }
        String server = "/Farm_base_domain/base_domain/AdminServer";
        // Server target G3 is mapped to registration 2 and has a current snapshot S1. The
        // resource-config insert gives its values by position, so that table must have exactly two
        // metric columns after ecm_snapshot_id.
        sql("INSERT INTO mgmt_targets VALUES ('G3', '" + server + "', 'weblogic_j2eeserver', 'WLHOST.example.com')",
            "INSERT INTO mgmt_target_properties VALUES ('G3', 'isAdmin', 'INSTANCE', 'true'),"
            + " ('G3', 'OracleHome', 'INSTANCE', '/u01/wls')",
            "INSERT INTO em_ocm_rgtr_target_map VALUES (2, 'G3')",
            "INSERT INTO mgmt_ecm_snapshot VALUES ('S1', '" + server + "', 'weblogic_j2eeserver',"
            + " 'weblogic_j2eeserver_config', 'Y')",
            "INSERT INTO MGMT_WEBLOGIC_SERVER (ecm_snapshot_id, ListenPort, MachineName) VALUES ('S1', '7001', 'wlm1')",
            "INSERT INTO MGMT_WEBLOGIC_RESOURCECONFIG VALUES ('S1', '256m', '1024m')");

        // Uses the snapshot metadata's OCM target type and snapshot type along with the two
        // metrics gathered above.
        GcCollectionInfo info = new GcCollectionInfo(s_conn, server, server, "10.3.6.0", "weblogic_j2eeserver",
                                                     "weblogic_j2eeserver_config", "Europe/Paris",
                                                     "WLHOST.example.com", null, null, md.getOCMTargetType(),
                                                     md.getOCMSnapshotType(), metrics);
        UploadCallBack callBack = new UploadCallBack(server, "weblogic_j2eeserver", null,
                                                     "weblogic_j2eeserver_config", true, s_conn);
        // Because G3 is mapped to registration 2, the upload is stored under 77 and that
        // registration's host.
        String content = harvest(info, callBack, "77/dbhost1.example.com");
        assertTrue(content, content.contains("<TARGET_TYPE>weblogic_j2eeserver</TARGET_TYPE>"));
        // Column names come out upper-cased: ListenPort becomes LISTENPORT.
        assertTrue(content, content.contains("<LISTENPORT>7001</LISTENPORT>"));
        assertTrue(content, content.contains("<MAXHEAP>1024m</MAXHEAP>"));
    }

    @Test
    public void defaultRegistrationMadeAndKeptUpToDate() throws Exception
    {
        // Without a default_reg_id row, processing must create a new registration and record its
        // id.
        sql("DELETE FROM mgmt_ocm_upl_props WHERE name = 'default_reg_id'");
        try
        {
            RegistrationUtil.processGCDefaultRegistration(s_conn, null);
            ResultSet rs = s_conn.createStatement().executeQuery("SELECT r.rgtr_id, r.hostname, r.create_dt,"
                + " r.is_authenticated FROM em_ocm_registrations r, mgmt_ocm_upl_props p"
                + " WHERE p.name = 'default_reg_id' AND r.rgtr_id = p.num_value");
            assertTrue(rs.next());
            // The new id comes from em_ocm_registrations_seq, which starts at 10, and the stored
            // hostname is this machine's.
            assertEquals(10, rs.getInt(1));
            assertEquals(Hostname.getHostname(), rs.getString(2));
            assertNotNull(rs.getTimestamp(3));
            int authenticated = rs.getInt(4);

            // the stored authentication mode differs from the collector's, with the same org id and key
            sql("UPDATE em_ocm_registrations SET is_authenticated = 1 - is_authenticated WHERE rgtr_id = 10");
            RegistrationUtil.processGCDefaultRegistration(s_conn, null);
            rs = s_conn.createStatement().executeQuery("SELECT is_authenticated FROM em_ocm_registrations"
                + " WHERE rgtr_id = 10");
            assertTrue(rs.next());
            assertEquals(authenticated, rs.getInt(1));
        }
        finally
        {
            // Puts back the fixture's default id 1, whether or not the assertions passed.
            sql("DELETE FROM mgmt_ocm_upl_props WHERE name = 'default_reg_id'",
                "INSERT INTO mgmt_ocm_upl_props (name, num_value) VALUES ('default_reg_id', 1)");
        }
    }

    @Test
    public void metadataVersionComparedWithRepository() throws Exception
    {
        // Before any version rows exist, the comparison returns 100.
        assertEquals(100, HarvesterMetadata.compareVersionVsRepository(s_conn));
        // Each case is major, minor and the expected result: 4.0 gives 0, 3.9 gives 2, 5.0 gives
        // -2 and 4.1 gives -1.
        int[][] cases = { {4, 0, 0}, {3, 9, 2}, {5, 0, -2}, {4, 1, -1} };
        for (int i = 0; i < cases.length; i++)
        {
            // Replaces both version rows, so each case starts from exactly one major and one minor
            // value.
            sql("DELETE FROM mgmt_ocm_upl_props WHERE name IN ('major_version', 'minor_version')",
                "INSERT INTO mgmt_ocm_upl_props (name, num_value) VALUES ('major_version', " + cases[i][0] + "),"
                + " ('minor_version', " + cases[i][1] + ")");
            assertEquals("version " + cases[i][0] + "." + cases[i][1], cases[i][2],
                         HarvesterMetadata.compareVersionVsRepository(s_conn));
        }
    }

    @Test
    public void harvesterMainWithoutConnection() throws Exception
    {
        try
        {
            // An empty argument map and a CommandManager built from nulls give no repository
            // connection, so harvesterMain throws with the message below.
            new GCHarvesterImpl().harvesterMain(new HashMap(), new CommandManager(null, null));
            fail();
        }
        catch (HarvesterException e)
        {
            assertEquals("Failed to get connection from repository", e.getMessage());
        }
    }
}
