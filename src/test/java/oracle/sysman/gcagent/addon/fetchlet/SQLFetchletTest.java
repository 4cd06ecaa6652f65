/*
 * Runs SQLFetchlet against a local database on port 1521 with service CHECKS, which fillDatabase
 * fills once with a table params of three rows (a 1, b 2, c 3). Each test builds the connection
 * properties with props, adds the statement's parameters and compares the fetched rows as joined
 * by rows.
 */
package oracle.sysman.gcagent.addon.fetchlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;

import org.junit.BeforeClass;
import org.junit.Test;

public class SQLFetchletTest
{
  @BeforeClass
  public static void fillDatabase() throws Exception
  {
    Class.forName("oracle.jdbc.OracleDriver");
    Connection conn = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521/CHECKS", "ocm", "pw");
    Statement st = conn.createStatement();
    st.execute("create table params (name varchar(20), val int)");
    st.execute("insert into params values ('a', 1), ('b', 2), ('c', 3)");
    conn.close();
  }

  private static Properties props(String statement)
  {
    Properties props = new Properties();
    props.put("MachineName", "localhost");
    props.put("Port", "1521");
    props.put("SID", "CHECKS");
    props.put("UserName", "ocm");
    props.put("password", "pw");
    props.put("STATEMENT", statement);
    return props;
  }

  /**
   * Appends each row's row string with a trailing semicolon, so a|1; is one row of two columns and
   * a|c;1|3; is two rows.
   */
  private static String rows(MetricResult result)
  {
    StringBuffer sb = new StringBuffer();
    for (Object row : result.getValueRows())
      sb.append(((ValueRow) row).getRowString()).append(";");
    return sb.toString();
  }

  @Test
  public void bindsByPosition() throws Exception
  {
    // The ? inside the -- comment is not a bind; only the second one takes SQLINPARAM1, so val = 2
    // selects b.
    Properties props = props("select name from params -- ? not a bind here\n where val = ?");
    props.put("SQLINPARAM1", "2");
    assertEquals("b;", rows(new SQLFetchlet().getMetric(props)));
  }

  @Test
  public void bindsByNameWithNumRowsAndTranspose() throws Exception
  {
    // :1 and :2 bind SQLINPARAM1 and SQLINPARAM2: val >= 1 and name <> b leave a and c, and
    // NUMROWS 1 keeps only a|1.
    Properties props = props("select name, val from params where val >= :1 and name <> :2 order by name");
    props.put("SQLINPARAM1", "1");
    props.put("SQLINPARAM2", "b");
    props.put("NUMROWS", "1");
    assertEquals("a|1;", rows(new SQLFetchlet().getMetric(props)));

    // The same query, now connecting by ServiceName instead of SID; transpose turns rows a|1 and
    // c|3 into a|c and 1|3.
    props.remove("SID");
    props.put("ServiceName", "CHECKS");
    props.put("NUMROWS", "2");
    props.put("transpose", "true");
    assertEquals("a|c;1|3;", rows(new SQLFetchlet().getMetric(props)));
  }

  @Test
  public void bindsParameterTenByNameApartFromParameterOne() throws Exception
  {
    // :10 must bind SQLINPARAM10 as a whole rather than :1 followed by 0, so both a and c match.
    Properties props = props("select name from params where name = :1 or name = :10 order by name");
    props.put("SQLINPARAM1", "a");
    props.put("SQLINPARAM10", "c");
    assertEquals("a;c;", rows(new SQLFetchlet().getMetric(props)));
  }

  @Test
  public void loginErrorsCarryTheirCode() throws Exception
  {
    Properties props = props("select name from params");
    props.put("password", "wrong");
    try
    {
      new SQLFetchlet().getMetric(props);
      fail();
    }
    catch (FetchletDiagException e)
    {
      // A wrong password is reported with code 2; with no password key at all the code is 0.
      assertEquals(2, e.getCode());
    }
    props.remove("password");
    try
    {
      new SQLFetchlet().getMetric(props);
      fail();
    }
    catch (FetchletDiagException e)
    {
      assertEquals(0, e.getCode());
    }
  }
}
