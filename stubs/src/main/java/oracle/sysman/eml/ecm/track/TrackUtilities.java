package oracle.sysman.eml.ecm.track;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.jdbc.OracleConnection;

/**
 * Stand-in for Enterprise Manager's change-tracking statement helper.
 * Type codes of binds and results: 1 string, 2 number (Integer), 4 timestamp
 * (java.sql.Timestamp).
 */
public class TrackUtilities
{
  /**
   * Runs the statement once for each row of bind values (or once without
   * binds), each value bound by its type. With result types, returns the rows
   * of the query (Object[] of the given types), or null when there are none;
   * without, returns null. Commits when asked.
   *
   * @param resultSizes buffer sizes of the results (not needed here)
   */
  public static ArrayList executePreparedStatement(OracleConnection conn, String sql, int[] bindTypes,
                                                   List bindRows, int[] resultTypes, int[] resultSizes,
                                                   boolean commit)
      throws SQLException
  {
    ArrayList rows = new ArrayList();
    PreparedStatement stmt = conn.prepareStatement(sql);
    try
    {
      int runs = (bindRows == null || bindRows.isEmpty()) ? 1 : bindRows.size();
      for (int r = 0; r < runs; r++)
      {
        Object[] binds = (bindRows == null || bindRows.isEmpty()) ? new Object[0] : (Object[]) bindRows.get(r);
        for (int i = 0; i < binds.length; i++)
          bind(stmt, i + 1, bindTypes == null || i >= bindTypes.length ? 1 : bindTypes[i], binds[i]);
        if (resultTypes == null)
        {
          stmt.executeUpdate();
          continue;
        }
        ResultSet rset = stmt.executeQuery();
        try
        {
          while (rset.next())
          {
            Object[] row = new Object[resultTypes.length];
            for (int i = 0; i < row.length; i++)
              row[i] = value(rset, i + 1, resultTypes[i]);
            rows.add(row);
          }
        }
        finally
        {
          rset.close();
        }
      }
    }
    finally
    {
      stmt.close();
    }
    if (commit)
      conn.commit();
    return rows.isEmpty() ? null : rows;
  }

  private static void bind(PreparedStatement stmt, int index, int type, Object value)
      throws SQLException
  {
    if (value == null)
      stmt.setNull(index, type == 2 ? java.sql.Types.NUMERIC : type == 4 ? java.sql.Types.TIMESTAMP
                                                                          : java.sql.Types.VARCHAR);
    else if (type == 2)
      stmt.setObject(index, value);
    else if (type == 4)
      stmt.setTimestamp(index, (java.sql.Timestamp) value);
    else
      stmt.setString(index, value.toString());
  }

  private static Object value(ResultSet rset, int index, int type)
      throws SQLException
  {
    if (type == 2)
    {
      int v = rset.getInt(index);
      return rset.wasNull() ? null : Integer.valueOf(v);
    }
    if (type == 4)
      return rset.getTimestamp(index);
    return rset.getString(index);
  }
}
