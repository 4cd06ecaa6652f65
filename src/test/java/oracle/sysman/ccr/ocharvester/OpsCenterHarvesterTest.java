/*
 * Runs the harvester end to end against a local EnterpriseController, which serves the systems of
 * a properties file over JMX, and a ContentReceiver, which takes uploads. setUp starts both
 * servers and writes collector.properties so that the JMX URL and the upload endpoint point at
 * them. writeSettings rewrites that file with extra lines and reloads the configuration. The tests
 * that change it call writeSettings with an empty string at the end to restore the base settings.
 * The harvest test keeps the production order: connect, retrieve the systems, build the software
 * inventory from them, harvest, then read each system's host configuration file back from the
 * upload state directory.
 */
package oracle.sysman.ccr.ocharvester;

import com.sun.hss.domain.types.*;
import com.sun.hss.type.os.OperatingSystem;
import com.sun.hss.type.server.Server;

import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;

import javax.management.MBeanServerConnection;

import oracle.sysman.ccr.collector.Homes;
import oracle.sysman.ccr.collector.collectionMgr.CollectionResult;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
import oracle.sysman.ccr.collector.targets.TargetManager;
import oracle.sysman.ccr.collector.targets.metadata.Metric;
import oracle.sysman.ccr.collector.util.UplinkSystemConfig;

import opscenter.EnterpriseController;

import receiver.ContentReceiver;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The harvest of the systems of the stand-in Ops Center (the shipped data
 * file) into upload files, the rules of its metrics and the check whether
 * OCM must be reconfigured.
 */
public class OpsCenterHarvesterTest
{
    private static File s_configHome;
    /**
     * Shared with the EnterpriseController, which is built on this same object; a test may add a
     * key for its own run and must remove it afterwards.
     */
    private static Properties s_data = new Properties();
    private static EnterpriseController s_ec;
    private static ContentReceiver s_receiver;

    @BeforeClass
    public static void setUp() throws Exception
    {
        s_configHome = Homes.useShipped();
        s_data.load(new FileInputStream("stubs/opscenter-systems.properties"));
        // Port 0 lets the system pick a free port; the socket is closed at once so the controller
        // can bind that port itself.
        ServerSocket ss = new ServerSocket(0);
        int port = ss.getLocalPort();
        ss.close();
        s_ec = new EnterpriseController(port, s_data);
        // Port 0 here too; the receiver's actual port is read back through getPort when the
        // settings are written.
        s_receiver = new ContentReceiver(0, Files.createTempDirectory("received").toFile());
        // Must come after both servers exist, since the settings embed the controller's address
        // and the receiver's port.
        writeSettings("");
    }

    @AfterClass
    public static void tearDown() throws Exception
    {
        s_ec.stop();
        s_receiver.stop();
    }

    /**
     * Writes the JMX URL and endpoint first, then the extra lines in more; the reload makes the
     * configuration pick up the rewritten file.
     */
    private static void writeSettings(String more) throws Exception
    {
        Homes.write(new File(s_configHome, "config/collector.properties"), "ccr.opscenter.jmx_url=" + s_ec.getAddress()
                    + "\nccr.endpoint=http://127.0.0.1:" + s_receiver.getPort() + "\n" + more);
        UplinkSystemConfig.reload();
    }

    private static String upload(OCSystem sys) throws Exception
    {
        // Each system's upload is named by the GUID of its host target, so OCM.hostTarget must
        // give the same GUID here as during the harvest.
        File f = new File(s_configHome, "state/upload/" + OCM.hostTarget(sys).getGUID() + "-ll_host_config.xml");
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    @Test
    public void harvestWritesOneCollectionPerSystem() throws Exception
    {
        MBeanServerConnection mbsc = new OpsCenterServer().connect();
        Map<String, OCSystem> systems = OpsCenterManagedInventory.retrieveAssets(mbsc);
        // The software inventory is built from the systems just retrieved, so retrieveAssets must
        // run first.
        SoftwareInventory sw = OpsCenterManagedSWInventory.process_software_inventory(mbsc, systems);
        OCM.harvestSystems(OCM.OCMinit(), systems, sw);

        // Keys of the map are the server ids of the data file, not host names: srv-t4-01 uploads
        // with HOSTNAME t4-01.
        String t4 = upload(systems.get("srv-t4-01"));
        String[] expected = { "<HOSTNAME>t4-01</HOSTNAME>", "<MEMORY_SIZE_IN_MB>16384</MEMORY_SIZE_IN_MB>",
            "<LOCAL_DISK_SPACE_IN_GB>279</LOCAL_DISK_SPACE_IN_GB>", "<CPU_COUNT>8</CPU_COUNT>",
            "<FAN_COUNT>3</FAN_COUNT>", "<HOST_ID>8624a3f1</HOST_ID>", "<LOGICAL_CPU_COUNT>64</LOGICAL_CPU_COUNT>",
            "<NUM_CORES>8</NUM_CORES>", "<NAME>FM2</NAME>\n    <MANUFACTURER/>\n    <TYPE>COOLING-FAN</TYPE>",
            "<NAME>HDD0</NAME>", "<TARGET_VERSION>5.11</TARGET_VERSION>",
            "<NAME>SUNWcsu</NAME>\n    <INSTALLED_LOCATION>/</INSTALLED_LOCATION>\n    <VERSION>11.11,REV=2011.10.14</VERSION>",
            "<VERSION>0.5.11-0.175.0.0.0.2.1</VERSION>" };
        // Each fragment is also the failure message, so a failing run names the missing element.
        for (int i = 0; i < expected.length; i++)
            assertTrue(expected[i], t4.contains(expected[i]));

        String x86 = upload(systems.get("srv-x4170-02"));
        assertTrue(x86, x86.contains("<HOSTNAME>x4170-02-sp</HOSTNAME>")
                   && x86.contains("<MACHINE_ARCHITECTURE>x86_64</MACHINE_ARCHITECTURE>")
                   && x86.contains("<LOGICAL_CPU_COUNT>24</LOGICAL_CPU_COUNT>"));
        // The x86 system's file must carry neither the registered-software metric nor the
        // target-versions metric.
        assertFalse(x86.contains("ECM_OS_REGISTERED_SW") || x86.contains("ECM_TARGET_VERSIONS"));
    }

    @Test
    public void softwareInventoryKeepsEachVersionAndLeavesOutAPackageOfNoType() throws Exception
    {
        // Packages that differ only in version are not equal, which keeps each version as its own
        // entry.
        assertFalse(new OSPackage("kernel", OSPackage.PackageType.RPM, "2.6.32-1", null).equals(
                    new OSPackage("kernel", OSPackage.PackageType.RPM, "2.6.32-2", null)));

        // Adds a package with a name but no type key to server 1; t4-01 must still count 2
        // packages, so the typeless one is left out.
        s_data.setProperty("server.1.os.package.3.name", "SUNWzlib");
        try
        {
            MBeanServerConnection mbsc = new OpsCenterServer().connect();
            SoftwareInventory sw = OpsCenterManagedSWInventory.process_software_inventory(mbsc,
                OpsCenterManagedInventory.retrieveAssets(mbsc));
            assertEquals(2, sw.findhost("t4-01").getPackageCount());
        }
        finally
        {
            // Removed in finally because s_data is shared, so later tests read the data file
            // unchanged.
            s_data.remove("server.1.os.package.3.name");
        }
    }

    private static OperatingSystem os(String description)
    {
        // Only the description varies between callers; the host name, OS name and architecture are
        // fixed and every other field is null.
        return new OperatingSystem("h", description, "solaris", "sparc", null, null, null, null, null,
                                   null, null, null);
    }

    @Test
    public void versionOfTheOperatingSystem()
    {
        // The base is the release number and the update is the date-like token after it, giving 10
        // and 8/11; for Linux release 5.8 the dot splits base 5 from update 8.
        String[] s10 = OpsCenterHarvesterUtil.os_base_and_update(os("Oracle Solaris 10 8/11 s10s_u10wos_17b SPARC"));
        assertArrayEquals(new String[]{ "10", "8/11" }, s10);
        assertArrayEquals(new String[]{ "11", "11/11" }, OpsCenterHarvesterUtil.os_base_and_update(os("Solaris 11 11/11")));
        assertArrayEquals(new String[]{ "5", "8" },
            OpsCenterHarvesterUtil.os_base_and_update(os("Red Hat Enterprise Linux Server release 5.8 (Tikanga)")));
        // With no update token both parts come back null, not just the update.
        assertArrayEquals(new String[]{ null, null }, OpsCenterHarvesterUtil.os_base_and_update(os("Solaris 11")));
    }

    @Test
    public void cpusWithoutCoreCountsBecomeOneCpu() throws Exception
    {
        // Core and thread fields are null, the clock is 1200 and the architecture is sparcv9; the
        // same object is added twice to make two CPUs.
        CpuInfo c = new CpuInfo("P0", null, null, null, "sparcv9", 1200, "", null, 4);
        Server s = new Server("s", "s", null, null, null, null, null, null, null, null, null,
                              new CpuInfoSet(new CpuInfo[]{ c, c }), null, null, null, null, null, null);
        OCSystem sys = new OCSystem(s, null);
        // Column names and their order come from the ECM_HW_CPU metadata of the host target type,
        // which is why the check below walks the columns by index.
        Metric m = TargetManager.getInstance().getTargetMetadata("host").getMetric("ECM_HW_CPU", OCM.hostTarget(sys));
        CollectionResult cr = new Metric_ECM_HW_CPU().fetch(s, null, null, m, null);

        // Both CPUs fold into a single row rather than one row per CPU.
        assertEquals(1, cr.getCollectionResult().getValueRows().size());
        ValueRow row = (ValueRow)cr.getCollectionResult().getValueRows().get(0);
        // vendor from the architecture, model unknown, one core with the CPUs as its threads
        String[] values = { "Oracle Corporation", "1200", "unknown", "2", "1", "1", "1" };
        for (int i = 0; i < values.length; i++)
            assertEquals(m.getColumnName(i), values[i], row.getValue(i));
    }

    @Test
    public void endpointIsReadAgainAfterReload() throws Exception
    {
        // Read once before the change, so the assertion shows that a value read earlier is
        // replaced after the reload.
        UplinkSystemConfig.getOCMServiceEndPoint();
        writeSettings("ccr.endpoint=http://127.0.0.1:1/\n");
        assertEquals("http://127.0.0.1:1/", UplinkSystemConfig.getOCMServiceEndPoint().getEndPointString());
        // Restores the base endpoint for the other tests.
        writeSettings("");
    }

    @Test
    public void unregisteredOCMIsConfiguredWithTheMOSAccountOfOpsCenter() throws Exception
    {
        MBeanServerConnection mbsc = new OpsCenterServer().connect();
        // the receiver answers without a proxy: OCM's proxy is dropped
        writeSettings("http.proxyHost=proxy.example.com\nhttp.proxyPort=3128\n");
        // With no registration_mode in the settings, OCM counts as unregistered and is filled in
        // from the account the controller reports.
        OCConfigureCCR.configureOCM(mbsc);
        Properties p = new Properties();
        // Read from the file itself, since configureOCM writes its changes there.
        p.load(new FileInputStream(new File(s_configHome, "config/collector.properties")));
        assertEquals("email", p.getProperty("ccr.registration_mode"));
        assertEquals("admin@example.com", p.getProperty("ccr.metalink_email.address"));
        assertNull(p.getProperty("http.proxyHost"));

        // registered, and Ops Center has no proxy: left as it is
        writeSettings("ccr.registration_mode=csi\nccr.metalink_email.address=a@example.com\n");
        OCConfigureCCR.configureOCM(mbsc);
        // Loads into the same Properties, so keys missing from the new file would keep their
        // earlier values; the assertion uses only a key that the file sets.
        p.load(new FileInputStream(new File(s_configHome, "config/collector.properties")));
        assertEquals("a@example.com", p.getProperty("ccr.metalink_email.address"));
        writeSettings("");
    }
}
