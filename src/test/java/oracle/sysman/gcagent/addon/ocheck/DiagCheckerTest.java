package oracle.sysman.gcagent.addon.ocheck;

import static oracle.sysman.ccr.collector.Homes.write;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Properties;

import oracle.sysman.ccr.collector.Homes;
import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
import oracle.sysman.gcagent.addon.ocheck.ocm.OCMExecuteFetchlet;
import oracle.sysman.gcagent.addon.ocheck.ocm.OCMResultOperations;

import org.junit.Test;

public class DiagCheckerTest
{
  /**
   * Each check runs echo name|1 through the OSLineToken fetchlet, split at | into the check name
   * and 1.
   */
  private static String check(String name, String versionCheck)
  {
    return "  <DiagnosticCheck NAME=\"" + name + "\">\n" + versionCheck + "    <KeyList><Key>k</Key></KeyList>\n"
         + "    <QueryDescriptor FETCHLET_ID=\"OSLineToken\">\n"
         + "      <Property NAME=\"command\" SCOPE=\"GLOBAL\">echo " + name + "|1</Property>\n"
         + "      <Property NAME=\"delimiter\" SCOPE=\"GLOBAL\">|</Property>\n"
         + "    </QueryDescriptor>\n  </DiagnosticCheck>\n";
  }

  @Test
  public void runsTheChecksThatApply() throws Exception
  {
    File dir = Homes.useShipped();
    // TargetVersionRule names DbVersion as the target property whose value is compared with each
    // check's VerRange.
    write(new File(dir, "checks/db/DiagMetadata.xml"), "<DiagMetadata TYPE=\"db\" VERSION=\"3.0\">\n"
          + "  <TargetVersionRule VERSION_PROP=\"DbVersion\"/>\n"
          + "  <DiagGroup NAME=\"g1\" FILENAME=\"g1.xml\"/>\n</DiagMetadata>\n");
    write(new File(dir, "checks/db/g1.xml"), "<DiagnosticChecks>\n"
          + check("in_range", "    <VersionCheck><VerRange STARTVER=\"10.1\" ENDVER=\"11.2\"/></VersionCheck>\n")
          + check("out_of_range", "    <VersionCheck><VerRange STARTVER=\"11.2\"/></VersionCheck>\n")
          + "</DiagnosticChecks>\n");

    Properties props = new Properties();
    props.put("NAME", "db1");
    props.put("DbVersion", "10.2.0.4");
    DiagChecker checker = new DiagChecker();
    // Arguments are the checks root, the exclusion directory, the target type, the target
    // properties, then the fetchlet executor and the result handler.
    MetricResult result = checker.evalChecks(new File(dir, "checks").getPath(), new File(dir, "exclude").getPath(), "db",
                                             props, new OCMExecuteFetchlet(), new OCMResultOperations());

    assertEquals(1, result.getValueRows().size());
    // The row starts with the check name and 0, followed by the tokens of the echoed line.
    assertEquals("in_range|0|in_range|1", ((ValueRow) result.getValueRows().get(0)).getRowString());
    // The metadata version is the VERSION attribute of DiagMetadata.
    assertEquals("3.0", checker.getMetadataVersion());
  }
}
