/*
 * Collects and uploads through the CommandDispatcher in this JVM, against a ContentReceiver on a
 * free local port that writes what it receives under a temporary folder. Method names fix the
 * order: roundTripThenDiff runs first, and serverDownKeepsTheFiles then stops the receiver. Both
 * tests share one config home, whose collector.properties points at the receiver and whose
 * registration.properties gives the org id 4242 under which received files are kept.
 */
package oracle.sysman.ccr.collector.cmd;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.file.Files;

import oracle.sysman.ccr.collector.Homes;
import oracle.sysman.ccr.collector.util.Hostname;
import oracle.sysman.ccr.util.UplinkPath;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import receiver.ContentReceiver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * emCCR collect and upload through the dispatcher, against the content
 * receiver run in this JVM.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UploadCmdTest
{
    private static File s_configHome;
    private static File s_received;
    private static ContentReceiver s_receiver;

    @BeforeClass
    public static void setUp() throws Exception
    {
        s_configHome = Homes.useShipped();
        s_received = Files.createTempDirectory("received").toFile();
        // Port 0 lets the system pick a free port; getPort gives the one chosen for the endpoint.
        s_receiver = new ContentReceiver(0, s_received);
        Homes.write(new File(s_configHome, "config/collector.properties"),
                    "ccr.endpoint=http://127.0.0.1:" + s_receiver.getPort() + "\n");
        Homes.write(new File(s_configHome, "config/registration.properties"),
                    "ccr.customer_org_id=4242\nccr.registration_key=KEY1\nccr.registration_type=CSI\n");
    }

    /**
     * Queues the single command word and returns the dispatcher's exit code.
     */
    private static int run(String word) throws Exception
    {
        CommandDispatcher dispatcher = CommandDispatcher.getInstance();
        dispatcher.addCommand(new String[]{word});
        return dispatcher.processRequests();
    }

    private static File[] uploadFiles()
    {
        return uploadFiles(".xml");
    }

    private static File[] uploadFiles(final String suffix)
    {
        return new File(s_configHome, UplinkPath.STATE_UPLOAD_PATH).listFiles(new FilenameFilter()
        {
            public boolean accept(File dir, String name)
            {
                return name.endsWith(suffix);
            }
        });
    }

    @Test
    public void roundTripThenDiff() throws Exception
    {
        assertEquals(0, run("upload"));   // nothing collected yet

        assertEquals(0, run("collect"));
        File[] files = uploadFiles();
        assertTrue(files.length > 0);
        // The bytes are read before uploading, since a successful upload removes the files from
        // the upload state.
        byte[][] sent = new byte[files.length][];
        for (int i = 0; i < files.length; i++)
        {
            sent[i] = Files.readAllBytes(files[i].toPath());
        }

        assertEquals(0, run("upload"));
        assertEquals(0, uploadFiles().length);
        for (int i = 0; i < files.length; i++)
        {
            File kept = new File(s_received, "4242/" + Hostname.getHostname() + "/" + files[i].getName());
            assertArrayEquals(sent[i], Files.readAllBytes(kept.toPath()));
            String ser = files[i].getName().replace(".xml", ".ser");
            assertFalse(new File(s_configHome, UplinkPath.STATE_UPLOAD_PATH + "/" + ser).exists());
            // After upload the .ser state moves from the upload folder to previous, where the next
            // collection compares against it.
            assertTrue(new File(s_configHome, UplinkPath.STATE_PREVIOUS_PATH + "/" + ser).isFile());
        }

        // nothing changed: the next collection is a diff without the metric
        assertEquals(0, run("collect"));
        // The host collection's file; only one host target exists in this config home.
        File hostConfig = uploadFiles("-host_config.xml")[0];
        String diff = new String(Files.readAllBytes(hostConfig.toPath()), "UTF-8");
        assertTrue(diff, diff.contains("COLLECTOR_DIFF"));
        assertFalse(diff, diff.contains("<OS_NAME>"));
    }

    @Test
    public void serverDownKeepsTheFiles() throws Exception
    {
        // The receiver is stopped first, so upload cannot reach the endpoint.
        s_receiver.stop();
        try
        {
            assertEquals(0, run("collect"));
            // The upload must throw; reaching fail means it did not.
            run("upload");
            fail();
        }
        catch (UploadCommandException e)
        {
            assertTrue(e.getCause().getMessage(), e.getCause().getMessage().startsWith("Unable to reach the content receiver"));
        }
        // The failed upload leaves the collected files in the upload state for a later try.
        assertTrue(uploadFiles().length > 0);
    }
}
