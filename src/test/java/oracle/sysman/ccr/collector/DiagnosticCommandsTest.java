/*
 * Before each test, the diagnostic state folder is emptied and UploadState records two upload
 * requests: SR_A started with 250 of 1000 done, and SR_B completed with 500 of 500. run puts every
 * argument after the command into Collector's static qualifier map, captures what the dispatcher
 * prints and requires exit code 0. fails turns the CCRException thrown into "exit code message".
 * The tests cover the table and single-request forms of status, checks on the qualifier and the SR
 * number, clearing completed, single and forced requests, and the handling of a state file that
 * breaks its DTD.
 */
package oracle.sysman.ccr.collector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import oracle.sysman.ccr.collector.cmd.CommandDispatcher;
import oracle.sysman.ccr.collector.cmd.CommandQualifier;
import oracle.sysman.ccr.collector.cmd.DiagnosticCmd;
import oracle.sysman.ccr.collector.diagnosticUpload.UploadState;
import oracle.sysman.ccr.common.exception.CCRException;
import oracle.sysman.ccr.util.UplinkPath;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * emCCR status -diagnostic and clear -diagnostic, run through the
 * dispatcher on a config home holding two upload requests.
 */
public class DiagnosticCommandsTest
{
    private static File s_stateDir;

    /**
     * The two SR numbers have different formats, and status accepts both of them.
     */
    private static final String SR_A = "3-1111111";
    private static final String SR_B = "1234567.999";

    @BeforeClass
    public static void setUpHomes() throws Exception
    {
        File configHome = Homes.useShipped();
        s_stateDir = new File(configHome, UplinkPath.STATE_DIAGNOSTIC_PATH);
    }

    @Before
    public void makeRequests() throws Exception
    {
        // Each test starts with only the two requests made here, whatever the last test cleared or
        // broke.
        delete(s_stateDir);
        new UploadState(SR_A, "a.zip", 1000, "d1").update("STARTED", 250);
        new UploadState(SR_B, "b.zip", 500, "d2").update("COMPLETED", 500);
    }

    /**
     * Children are removed before their folder because File.delete fails on a non-empty directory.
     * listFiles gives null for a plain file or a missing path, which ends the recursion.
     */
    private static void delete(File f)
    {
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++)
        {
            delete(children[i]);
        }
        f.delete();
    }

    /** Runs one command with its qualifiers; returns what it printed */
    private static String run(String... args) throws CCRException
    {
        // The map is static, so clearing it keeps the qualifiers of an earlier command out of this
        // one.
        Collector.s_hashQualifiers.clear();
        // args[0] is the command. Each later argument, such as -diagnostic=SR=...,FILE=..., is
        // parsed by CommandQualifier and stored under its name.
        for (int i = 1; i < args.length; i++)
        {
            CommandQualifier q = new CommandQualifier(args[i]);
            Collector.s_hashQualifiers.put(q.getQualifierName(), q);
        }
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // With autoflush on, everything printed is already in buf when it is read.
        System.setOut(new PrintStream(buf, true));
        try
        {
            CommandDispatcher dispatcher = CommandDispatcher.getInstance();
            dispatcher.addCommand(new String[]{args[0]});
            assertEquals(0, dispatcher.processRequests());
        }
        finally
        {
            // Restored in finally, so a failing command does not leave System.out captured for the
            // tests that follow.
            System.setOut(out);
        }
        return buf.toString();
    }

    /** Runs a command that must fail; returns its exit code and message */
    private static String fails(String... args)
    {
        try
        {
            run(args);
        }
        catch (CCRException e)
        {
            // The exit code the command would end with, as DiagnosticCmd derives it from the
            // exception. A run that returns normally reaches fail instead.
            return DiagnosticCmd.getDiagExitCode(e) + " " + e.getMessage();
        }
        fail();
        return null;
    }

    private static File stateFile(String sr, String pkg)
    {
        // The path comes from UploadState, so it follows whatever layout UploadState writes.
        return new File(UploadState.getStateFilePath(sr, pkg));
    }

    @Test
    public void statusPrintsTableOrOneRequest() throws Exception
    {
        String out = run("status", "-diagnostic");
        assertTrue(out, out.matches("(?s).*SR Number +Package +Start Time.*"));
        // The requests are made just before this run, so SR_B's elapsed time is expected under ten
        // seconds.
        assertTrue(out, out.matches("(?s).*" + SR_B + " +b\\.zip .* 0 +COMPLETED +00:00:0\\d.*"));
        // SR_A is at 250 of 1000, which shows as 25% DONE.
        assertTrue(out, out.matches("(?s).*" + SR_A + " +a\\.zip .* 0 +25% DONE .*"));

        out = run("status", "-diagnostic=SR=" + SR_A + ",FILE=a.zip");
        assertTrue(out, out.contains("SR Number: " + SR_A));
        assertTrue(out, out.contains("Package Name: a.zip"));
        assertTrue(out, out.contains("Status: 25% DONE"));
        assertTrue(out, out.contains("Total Restarts: 0"));
    }

    @Test
    public void statusNeedsDiagnosticQualifierAndValidSR() throws Exception
    {
        assertEquals(DiagnosticCmd.ERR_INVALID_QUALIFIER
                     + " The command needs the qualifier -diagnostic[=SR=<service request>,FILE=<package>].",
                     fails("status"));
        // An underscore in place of the dash makes the SR invalid. The message repeats the SR and
        // FILE in brackets.
        String r = fails("status", "-diagnostic=SR=3_1111111,FILE=a.zip");
        assertTrue(r, r.startsWith(DiagnosticCmd.ERR_SR_FORMAT + " [SR: 3_1111111, FILE: a.zip] - The service request number 3_1111111 is not valid"));
    }

    @Test
    public void clearRemovesCompletedOrOneRequest() throws Exception
    {
        String out = run("clear", "-diagnostic", "-completed");
        assertTrue(out, out.contains("Command completed successfully."));
        // -completed removes the whole folder of the completed SR_B, and the file of the started
        // SR_A stays.
        assertFalse(new File(s_stateDir, SR_B).exists());
        assertTrue(stateFile(SR_A, "a.zip").exists());

        run("clear", "-diagnostic=SR=" + SR_A + ",FILE=a.zip");
        assertFalse(new File(s_stateDir, SR_A).exists());

        // Clearing a request that is already gone reports ERR_NO_SUCH_REQ.
        assertEquals(DiagnosticCmd.ERR_NO_SUCH_REQ + " [SR: " + SR_A + ", FILE: a.zip] - No such upload request.",
                     fails("clear", "-diagnostic=SR=" + SR_A + ",FILE=a.zip"));
        // With both requests gone, a plain clear finds nothing to remove.
        out = run("clear", "-diagnostic");
        assertTrue(out, out.contains("No upload requests found."));
    }

    @Test
    public void stateFileAgainstItsDTD() throws Exception
    {
        // well-formed, but the DTD wants a Restart element
        File f = stateFile(SR_A, "a.zip");
        String xml = new String(Files.readAllBytes(f.toPath()));
        assertTrue(xml.contains("<Restart COUNT=\"0\"/>"));
        // Dropping the element keeps the XML well formed, so only the DTD check fails.
        Files.write(f.toPath(), xml.replace("<Restart COUNT=\"0\"/>", "").getBytes());

        String out = run("status", "-diagnostic");
        // The table marks the broken request as Invalid state and still lists it, and run still
        // ends with code 0.
        assertTrue(out, out.matches("(?s).*" + SR_A + " +a\\.zip +Invalid state.*"));
        assertEquals(DiagnosticCmd.ERR_INVALID_STATE + " [SR: " + SR_A + ", FILE: a.zip] - The state of the upload request is not valid.",
                     fails("status", "-diagnostic=SR=" + SR_A + ",FILE=a.zip"));

        // clear leaves an invalid request unless forced
        run("clear", "-diagnostic");
        assertTrue(f.exists());
        // The plain clear still removes SR_B's file.
        assertFalse(stateFile(SR_B, "b.zip").exists());
        run("clear", "-diagnostic", "-force");
        assertFalse(f.exists());
    }
}
