package oracle.sysman.ccr.collector.targets.metadata;

import java.io.File;
import java.io.FileWriter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.xml.sax.SAXException;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class TargetMetadataManagerTest
{
    @BeforeClass
    public static void setUpHome()
    {
        System.setProperty("ORACLE_HOME", new File("ccr").getAbsolutePath());
    }

    private static void assertRefused(String metadata) throws Exception
    {
        File file = File.createTempFile("metadata", ".xml");
        FileWriter w = new FileWriter(file);
        w.write(metadata);
        w.close();
        try
        {
            TargetMetadataManager.readTargetMetadata(file);
            fail("refused: " + metadata);
        }
        catch (SAXException e)
        {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Unexpected ELEMENT"));
        }
    }

    @Test
    public void unknownElementIsRefused() throws Exception
    {
        assertRefused("<TargetMetadata META_VER=\"1\" TYPE=\"t\"><Metric NAME=\"m\"><Bogus/></Metric></TargetMetadata>");
        assertRefused("<TargetMetadata META_VER=\"1\" TYPE=\"t\"><Bogus/></TargetMetadata>");
    }
}
