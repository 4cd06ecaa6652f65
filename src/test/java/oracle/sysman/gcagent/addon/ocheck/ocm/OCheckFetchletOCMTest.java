package oracle.sysman.gcagent.addon.ocheck.ocm;

import static oracle.sysman.ccr.collector.Homes.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;
import java.util.regex.Pattern;

import oracle.sysman.ccr.collector.Homes;
import oracle.sysman.ccr.collector.cmd.CommandDispatcher;
import oracle.sysman.ccr.collector.diagcheck.DiagcheckWallet;
import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.TargetManager;
import oracle.sysman.ccr.collector.util.Hostname;
import oracle.sysman.ccr.util.UplinkPath;
import oracle.sysman.gcagent.addon.ocheck.DiagChecker;

import org.junit.Test;

/**
 * collect runs the diagnostic checks of the host (OCHECK metric) on a copy
 * of the shipped home with checks of its own.
 */
public class OCheckFetchletOCMTest
{
  /**
   * The format arguments are the check name and the wallet key for the user name. The password
   * comes from the DbPassword key. The bind keeps rows with val above 1.
   */
  private static final String SQL_CHECK =
      "  <DiagnosticCheck NAME=\"%s\">\n    <KeyList><Key>name</Key></KeyList>\n"
    + "    <QueryDescriptor FETCHLET_ID=\"SQL\">\n"
    + "      <Property NAME=\"MachineName\" SCOPE=\"GLOBAL\">localhost</Property>\n"
    + "      <Property NAME=\"Port\" SCOPE=\"GLOBAL\">1521</Property>\n"
    + "      <Property NAME=\"ServiceName\" SCOPE=\"GLOBAL\">OCMCHECKS</Property>\n"
    + "      <Property NAME=\"UserName\" SCOPE=\"INSTANCE\">%s</Property>\n"
    + "      <Property NAME=\"password\" SCOPE=\"INSTANCE\">DbPassword</Property>\n"
    + "      <Property NAME=\"STATEMENT\" SCOPE=\"GLOBAL\">select name, val from params where val &gt; ?</Property>\n"
    + "      <Property NAME=\"SQLINPARAM1\" SCOPE=\"GLOBAL\">1</Property>\n"
    + "    </QueryDescriptor>\n  </DiagnosticCheck>\n";

  /**
   * After String.format, %%NAME%% becomes %NAME%, which is replaced with the target's NAME, here
   * the host name.
   */
  private static final String OS_CHECK =
      "  <DiagnosticCheck NAME=\"%s\">\n    <KeyList><Key>name</Key></KeyList>\n"
    + "    <QueryDescriptor FETCHLET_ID=\"OSLineToken\">\n"
    + "      <Property NAME=\"command\" SCOPE=\"GLOBAL\">echo os_key|%%NAME%%</Property>\n"
    + "      <Property NAME=\"delimiter\" SCOPE=\"GLOBAL\">|</Property>\n"
    + "    </QueryDescriptor>\n  </DiagnosticCheck>\n";

  @Test
  public void collectRunsTheChecksOfTheHost() throws Exception
  {
    // collect writes its state and log into this copied home.
    File configHome = Homes.useCopy(Files.createTempDirectory("ocmhome").toFile());
    File home = new File(System.getProperty("ORACLE_HOME"));

    // beside the shipped group: checks of their own, and a file whose property lacks its SCOPE
    write(new File(home, "diagchecks/host/DiagMetadata.xml"), "<DiagMetadata TYPE=\"host\" VERSION=\"2.1\">\n"
          + "  <DiagGroup NAME=\"host_space\" FILENAME=\"host_space.xml\"/>\n  <DiagGroup NAME=\"db\" FILENAME=\"db.xml\"/>\n"
          + "  <DiagGroup NAME=\"noscope\" FILENAME=\"noscope.xml\"/>\n</DiagMetadata>\n");
    write(new File(home, "diagchecks/host/noscope.xml"), "<DiagnosticChecks>\n"
          + String.format(OS_CHECK, "os_noscope").replace(" SCOPE=\"GLOBAL\">echo", ">echo") + "</DiagnosticChecks>\n");
    write(new File(home, "diagchecks/host/db.xml"), "<DiagnosticChecks>\n"
          + String.format(SQL_CHECK, "db_params", "DbUser") + String.format(SQL_CHECK, "db_nocreds", "OtherUser")
          + String.format(OS_CHECK, "os_name") + String.format(OS_CHECK, "os_excluded") + "</DiagnosticChecks>\n");
    // os_excluded is listed in the exclusions, so it must not show up in the upload.
    write(new File(configHome, "config/diagchecks_exclude/diagexclude_host.ini"), "[ExcludedChecks]\nos_excluded\n");

    Class.forName("oracle.jdbc.OracleDriver");
    Connection conn = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521/OCMCHECKS", "ocm", "pw");
    Statement st = conn.createStatement();
    st.execute("create table params (name varchar(20), val int)");
    st.execute("insert into params values ('a', 1), ('b', 2)");
    conn.close();

    String hostName = Hostname.getHostname();
    // db_params resolves its user from DbUser. db_nocreds asks for OtherUser, which is never set,
    // so it yields an error row.
    DiagcheckWallet.getInstance().setProperty("host", hostName, "DbUser", "ocm".toCharArray());
    DiagcheckWallet.getInstance().setProperty("host", hostName, "DbPassword", "pw".toCharArray());
    DiagcheckWallet.getInstance().setProperty("host", hostName, "HostPassword", "pw".toCharArray());

    CommandDispatcher dispatcher = CommandDispatcher.getInstance();
    dispatcher.addCommand(new String[] { "collect" });
    // processRequests returns 0 when collect succeeds.
    assertEquals(0, dispatcher.processRequests());

    Target host = TargetManager.getInstance().getTargetByNameType(hostName, "host");
    String xml = new String(Files.readAllBytes(new File(configHome, UplinkPath.STATE_UPLOAD_PATH + "/"
                            + host.getGUID() + "-OCHECK.xml").toPath()), "UTF-8");
    assertTrue(xml, xml.contains("TABLE=\"MGMT_DIAGNOSTIC_CHECK_ROWS\""));
    // Only "b" passes the val > 1 bind.
    assertTrue(xml, xml.contains("<DIAG_NAME>db_params</DIAG_NAME>\n    <DATA_TYPE>0</DATA_TYPE>\n    <KEY>b</KEY>\n    <VALUE>2</VALUE>"));
    assertTrue(xml, xml.contains("<DIAG_NAME>os_name</DIAG_NAME>\n    <DATA_TYPE>0</DATA_TYPE>\n    <KEY>os_key</KEY>\n    <VALUE>" + hostName + "</VALUE>"));
    // A check that cannot get its credentials gives DATA_TYPE 2 with key ERROR.
    assertTrue(xml, xml.contains("<DIAG_NAME>db_nocreds</DIAG_NAME>\n    <DATA_TYPE>2</DATA_TYPE>\n    <KEY>ERROR</KEY>\n    <VALUE>0</VALUE>"));
    assertFalse(xml, xml.contains("os_excluded"));
    assertFalse(xml, xml.contains("os_noscope"));
    // df's file system, size, used and free space, one value a field
    assertTrue(xml, Pattern.compile("<DIAG_NAME>tmp_free_space</DIAG_NAME>\n    <DATA_TYPE>0</DATA_TYPE>\n"
        + "    <KEY>[^<]+</KEY>\n    <VALUE>\\d+</VALUE>\n    <CONTEXT_VALUE1>\\d+</CONTEXT_VALUE1>\n"
        + "    <CONTEXT_VALUE2>\\d+</CONTEXT_VALUE2>").matcher(xml).find());
    String log = new String(Files.readAllBytes(new File(configHome, "log/collector.log").toPath()), "UTF-8");
    // The log names the file that was refused.
    assertTrue(log, log.contains("noscope.xml"));

    File errFile = new File(configHome, UplinkPath.STATE_PREVIOUS_PATH + "/diagchecks.err");
    // The error file holds one line per target: type, name and 0. No backup of it is left.
    assertEquals("host " + hostName + " 0\n", new String(Files.readAllBytes(errFile.toPath()), "UTF-8"));
    assertFalse(new File(configHome, UplinkPath.STATE_PREVIOUS_PATH + "/diagchecks.err.bak").exists());
  }

  @Test
  public void checksThatFailUnexpectedlyGiveTheirErrorBeforeTheTimeout() throws Exception
  {
    // evalChecks fails at once, so the exception must reach the caller.
    DiagChecker checker = new DiagChecker()
    {
      public MetricResult evalChecks(String diagDir, String diagCfgDir, String targetType, Properties props,
          OCMExecuteFetchlet execFetchlet, OCMResultOperations resultOp)
      {
        throw new IllegalStateException("no version rule");
      }
    };
    OCMCallableThread othr = new OCMCallableThread(checker, "checks", "exclusions", "host", new Properties(),
                                                   new OCMExecuteFetchlet(), new OCMResultOperations());
    Thread thr = new Thread(othr);
    thr.start();
    // This waits at most 5000 ms. The exception thrown in the thread is kept for getException.
    othr.waitForCompletion(thr, 5000);
    assertEquals("no version rule", othr.getException().getMessage());
  }
}
