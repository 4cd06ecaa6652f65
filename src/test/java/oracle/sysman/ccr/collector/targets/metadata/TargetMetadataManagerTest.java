/*
 * Tests the parsing of target metadata files by readTargetMetadata and the collection of the
 * metrics it parses. read writes the given XML to a temporary file and parses that file.
 * assertRefused expects a SAXException starting with "Unexpected ELEMENT", checked for an unknown
 * element at two nesting levels. The collect test uses an OSLines query that echoes em_result=x,
 * and masks columns through the static TargetManager.s_maskedColumns map, which it cleans up in
 * finally.
 */
package oracle.sysman.ccr.collector.targets.metadata;

import java.io.File;
import java.io.FileWriter;
import java.util.Vector;

import oracle.sysman.ccr.collector.Homes;
import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.TargetManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.xml.sax.SAXException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class TargetMetadataManagerTest
{
    @BeforeClass
    public static void setUpHome() throws Exception
    {
        Homes.useShipped();
    }

    private static TargetMetadata read(String metadata) throws Exception
    {
        File file = File.createTempFile("metadata", ".xml");
        FileWriter w = new FileWriter(file);
        w.write(metadata);
        w.close();
        return TargetMetadataManager.readTargetMetadata(file);
    }

    private static void assertRefused(String metadata) throws Exception
    {
        try
        {
            read(metadata);
            fail("refused: " + metadata);
        }
        catch (SAXException e)
        {
            // Any other exception type, or a parse that succeeds, fails the test.
            assertTrue(e.getMessage(), e.getMessage().startsWith("Unexpected ELEMENT"));
        }
    }

    @Test
    public void unknownElementIsRefused() throws Exception
    {
        assertRefused("<TargetMetadata META_VER=\"1\" TYPE=\"t\"><Metric NAME=\"m\"><Bogus/></Metric></TargetMetadata>");
        assertRefused("<TargetMetadata META_VER=\"1\" TYPE=\"t\"><Bogus/></TargetMetadata>");
    }

    @Test
    public void collectMasksOnlyNamedColumnsOfItsTable() throws Exception
    {
        String query = "<QueryDescriptor FETCHLET_ID=\"OSLines\" AGENT_MODE=\"OCM\">"
            + "<Property NAME=\"command\" SCOPE=\"GLOBAL\">echo</Property>"
            + "<Property NAME=\"args\" SCOPE=\"GLOBAL\">em_result=x</Property>"
            + "<Property NAME=\"startsWith\" SCOPE=\"GLOBAL\">em_result=</Property></QueryDescriptor>";
        TargetMetadata md = read("<TargetMetadata META_VER=\"1\" TYPE=\"t\"><Metric NAME=\"m\">"
            + "<TableDescriptor TABLE_NAME=\"m\"><ColumnDescriptor NAME=\"a\" TYPE=\"STRING\"/>"
            + "<ColumnDescriptor NAME=\"b\" TYPE=\"STRING\"/></TableDescriptor>" + query
            + "</Metric><Metric NAME=\"s\">" + query + "</Metric></TargetMetadata>");
        Target target = new Target("t1", "t", false, "t1", true, "h", null, null, false, null, null, "");
        Vector masked = new Vector();
        masked.add("b");
        masked.add("nosuch");
        // The mask key has the form ccr.metric.<type>.<metric>. with a trailing dot; here the type
        // is t and the metric is m.
        TargetManager.s_maskedColumns.put("ccr.metric.t.m.", masked);
        try
        {
            // b has no value in the row, nosuch is no column: a stays
            ValueRow row = (ValueRow) md.getMetric("m", target).collect(target).getValueRows().get(0);
            // Column a, at index 0, holds the only value the query prints; index 1 stays null.
            assertEquals("x", row.getValue(0));
            assertNull(row.getValue(1));
        }
        finally
        {
            // Removed even when an assertion fails, so the shared static map does not mask columns
            // in other tests.
            TargetManager.s_maskedColumns.remove("ccr.metric.t.m.");
        }
        // a metric without a table
        MetricResult mr = md.getMetric("s", target).collect(target);
        // Without table columns, the printed text comes back through getValue instead of value
        // rows.
        assertEquals("x", mr.getValue().getContents());
    }
}
