package oracle.sysman.ccr.gcharvester.util;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;
import oracle.sysman.ccr.gcharvester.HarvesterSql;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

/**
 * Logging and resources of the harvester.
 */
public class HarvesterUtil
{
    private static final Category s_log = Category.getInstance(HarvesterUtil.class.getName());

    public static void logErrorMessage(Category log, Throwable t, String message)
    {
        log.error("GC OCM Harvester: " + message, t);
    }

    /**
     * Writes the error to the EM repository's log (without a connection, to
     * the harvester's log only).
     */
    public static void logToRepository(OracleConnection conn, String message)
    {
        if (conn == null)
        {
            s_log.error("GC OCM Harvester: " + message);
            return;
        }
        OracleCallableStatement stmt = null;
        try
        {
            stmt = (OracleCallableStatement)conn.prepareCall(HarvesterSql.LOG_ERROR_TO_REP);
            stmt.setString(1, message);
            stmt.execute();
        }
        catch (Exception e)
        {
            s_log.error("GC OCM Harvester: Failed to log to the repository: " + message + ": " + e.getMessage());
        }
        finally
        {
            JDBCUtil.close(stmt);
        }
    }

    /**
     * Lets go the connection to the content receiver.
     */
    public static void releaseNetworkConnection()
    {
        NetworkUtil.release();
    }
}
