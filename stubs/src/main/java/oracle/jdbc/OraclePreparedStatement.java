package oracle.jdbc;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Stand-in for Oracle's prepared statement, for the Grid Control harvester:
 * the statements of the stand-in OracleDriver implement it.
 */
public interface OraclePreparedStatement
    extends PreparedStatement
{
  /** Binds the value to each bind marker :name of the statement. */
  void setStringAtName(String name, String value)
      throws SQLException;
}
