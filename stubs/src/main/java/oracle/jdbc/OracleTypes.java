package oracle.jdbc;

/**
 * Stand-in for Oracle's JDBC type codes, for the SQL fetchlet: CURSOR, the
 * type of a REF CURSOR out parameter, is JDBC's own REF_CURSOR.
 */
public class OracleTypes
{
  public static final int CURSOR = java.sql.Types.REF_CURSOR;
}
