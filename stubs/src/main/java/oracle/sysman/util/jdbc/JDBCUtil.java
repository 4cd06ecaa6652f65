package oracle.sysman.util.jdbc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Stand-in for Enterprise Manager's JDBC helpers: closes connections,
 * statements and results, null or not, ignoring the errors of closing.
 */
public class JDBCUtil
{
  public static void close(Connection conn)
  {
    try
    {
      if (conn != null)
        conn.close();
    }
    catch (SQLException e)
    {
    }
  }

  public static void close(Statement stmt)
  {
    close(stmt, null);
  }

  public static void close(Statement stmt, ResultSet rset)
  {
    try
    {
      if (rset != null)
        rset.close();
    }
    catch (SQLException e)
    {
    }
    try
    {
      if (stmt != null)
        stmt.close();
    }
    catch (SQLException e)
    {
    }
  }
}
