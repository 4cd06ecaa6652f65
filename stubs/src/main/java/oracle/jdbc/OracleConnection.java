package oracle.jdbc;

import java.sql.Connection;

/**
 * Stand-in for Oracle's JDBC connection type, for the Grid Control
 * harvester: the connections of the stand-in OracleDriver implement it.
 */
public interface OracleConnection
    extends Connection
{
}
