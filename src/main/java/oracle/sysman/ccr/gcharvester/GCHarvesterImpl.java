/*
 * Runs one harvester job: it gets a repository connection from the command manager, turns off
 * auto-commit where it can, and passes the connection and the servlet context to
 * HarvesterJobUtils.performOCMCollections. Any failure is written to the repository through
 * HarvesterUtil.logToRepository, logged unless it is a HarvesterException, and rethrown as an
 * Exception. The connection is closed in every case.
 */
package oracle.sysman.ccr.gcharvester;

import java.sql.SQLException;
import java.util.HashMap;

import oracle.jdbc.OracleConnection;
import oracle.sysman.ccr.gcharvester.util.HarvesterUtil;
import oracle.sysman.emSDK.job.CommandManager;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

/**
 * Acts as a driver class for GC OCM Harvester job.
 *
 */
public class GCHarvesterImpl
{
    /**
     * The category is named after HarvesterJobUtils, not this class, so these messages are logged
     * under that category.
     */
    private static final Category s_log = Category.getInstance(HarvesterJobUtils.class.getName());

    /**
     * Main driver for GC OCM Harvester job.
     * @param   args        Job arguments.
     * @param   cmdMgr      Main GC OCM Harvester job task context. See javadoc for CommandManager class.
     */
    public void harvesterMain( HashMap args, CommandManager cmdMgr ) throws Exception
    {
        OracleConnection conn = null;

        try
        {
            try
            {
                conn = (OracleConnection)cmdMgr.getConnection();

                // A failure to turn off auto-commit is ignored, so collection goes on in whatever
                // commit mode the connection already has.
                try
                {
                    conn.setAutoCommit(false);
                }
                catch (Throwable t)
                {
                    // Continuing despite this error.
                }
            }
            catch (SQLException e)
            {
                String errorMessage = "Failed to get connection from repository: " + e.getMessage();
                s_log.error("GC OCM Harvester: " + errorMessage);
                throw new HarvesterException(errorMessage, e);
            }

            // getConnection can return null without throwing; this turns that case into a
            // HarvesterException for the outer catch.
            if (conn == null)
            {
                String errorMessage = "Failed to get connection from repository";
                s_log.error("GC OCM Harvester: " + errorMessage);
                throw new HarvesterException(errorMessage);
            }

            HarvesterJobUtils.performOCMCollections(conn, cmdMgr.getServletContext());
        }
        catch (Throwable t)
        {
            // This runs before the rethrow so the message is recorded while the connection is
            // still open; conn is still null here if obtaining it failed.
            HarvesterUtil.logToRepository(conn, t.getMessage());

            // HarvesterExceptions are logged where they are thrown, so only other throwables are
            // logged here, with a stack trace.
            if (!(t instanceof HarvesterException))
            {
                s_log.error("GC OCM Harvester: Caught non-harvester exception: " + t.getMessage(), t);
            }

            // Errors are wrapped because the method declares only Exception.
            if (t instanceof Exception)
            {
                throw (Exception)t;
            }
            else
            {
                throw new Exception(t.getMessage(), t);
            }
        }
        finally
        {
            JDBCUtil.close(conn);
        }
    }
}
