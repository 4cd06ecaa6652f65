/*
 * Runs Cli in a separate JVM on the shipped home and a new temporary config home, and checks its
 * exit code, stdout, stderr and the customTargets.xml it writes. Each test that uses cli sets
 * m_configHome before its first call, since every child JVM gets that folder as CCR_CONFIG_HOME.
 * The disable and enable test depends on its order: the target disabled by one run is what later
 * runs list and enable. The test that calls DisableTargetCmd directly runs in this JVM on
 * Homes.useShipped instead.
 */
package oracle.sysman.ccr.collector.cli;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import oracle.sysman.ccr.collector.Homes;
import oracle.sysman.ccr.collector.softwareMgr.SoftwareMgrTest;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.TargetManager;
import oracle.sysman.ccr.collector.util.Hostname;

import org.junit.Test;

import receiver.ContentReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Cli main run in a JVM of its own, as the command line runs it, on the
 * shipped home and a fresh config home.
 */
public class CliTest
{
    /**
     * Config home given to every child JVM that cli starts; a test must set it before calling cli,
     * or the child gets "null" as its config home.
     */
    private File m_configHome;

    /** Runs Cli with the given stdin; returns { exit code, stdout, stderr } */
    private String[] cli(String stdin, String... args) throws Exception
    {
        // Uses the java binary and class path of this JVM, so the child runs the same classes;
        // ORACLE_HOME and CCR_CONFIG_HOME are passed as system properties, and the command words
        // follow the class name.
        List cmd = new ArrayList(Arrays.asList(new String[]{
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"),
            "-DORACLE_HOME=" + new File("ccr").getAbsolutePath(),
            "-DCCR_CONFIG_HOME=" + m_configHome, Cli.class.getName()}));
        cmd.addAll(Arrays.asList(args));
        File out = File.createTempFile("stdout", ".txt");
        File err = File.createTempFile("stderr", ".txt");
        // Output goes to temporary files, so the child never blocks on a full pipe while this side
        // only writes stdin and waits.
        Process p = new ProcessBuilder(cmd).redirectOutput(out).redirectError(err).start();
        OutputStream in = p.getOutputStream();
        // The input is written in full and the stream closed before waiting, so any prompt beyond
        // the given answers reads end of input instead of hanging.
        in.write(stdin.getBytes());
        in.close();
        int rc = p.waitFor();
        // Result layout: index 0 is the exit code as text, 1 is stdout, 2 is stderr.
        return new String[]{String.valueOf(rc), new String(Files.readAllBytes(out.toPath())),
                            new String(Files.readAllBytes(err.toPath()))};
    }

    private String customTargets() throws Exception
    {
        return new String(Files.readAllBytes(new File(m_configHome, "config/customTargets.xml").toPath()));
    }

    @Test
    public void usageAndInvalidCommand() throws Exception
    {
        m_configHome = Files.createTempDirectory("ccrconfig").toFile();
        // With no command word, Cli prints usage to stderr and exits with 1.
        String[] r = cli("");
        assertEquals("1", r[0]);
        assertTrue(r[2], r[2].startsWith("Usage: Cli <command>"));

        r = cli("", "no_such_command");
        assertEquals("1", r[0]);
        assertTrue(r[2], r[2].contains("Invalid command: no_such_command"));
    }

    @Test
    public void disableThenEnableTarget() throws Exception
    {
        m_configHome = Files.createTempDirectory("ccrconfig").toFile();
        String host = Hostname.getHostname();
        String[] r = cli("", "disable_target", "nosuch:host");
        assertEquals("1", r[0]);
        assertTrue(r[2], r[2].contains("No such target."));

        // The host target is named as name:type; the disable is kept in the config home's
        // customTargets.xml, which later runs read.
        r = cli("", "disable_target", host + ":host");
        assertEquals(r[2], "0", r[0]);
        assertTrue(r[1].contains("DISABLE_TARGET completed successfully."));
        assertTrue(customTargets().contains("NAME=\"" + host + "\" TYPE=\"host\" DISABLED=\"true\""));

        // an empty answer aborts
        r = cli("\n", "enable_target");
        assertEquals("0", r[0]);
        assertTrue(r[1], r[1].contains("0          Host\t" + host));
        assertTrue(customTargets().contains("DISABLED=\"true\""));

        // Answers traced: "x" is not a number and prints "Invalid input", "3" prints "No target
        // has the number 3." because the only listed target is number 0, and "0" enables the host.
        r = cli("x\n3\n0\n", "enable_target");
        assertEquals("0", r[0]);
        assertTrue(r[1], r[1].contains("Invalid input") && r[1].contains("No target has the number 3.")
                         && r[1].contains("ENABLE_TARGET completed successfully."));
        assertTrue(customTargets().contains("DISABLED=\"false\""));

        // Once the host is enabled no disabled target is left, so the command has nothing to list.
        r = cli("", "enable_target");
        assertTrue(r[1], r[1].contains("There are no targets for enable_target."));
    }

    @Test
    public void targetDeletedFromCustomTargetsLeavesThem() throws Exception
    {
        // Runs in this JVM, so the homes are set as system properties here rather than passed to a
        // child.
        Homes.useShipped();
        DisableTargetCmd cmd = new DisableTargetCmd();
        Target target = (Target) TargetManager.getInstance().getTargets(true).get(0);
        HashMap customTargets = new HashMap();
        // Adding and then deleting the same target must leave the map empty, with no empty
        // per-type entry left behind.
        cmd.addReplaceTarget(customTargets, target);
        cmd.delTargetFrmHash(customTargets, target);
        assertTrue(customTargets.toString(), customTargets.isEmpty());
    }

    @Test
    public void canUploadWithPendingMandatoryUpdate() throws Exception
    {
        m_configHome = Files.createTempDirectory("ccrconfig").toFile();
        File received = Files.createTempDirectory("received").toFile();
        ContentReceiver receiver = new ContentReceiver(0, received);
        try
        {
            // A component jar served by the receiver; its last argument is taken here to mark the
            // update as mandatory.
            SoftwareMgrTest.componentJar(new File(received, ContentReceiver.COMPONENTS + "/core.jar"),
                                         "core", "OCM-CORE", "10.3.9.0.0", "true");
            new File(m_configHome, "config").mkdirs();
            Files.write(new File(m_configHome, "config/collector.properties").toPath(),
                        ("ccr.endpoint=http://127.0.0.1:" + receiver.getPort() + "\n").getBytes());
            Files.write(new File(m_configHome, "config/registration.properties").toPath(),
                        "ccr.customer_org_id=4242\nccr.registration_key=KEY1\nccr.registration_type=CSI\n".getBytes());

            assertEquals("0", cli("", "AUTOMATIC_UPDATE", "off")[0]);
            String[] r = cli("", "CAN_UPLOAD");
            // With automatic update off and a mandatory update pending, CAN_UPLOAD exits with code
            // 55 and explains why on stderr.
            assertEquals(r[2], "55", r[0]);
            assertTrue(r[2], r[2].contains("Mandatory updates of the collector are pending"));

            assertEquals("0", cli("", "AUTOMATIC_UPDATE", "on")[0]);
            r = cli("", "CAN_UPLOAD");
            assertEquals(r[2], "0", r[0]);
            // With automatic update on, the pending update no longer blocks: nothing is printed
            // apart from blank space on stderr.
            assertEquals("", r[1] + r[2].trim());
        }
        finally
        {
            receiver.stop();
        }
    }
}
