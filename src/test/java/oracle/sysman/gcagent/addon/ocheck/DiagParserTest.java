/*
 * Writes metadata and checks files under a temporary checks directory, one subdirectory per target
 * type, and reads them through DiagParser's static entry points. parseDiagMetadata loads a type's
 * metadata and its groups. After that call, getDiagGroups and getDiagChecks return what it read,
 * so each test parses before it asks. The main test captures what DiagParser.main prints, and the
 * refusal test captures the root logger.
 */
package oracle.sysman.gcagent.addon.ocheck;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.List;

import oracle.sysman.ccr.collector.Homes;
import oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup.DiagGroup;

import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.BeforeClass;
import org.junit.Test;

import static oracle.sysman.ccr.collector.Homes.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The diagnostic-check metadata: DiagMetadata.xml of a target type, its
 * groups and their checks files, read with the shipped schemas.
 */
public class DiagParserTest
{
  /**
   * Set only for the side effect of Homes.useShipped and not read anywhere else in this class.
   */
  private static File s_configHome;
  /**
   * Shared by all tests; each test writes under its own type name so their files don't collide.
   */
  private static File s_checksDir;

  @BeforeClass
  public static void setUpHomes() throws Exception
  {
    s_configHome = Homes.useShipped();
    s_checksDir = Files.createTempDirectory("diagchecks").toFile();
  }

  /**
   * Writes type/DiagMetadata.xml with VERSION 1 around the given group elements.
   */
  private static void metadata(String type, String groups) throws Exception
  {
    write(new File(s_checksDir, type + "/DiagMetadata.xml"),
          "<DiagMetadata TYPE=\"" + type + "\" VERSION=\"1\">" + groups + "</DiagMetadata>");
  }

  private static String group(String name, String file)
  {
    return "<DiagGroup NAME=\"" + name + "\" FILENAME=\"" + file + "\"/>";
  }

  private static void checks(String path, String checks) throws Exception
  {
    write(new File(s_checksDir, path), "<DiagnosticChecks>\n" + checks + "</DiagnosticChecks>");
  }

  private static String check(String name, String body)
  {
    return "<DiagnosticCheck NAME=\"" + name + "\">" + body + "</DiagnosticCheck>\n";
  }

  /** Runs the tool; returns what it prints */
  private static String main(File checksDir, String type) throws Exception
  {
    // System.out is swapped for a buffer and restored in finally, even when main throws.
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream stdout = System.out;
    System.setOut(new PrintStream(out, true));
    try
    {
      // Arguments are the checks root, the version string 1.0 and the target type.
      DiagParser.main(new String[] { checksDir.getPath(), "1.0", type });
    }
    finally
    {
      System.setOut(stdout);
    }
    // Line separators become \n so the expected text holds on every platform.
    return out.toString().replace(System.getProperty("line.separator"), "\n");
  }

  @Test
  public void testMainPrintsTheChecksOfEachGroup() throws Exception
  {
    metadata("db", group("g1", "g1.xml") + group("g2", "g2.xml"));
    checks("db/g1.xml", check("c1", "<Description>one</Description><KeyList><Key>k1</Key></KeyList>"
        + "<QueryDescriptor FETCHLET_ID=\"OSLines\"><Property NAME=\"command\" SCOPE=\"GLOBAL\">ls</Property>"
        + "</QueryDescriptor>")
        + check("c2", "<KeyList><Key>k2</Key><Key>k3</Key></KeyList><QueryDescriptor FETCHLET_ID=\"SQL\"/>"));
    checks("db/g2.xml", check("c3", "<KeyList><Key>k4</Key></KeyList><QueryDescriptor FETCHLET_ID=\"F3\"/>"));

    // Each check prints its name and false, its fetchlet id, one VALUES line per property (name,
    // scope, value) and one KEYS line per key, in group order and then file order; the Description
    // is not printed.
    assertEquals("c1 false\nOSLines\nVALUEScommand GLOBAL ls\nKEYSk1\n"
        + "c2 false\nSQL\nKEYSk2\nKEYSk3\n"
        + "c3 false\nF3\nKEYSk4\n", main(s_checksDir, "db"));
  }

  @Test
  public void testDuplicateGroupNamesKeepTheFirst() throws Exception
  {
    // g1 appears twice: the first entry (a.xml) is kept and the later c.xml entry is dropped,
    // leaving g1 then g2.
    metadata("dup", group("g1", "a.xml") + group("g2", "b.xml") + group("g1", "c.xml"));
    DiagParser.parseDiagMetadata(s_checksDir.getPath(), "1.0", "dup");

    List groups = DiagParser.getDiagGroups();
    assertEquals(2, groups.size());
    assertEquals("a.xml", ((DiagGroup) groups.get(0)).getFILENAME());
    assertEquals("g2", ((DiagGroup) groups.get(1)).getNAME());
  }

  @Test
  public void testFilesBreakingTheSchemaAreRefused() throws Exception
  {
    StringWriter log = new StringWriter();
    // Captures everything logged to the root logger so the refusal message can be checked.
    org.apache.log4j.Logger.getRootLogger().addAppender(new WriterAppender(new SimpleLayout(), log));

    // a check without its KeyList: its group has no checks, the refusal is logged
    metadata("bad", group("g1", "g1.xml"));
    checks("bad/g1.xml", check("c1", "<QueryDescriptor FETCHLET_ID=\"F\"/>"));
    // The invalid checks file does not fail the parse; its group is kept with no checks.
    DiagParser.parseDiagMetadata(s_checksDir.getPath(), "1.0", "bad");
    assertEquals(0, DiagParser.getDiagChecks((DiagGroup) DiagParser.getDiagGroups().get(0)).size());
    // cvc- begins the code of an XML Schema validation error, so the message shows the schema
    // refused the file.
    assertTrue(log.toString(), log.toString().contains("group g1: cannot parse checks file g1.xml: cvc-"));

    // a group without its FILENAME: the metadata is refused
    write(new File(s_checksDir, "badmeta/DiagMetadata.xml"),
          "<DiagMetadata TYPE=\"badmeta\"><DiagGroup NAME=\"g1\"/></DiagMetadata>");
    try
    {
      // A group without FILENAME breaks the metadata schema; unlike a bad checks file, this throws
      // DiagParserException naming the attribute.
      DiagParser.parseDiagMetadata(s_checksDir.getPath(), "1.0", "badmeta");
      fail("metadata accepted");
    }
    catch (DiagParserException ex)
    {
      assertTrue(ex.getMessage(), ex.getMessage().contains("FILENAME"));
    }
  }
}
