/*
 * Runs emCCR collect through the CommandDispatcher in this JVM on the shipped home and a new
 * config home, then checks what lies on disk: the upload state (.xml and .ser), the review copy
 * and targetMap.xml. Tests share that config home, so each one first sets customTargets.xml
 * itself, by deleting it or writing it. A diff test builds CollectionResult objects directly and
 * checks the rows that diffRows adds for results that are gone. collect and read are also used by
 * CollectFailingMetricTest.
 */
package oracle.sysman.ccr.collector.cmd;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Scanner;
import java.util.Vector;

import oracle.sysman.ccr.collector.Homes;
import oracle.sysman.ccr.collector.collectionMgr.CollectionResult;
import oracle.sysman.ccr.collector.collectionMgr.CollectionResultList;
import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.fetchlets.MetricValue;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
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

    /**
     * Queues the command words on the dispatcher shared by the JVM and returns the exit code of
     * processing every queued request; 0 is success.
     */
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
        // The delimiter \A matches only the start of input, so next() returns the whole output of
        // uname at once.
        String out = new Scanner(p.getInputStream()).useDelimiter("\\A").next().trim();
        p.waitFor();
        return out;
    }

    @Test
    public void collectWritesUploadStateReviewAndTargetMap() throws Exception
    {
        // Removes targets left by other tests, such as the disabled host or the extra "other"
        // host, so only discovered targets are collected.
        new File(s_configHome, "config/customTargets.xml").delete();
        assertEquals(0, collect(new String[]{"collect"}));

        Target host = TargetManager.getInstance().getTargetByNameType(Hostname.getHostname(), "host");
        // Files are named <target GUID>-<collection name>, with .xml and .ser suffixes.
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
        // the collection's state keeps its time
        String time = CollectionResultList.inflate(new File(upload, base + ".ser").getPath()).getCollectionTSwTZ();
        assertTrue(map, map.contains("collection_timestamp=\"" + time + "\""));
    }

    @Test
    public void diagchecksAreCollectedOnceForEachTargetOfAType() throws Exception
    {
        // Adds a second host target, "other", next to the discovered one.
        Homes.write(new File(s_configHome, "config/customTargets.xml"), "<Targets><Target NAME=\"other\" TYPE=\"host\"/></Targets>");
        assertEquals(0, collect(new String[]{"collect"}));

        String map = read(new File(s_configHome, UplinkPath.STATE_REVIEW_PATH + "/targetMap.xml"));
        // Splitting on the tag gives one more piece than there are tags: two OCHECK collections,
        // one for each host target.
        assertEquals(map, 2, map.split("<Collection name=\"OCHECK\"").length - 1);
    }

    /**
     * A null entry in rows becomes a null ValueRow in the vector, to test rows that are empty.
     */
    private static MetricResult checkRows(String[][] rows)
    {
        Vector valueRows = new Vector();
        for (int i = 0; i < rows.length; i++)
        {
            ValueRow row = null;
            if (rows[i] != null)
            {
                row = new ValueRow();
                for (int j = 0; j < rows[i].length; j++)
                {
                    row.addValue(new MetricValue(rows[i][j]));
                }
            }
            valueRows.add(row);
        }
        MetricResult result = new MetricResult();
        result.setValueRows(valueRows);
        return result;
    }

    private static String diffOfCheckRows(String[][] now, String[][] last)
    {
        // Both results are OCHECK results; result holds the new rows and previous the last ones.
        CollectionResult result = new CollectionResult("OCHECK", true, false, null, checkRows(now));
        CollectionResult previous = new CollectionResult("OCHECK", true, false, null, checkRows(last));
        // a result of another collection, built after these
        new CollectionResult("host_os", false, false, null, new MetricResult());
        result.diffRows(previous);
        Vector rows = result.getCollectionResult().getValueRows();
        String text = "";
        for (int i = 0; i < rows.size(); i++)
        {
            text += ((ValueRow) rows.get(i)).getRowString() + ";";
        }
        return text;
    }

    @Test
    public void diagcheckRowsGoneSinceTheLastCollectionAreSentWithValueMinusOne() throws Exception
    {
        // Trace: the new row k2=5 stays, and k1, found only in the last rows, is added with value
        // -1 in place of "up".
        assertEquals("c|0|k2|5;c|0|k1|-1;", diffOfCheckRows(new String[][]{{"c", "0", "k2", "5"}},
                                                            new String[][]{{"c", "0", "k1", "up"}}));
        // an empty row among the last ones
        assertEquals("c|0|k2|5;c|0|k1|-1;c|0|k3|-1;",
                     diffOfCheckRows(new String[][]{{"c", "0", "k2", "5"}},
                                     new String[][]{{"c", "0", "k1", "7"}, null, {"c", "0", "k3", "8"}}));
    }

    @Test
    public void disabledTargetIsNotCollected() throws Exception
    {
        TargetManager tm = TargetManager.getInstance();
        tm.discover();
        tm.processTargets();
        Target host = tm.getTargetByNameType(Hostname.getHostname(), "host");
        // The host is disabled and written to customTargets.xml, so the collect run reads it as
        // disabled.
        host.disable(true);
        HashMap hosts = new HashMap();
        hosts.put(host.getTargetKey(), host);
        HashMap custom = new HashMap();
        custom.put("host", hosts);
        tm.writeCustomTargets(custom);
        File uploadFile = new File(s_configHome, UplinkPath.STATE_UPLOAD_PATH + "/" + host.getGUID() + "-host_config.xml");
        // The earlier file is removed so that its absence shows nothing was written by this run.
        uploadFile.delete();

        // no command word: the default command, collect
        assertEquals(0, collect(new String[0]));

        assertFalse(uploadFile.exists());
        String map = read(new File(s_configHome, UplinkPath.STATE_REVIEW_PATH + "/targetMap.xml"));
        // No target at all appears in the map, since the only target is disabled.
        assertFalse(map, map.contains("<Target "));
    }
}
