/*
 * Copies the shipped home to a temporary folder, adds a host_fail metric whose perl script dies,
 * and adds it to the host collection. It then points ORACLE_HOME and CCR_CONFIG_HOME at the copy
 * and at a new config home. The test collects through CollectCmdTest.collect and checks that the
 * failure is logged while the other metrics of the collection are still written.
 */
package oracle.sysman.ccr.collector.cmd;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.targets.TargetManager;
import oracle.sysman.ccr.collector.util.Hostname;
import oracle.sysman.ccr.util.UplinkPath;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * emCCR collect on a copy of the shipped home whose host collection holds
 * a second metric, host_fail, whose script fails.
 */
public class CollectFailingMetricTest
{
    private static File s_configHome;

    @BeforeClass
    public static void setUpHomes() throws Exception
    {
        final Path shipped = new File("ccr").toPath();
        final Path home = Files.createTempDirectory("ccrhome");
        // Files.walk yields each folder before what lies in it, so each folder is copied before
        // its files need it.
        for (Iterator it = Files.walk(shipped).iterator(); it.hasNext();)
        {
            Path p = (Path)it.next();
            // The walk's first path is the shipped root itself, which maps to the existing
            // temporary folder; REPLACE_EXISTING lets that copy pass.
            Files.copy(p, home.resolve(shipped.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
        }
        // The script dies with the message "no data", which the log must show.
        Files.write(home.resolve("scripts/default/host_fail.pl"), "die \"no data\\n\";\n".getBytes());
        // The new metric goes in just before the closing tag of the host metadata.
        replace(home.resolve("metadata/host.xml"), "</TargetMetadata>",
                "<Metric NAME=\"host_fail\"><TableDescriptor TABLE_NAME=\"host_fail\">"
                + "<ColumnDescriptor NAME=\"value\" TYPE=\"STRING\"/></TableDescriptor>"
                + "<QueryDescriptor FETCHLET_ID=\"OSLineToken\" AGENT_MODE=\"OCM\">"
                + "<Property NAME=\"scriptsDir\" SCOPE=\"SYSTEMGLOBAL\">scriptsDir</Property>"
                + "<Property NAME=\"command\">perl</Property>"
                + "<Property NAME=\"script\">%scriptsDir%/host_fail.pl</Property>"
                + "</QueryDescriptor></Metric></TargetMetadata>");
        // Adds the metric to the host collection, so collect runs it with the others.
        replace(home.resolve("default_collection/default/host.xml"), "</CollectionItem>",
                "<MetricColl NAME=\"host_fail\"/></CollectionItem>");

        s_configHome = Files.createTempDirectory("ccrconfig").toFile();
        System.setProperty("ORACLE_HOME", home.toString());
        System.setProperty("CCR_CONFIG_HOME", s_configHome.getPath());
    }

    private static void replace(Path file, String from, String to) throws Exception
    {
        // String.replace changes every occurrence, so the closing tag is assumed to appear once in
        // each file.
        String text = new String(Files.readAllBytes(file), "UTF-8");
        Files.write(file, text.replace(from, to).getBytes("UTF-8"));
    }

    @Test
    public void failingMetricIsLoggedAndTheOthersWritten() throws Exception
    {
        // Logging is set up before collecting, so the error lands in log/collector.log under the
        // config home.
        Collector.configLogging();
        assertEquals(0, CollectCmdTest.collect(new String[]{"collect"}));

        String guid = TargetManager.getInstance().getTargetByNameType(Hostname.getHostname(), "host").getGUID();
        String xml = CollectCmdTest.read(new File(s_configHome, UplinkPath.STATE_UPLOAD_PATH + "/" + guid + "-host_config.xml"));
        // The host_os metric is still written, while the failed metric leaves no table of its own.
        assertTrue(xml, xml.contains("TABLE=\"HOST_OS\""));
        assertTrue(xml, xml.contains("<OS_NAME>"));
        assertFalse(xml, xml.contains("HOST_FAIL"));
        String log = CollectCmdTest.read(new File(s_configHome, "log/collector.log"));
        assertTrue(log, log.contains("Error in processing host_fail metric collection for " + Hostname.getHostname()));
        assertTrue(log, log.contains("no data"));
    }
}
