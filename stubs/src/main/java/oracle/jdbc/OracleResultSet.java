package oracle.jdbc;

import java.sql.ResultSet;

/**
 * Stand-in for Oracle's result set, for the Grid Control harvester: the
 * query results of the stand-in OracleDriver implement it.
 */
public interface OracleResultSet
    extends ResultSet
{
}
