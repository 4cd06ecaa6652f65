/*
 * Starts the collector's main class in a child JVM with the test's class path and the ORACLE_HOME
 * and CCR_CONFIG_HOME system properties, and collects its exit code, stdout and stderr. The tests
 * check exit code 3 and the messages when PERL5LIB is undefined or the licence has not been
 * accepted. The unknown-command test calls the dispatcher in this JVM instead. setUpHomes must set
 * s_configHome before emCCR builds a command line.
 */
package oracle.sysman.ccr.collector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.sysman.ccr.collector.cmd.CommandDispatcher;
import oracle.sysman.ccr.collector.cmd.CommandException;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The collector's start (emCCR), run in a JVM of its own as the
 * command line runs it, on the shipped home and a fresh config home.
 */
public class CollectorTest
{
    /**
     * Set once for the class and handed to every child JVM as CCR_CONFIG_HOME.
     */
    private static File s_configHome;

    @BeforeClass
    public static void setUpHomes() throws Exception
    {
        s_configHome = Homes.useShipped();
    }

    /** Runs emCCR; returns { exit code, stdout, stderr } */
    static String[] emCCR(String perl5lib, String... args) throws Exception
    {
        // Uses the java of the running JRE and the same class path, so the child loads the same
        // classes under test.
        List cmd = new ArrayList(Arrays.asList(new String[]{
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"),
            "-DORACLE_HOME=" + System.getProperty("ORACLE_HOME"),
            "-DCCR_CONFIG_HOME=" + s_configHome.getPath()}));
        // A null perl5lib leaves PERL5LIB undefined in the child, which is the case the first test
        // needs.
        if (perl5lib != null)
        {
            cmd.add("-DPERL5LIB=" + perl5lib);
        }
        cmd.add(Collector.class.getName());
        cmd.addAll(Arrays.asList(args));
        // Sending stderr to a file means only stdout is read here, so a full stderr pipe cannot
        // stall the child.
        File err = File.createTempFile("stderr", ".txt");
        Process p = new ProcessBuilder(cmd).redirectError(err).start();
        // Stdout is drained to its end before waitFor, so the child never blocks writing to a full
        // pipe.
        String out = read(p.getInputStream());
        int rc = p.waitFor();
        return new String[]{String.valueOf(rc), out,
                            new String(Files.readAllBytes(err.toPath()))};
    }

    private static String read(InputStream in) throws Exception
    {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0;)
        {
            buf.write(b, 0, n);
        }
        return buf.toString();
    }

    @Test
    public void startWithoutPerl5libShowsBannerAndFails() throws Exception
    {
        String[] r = emCCR(null, "status");
        assertEquals("3", r[0]);
        assertTrue(r[1].contains("Oracle Configuration Manager"));
        assertTrue(r[2].contains("PERL5LIB is not defined: the command \"status\""));

        // With only -silent, stdout stays empty and stderr names "collect", the command run when
        // none is given.
        r = emCCR(null, "-silent");
        assertEquals("3", r[0]);
        assertEquals("", r[1]);
        assertTrue(r[2].contains("the command \"collect\""));
    }

    @Test
    public void licenceAgreementMustBeSigned() throws Exception
    {
        // Once PERL5LIB is set, the run stops at the licence check instead, still with exit code
        // 3, and -silent is not refused as a command.
        String[] r = emCCR("/usr/lib/perl5", "-silent", "status");
        assertEquals("3", r[0]);
        assertTrue(r[2].contains("The License Agreement has not been accepted."));
        assertFalse(r[2].contains("Unknown command"));
    }

    @Test
    public void unknownCommandIsRefused() throws Exception
    {
        try
        {
            // addCommand itself throws for a name it does not know, before anything is processed.
            CommandDispatcher.getInstance().addCommand(new String[]{"no_such_command"});
            fail();
        }
        catch (CommandException e)
        {
            assertEquals("Unknown command: no_such_command", e.getMessage());
        }
    }
}
