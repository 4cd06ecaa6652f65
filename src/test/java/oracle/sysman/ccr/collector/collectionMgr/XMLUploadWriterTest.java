/*
 * Tests that XMLUploadWriter.main turns an instance-data XML file into an upload document, using
 * the shipped home that is set up once for the class. Each test writes the same instance data with
 * a chosen time zone region and runs the tool on it, either directly or through FreshRun.call with
 * the class name, method name and argument types. It then reads back the file the tool wrote, or
 * checks the error the tool raised. The converted output is checked piece by piece: the upload
 * header with its merge timestamp and target GUID, the target row, and one rowset per instance
 * type.
 */
package oracle.sysman.ccr.collector.collectionMgr;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import oracle.sysman.ccr.collector.FreshRun;
import oracle.sysman.ccr.collector.Homes;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Upload files: the conversion of CMDB instance data (the tool).
 */
public class XMLUploadWriterTest
{
    /**
     * Every input and output file of these tests is written under this folder, so each call of
     * instanceData overwrites the same instances.xml.
     */
    private static File s_dir;

    @BeforeClass
    public static void setUpHomes() throws Exception
    {
        s_dir = Homes.useShipped();
    }

    private static File instanceData(String timezone) throws Exception
    {
        // Holds two instance types with two instances each. Server has port values; Disk has one
        // path with an entity-escaped ampersand and one empty path, so the output must show both
        // CDATA wrapping and an empty element. Only TIMEZONE_REGION changes between callers.
        return Homes.write(new File(s_dir, "instances.xml"), "<InstanceData>\n"
            + "<Target NAME=\"db1\" TYPE=\"host\" COLLECTION_NAME=\"dbConfig\" HOST_NAME=\"H1.example.com\""
            + " ORACLE_HOME=\"/u01/db\" ORG_ID=\"42\" COLLECTION_TIMESTAMP=\"2024-05-01 10:20:30\""
            + " TIMEZONE_REGION=\"" + timezone + "\"/>\n"
            + "<InstanceType PACKAGE_NAME=\"pkg\" TYPE_NAME=\"Server\" MODEL_TYPE=\"M1\">\n"
            + " <Instance IVID=\"S1\"><Property NAME=\"port\">80</Property></Instance>\n"
            + " <Instance IVID=\"S2\"><Property NAME=\"port\">81</Property></Instance>\n"
            + "</InstanceType>\n"
            + "<InstanceType PACKAGE_NAME=\"pkg\" TYPE_NAME=\"Disk\" MODEL_TYPE=\"M1\">\n"
            + " <Instance IVID=\"D1\"><Property NAME=\"path\">/a &amp; b</Property></Instance>\n"
            + " <Instance IVID=\"D2\"><Property NAME=\"path\"></Property></Instance>\n"
            + "</InstanceType>\n</InstanceData>\n");
    }

    @Test
    public void toolConvertsInstanceData() throws Exception
    {
        File upload = new File(s_dir, "upload.xml");
        XMLUploadWriter.main(new String[]{instanceData("Europe/Paris").getPath(), upload.getPath()});
        String out = new String(Files.readAllBytes(upload.toPath()), "UTF-8");

        // the GUID of an imported target: org id, host, name, no home for a host, type
        String guid = oracle.sysman.ccr.collector.targets.TargetManagerTest.md5("42:h1.example.com:db1::host");
        // The host name goes into the GUID key lower-cased, although the input spells it with
        // capitals. The merge timestamp is the collection timestamp followed by a space and the
        // time zone region.
        assertTrue(out, out.startsWith("<UPLOAD OMS_PROTOCOL_VERSION=\"10.3.8.0.0\" UPLOAD_TYPE=\"uploadonfetch\""
            + " EMD_URL=\"ad hoc collection\" MERGE_TIMESTAMP=\"2024-05-01 10:20:30 Europe/Paris\" CONFIG=\"TRUE\""
            + " TARGET_GUID=\"" + guid + "\""));
        assertTrue(out, out.contains("COLLECTION_NAME=\"dbConfig\""));
        // The host keeps its original capitals in PHOST next to PHOME, while the target row below
        // carries the lower-cased host.
        assertTrue(out, out.contains(" PROXY=\"true\" PHOST=\"H1.example.com\" PHOME=\"/u01/db\">\n"));
        assertTrue(out, out.contains("TABLE=\"MGMT_VAGUE_TARGETS\">\n  <ROW>\n      <TARGET_GUID>" + guid
            + "</TARGET_GUID>\n      <TARGET_NAME>" + guid + "</TARGET_NAME>\n      <ORG_ID>42</ORG_ID>\n"
            + "      <HOST_NAME>h1.example.com</HOST_NAME>\n      <AGENT_TARGET_NAME>db1</AGENT_TARGET_NAME>\n"
            + "      <TARGET_TYPE>host</TARGET_TYPE>\n      <ORACLE_HOME>/u01/db</ORACLE_HOME>\n"
            + "      <TIMEZONE_REGION>Europe/Paris</TIMEZONE_REGION>\n"));
        assertTrue(out, out.contains("TABLE=\"CMDB\" META_VER=\"1\" INCREMENTAL=\"FALSE\" PACKAGE_NAME=\"pkg\""
            + " TYPE_NAME=\"Server\" MODEL_TYPE=\"M1\" CONFIG=\"TRUE\">\n"
            + "  <ROW>\n    <IVID>S1</IVID>\n    <port>80</port>\n  </ROW>\n"
            + "  <ROW>\n    <IVID>S2</IVID>\n    <port>81</port>\n  </ROW>\n</ROWSET>\n"));
        // The ampersand comes out raw inside CDATA, and the empty property becomes a self-closing
        // element. The document must end right after the last rowset.
        assertTrue(out, out.contains("TYPE_NAME=\"Disk\" MODEL_TYPE=\"M1\" CONFIG=\"TRUE\">\n"
            + "  <ROW>\n    <IVID>D1</IVID>\n    <path><![CDATA[/a & b]]></path>\n  </ROW>\n"
            + "  <ROW>\n    <IVID>D2</IVID>\n    <path/>\n  </ROW>\n</ROWSET>\n</UPLOAD>\n"));
    }

    @Test
    public void toolWritesTheTargetOfAFailedRegistrationAsVague() throws Exception
    {
        // a registration without its key: the collector is not authenticated
        File registration = Homes.write(new File(s_dir, "config/registration.properties"), "ccr.registration_type=CSI\n");
        File upload = new File(s_dir, "vague.xml");
        try
        {
            FreshRun.call(XMLUploadWriter.class.getName(), "main", new Class[]{String[].class},
                          new Object[]{new String[]{instanceData("Europe/Paris").getPath(), upload.getPath()}});
        }
        finally
        {
            // Deleted in finally, so later tests in the same home see no registration file even if
            // the run throws.
            registration.delete();
        }
        String out = new String(Files.readAllBytes(upload.toPath()), "UTF-8");
        assertTrue(out, out.contains("TABLE=\"MGMT_VAGUE_TARGETS\">"));
    }

    @Test
    public void toolRefusesUnsupportedTimezoneAndTooFewArguments() throws Exception
    {
        try
        {
            // An unknown region makes main throw a RuntimeException whose message points to the
            // supported-zones list under ccr/config/default, resolved against the working
            // directory.
            XMLUploadWriter.main(new String[]{instanceData("Mars/Olympus").getPath(),
                                              new File(s_dir, "bad.xml").getPath()});
            fail("unsupported timezone converted");
        }
        catch (RuntimeException e)
        {
            assertTrue(e.getMessage(), e.getMessage().contains("Timezone Mars/Olympus is not supported. See "
                + new File("ccr", "config/default/supportedtzs.lst").getAbsolutePath()));
        }

        // System.err is swapped for a buffer to capture the usage text, and restored in finally so
        // that a throwing main leaves later output going to the real stream.
        PrintStream err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setErr(new PrintStream(buf, true));
        try
        {
            // With a single argument, main prints the usage line and returns instead of throwing,
            // so this call needs no catch.
            XMLUploadWriter.main(new String[]{"instances.xml"});
        }
        finally
        {
            System.setErr(err);
        }
        assertEquals("Did not find sourceFileName and outputFileName arguments on the command line.",
                     buf.toString().trim());
    }
}
