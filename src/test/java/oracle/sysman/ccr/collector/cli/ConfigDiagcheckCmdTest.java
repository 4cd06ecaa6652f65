/*
 * Runs the diagchecks commands of ConfigDiagcheckCmd in this JVM on the shipped home, with
 * System.out captured and System.in fed from a fixed string. The listing and query mode ("true")
 * and the storing mode ("false") are checked against the instance property HostPassword of this
 * machine's host target, and a second run in its own class loader proves the value was stored on
 * disk. The stdin set once for the class is read only by the single storing run.
 */
package oracle.sysman.ccr.collector.cli;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;

import oracle.sysman.ccr.collector.FreshRun;
import oracle.sysman.ccr.collector.Homes;
import oracle.sysman.ccr.collector.diagcheck.DiagcheckException;
import oracle.sysman.ccr.collector.targets.TargetManager;
import oracle.sysman.ccr.collector.util.Hostname;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * diagchecks on the shipped home (the host checks need the instance
 * property HostPassword) and this machine's host target.
 */
public class ConfigDiagcheckCmdTest
{
    /**
     * Name of this machine's host target, found by discovery in setUpHomes.
     */
    private static String s_host;

    @BeforeClass
    public static void setUpHomes() throws Exception
    {
        Homes.useShipped();
        // Discovery has to run before any command, since the commands look up the host target by
        // name and type.
        TargetManager.getInstance().discover();
        s_host = Hostname.getHostname();
        // what the user types: a mismatched confirmation, then the value twice
        System.setIn(new ByteArrayInputStream("s3cret\nother\ns3cret\ns3cret\n".getBytes()));
    }

    /** Runs the command as Cli does; returns what it printed */
    static String run(CollectorCliCmd cmd, String... args) throws Exception
    {
        // System.out is swapped for a buffer and restored in finally, so a command that throws
        // still leaves the real stdout in place for the next test.
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try
        {
            cmd.executeCommand(args);
        }
        finally
        {
            System.setOut(out);
        }
        return buf.toString();
    }

    @Test
    public void listsStoresAndFindsInstanceProperty() throws Exception
    {
        // With "true" the command only lists: the host's unset property appears as "[host, name]:
        // HostPassword".
        String listed = run(new ConfigDiagcheckCmd(), "diagchecks", "true", "host", s_host);
        assertTrue(listed, listed.contains("[host, " + s_host + "]: HostPassword\n"));
        assertTrue(run(new ConfigDiagcheckCmd(), "diagchecks", "true", "host", s_host, "HostPassword")
            .contains("The property is not configured."));

        // The storing run reads the stdin set up for the class: "s3cret" and "other" do not match,
        // so it asks again and "s3cret" twice is accepted and saved.
        String stored = run(new ConfigDiagcheckCmd(), "diagchecks", "false", "host", s_host, "HostPassword");
        assertTrue(stored, stored.contains("The values do not match."));
        assertTrue(stored, stored.contains("Saving the properties."));

        // a second run of the collector finds the value in the wallet
        HashMap props = (HashMap) FreshRun.call(
            "oracle.sysman.ccr.collector.diagcheck.ConfigDiagcheckProps", "getPropertiesForTarget",
            new Class[]{String.class, String.class}, new Object[]{"host", s_host});
        // The value read back by the new class loader equals what was typed, so it came from disk
        // and not from static state of this run.
        assertEquals("s3cret", props.get("HostPassword"));

        // Once stored, HostPassword drops out of the list of unset properties and the query
        // reports it as configured.
        assertFalse(run(new ConfigDiagcheckCmd(), "diagchecks", "true", "host", s_host).contains("HostPassword"));
        assertTrue(run(new ConfigDiagcheckCmd(), "diagchecks", "true", "host", s_host, "HostPassword")
            .contains("The property is configured."));
    }

    @Test
    public void unknownTargetIsRefused() throws Exception
    {
        try
        {
            run(new ConfigDiagcheckCmd(), "diagchecks", "false", "host", "nosuchhost", "HostPassword");
            fail();
        }
        catch (DiagcheckException e)
        {
            // A target that is not known is refused with a DiagcheckException before any prompt,
            // so the stdin stays unread.
            assertEquals("No target [host, nosuchhost]", e.getMessage());
        }
    }
}
