package oracle.jdbc;

import java.sql.CallableStatement;

/**
 * Stand-in for Oracle's callable statement (PL/SQL blocks), for the Grid
 * Control harvester: the calls of the stand-in OracleDriver implement it.
 */
public interface OracleCallableStatement
    extends CallableStatement, OraclePreparedStatement
{
}
