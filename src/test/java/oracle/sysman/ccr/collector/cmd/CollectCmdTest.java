package oracle.sysman.ccr.collector.cmd;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Scanner;

import oracle.sysman.ccr.collector.Homes;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.TargetManager;
import oracle.sysman.ccr.collector.util.Hostname;
import oracle.sysman.ccr.util.UplinkPath;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * emCCR collect through the dispatcher, on the shipped home and a fresh
 * config home.
 */
public class CollectCmdTest
{
    private static File s_configHome;

    @BeforeClass
    public static void setUpHomes() throws Exception
    {
        s_configHome = Homes.useShipped();
    }

    static int collect(String[] words) throws Exception
    {
        CommandDispatcher dispatcher = CommandDispatcher.getInstance();
        dispatcher.addCommand(words);
        return dispatcher.processRequests();
    }

    static String read(File f) throws Exception
    {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    private static String uname(String option) throws Exception
    {
        Process p = new ProcessBuilder("uname", option).start();
        String out = new Scanner(p.getInputStream()).useDelimiter("\\A").next().trim();
        p.waitFor();
        return out;
    }

    @Test
    public void collectWritesUploadStateReviewAndTargetMap() throws Exception
    {
        new File(s_configHome, "config/customTargets.xml").delete();
        assertEquals(0, collect(new String[]{"collect"}));

        Target host = TargetManager.getInstance().getTargetByNameType(Hostname.getHostname(), "host");
        String base = host.getGUID() + "-host_config";
        File upload = new File(s_configHome, UplinkPath.STATE_UPLOAD_PATH);
        File review = new File(s_configHome, UplinkPath.STATE_REVIEW_PATH);
        assertTrue(new File(upload, base + ".ser").isFile());
        assertTrue(new File(review, base + ".xml").isFile());
        String xml = read(new File(upload, base + ".xml"));
        assertTrue(xml, xml.contains("COLLECTION_NAME=\"host_config\""));
        assertTrue(xml, xml.contains("<OS_NAME>" + uname("-s") + "</OS_NAME>\n    <OS_RELEASE>" + uname("-r")
                                     + "</OS_RELEASE>\n    <ARCHITECTURE>" + uname("-m") + "</ARCHITECTURE>"));
        String map = read(new File(review, "targetMap.xml"));
        assertTrue(map, map.contains("<Target name=\"" + host.getTargetName() + "\" type=\"Host\">"));
        assertTrue(map, map.contains("<Collection name=\"host_config\" file=\"" + base + ".xml\""));
    }

    @Test
    public void disabledTargetIsNotCollected() throws Exception
    {
        TargetManager tm = TargetManager.getInstance();
        tm.discover();
        tm.processTargets();
        Target host = tm.getTargetByNameType(Hostname.getHostname(), "host");
        host.disable(true);
        HashMap hosts = new HashMap();
        hosts.put(host.getTargetKey(), host);
        HashMap custom = new HashMap();
        custom.put("host", hosts);
        tm.writeCustomTargets(custom);
        File uploadFile = new File(s_configHome, UplinkPath.STATE_UPLOAD_PATH + "/" + host.getGUID() + "-host_config.xml");
        uploadFile.delete();

        // no command word: the default command, collect
        assertEquals(0, collect(new String[0]));

        assertFalse(uploadFile.exists());
        String map = read(new File(s_configHome, UplinkPath.STATE_REVIEW_PATH + "/targetMap.xml"));
        assertFalse(map, map.contains("<Target "));
    }
}
