/*
 * Keeps the EM repository's default OCM registration in step with the OMS's own collector, and
 * runs the processing of pending registrations. processGCDefaultRegistration reads the collector's
 * host, org id, client key and authentication mode. With no default registration it inserts a new
 * registration row and then its default-id property; with one, it rewrites that row when the
 * identity differs. processPendingRegistrations runs one stored block and commits. Both log any
 * failure and rethrow it as a HarvesterException.
 */
package oracle.sysman.ccr.gcharvester.registration;

import java.util.ArrayList;

import javax.servlet.ServletContext;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;
import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.security.SecurityMgr;
import oracle.sysman.ccr.collector.util.Hostname;
import oracle.sysman.ccr.gcharvester.HarvesterException;
import oracle.sysman.ccr.gcharvester.util.OCMConfigureUtil;
import oracle.sysman.eml.ecm.track.TrackUtilities;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

/**
 * Keeps the OCM registrations of the EM repository: the default one (the
 * registration of the OMS's collector, under which targets without a
 * registration of their own are uploaded) and the pending ones.
 */
public class RegistrationUtil
{
    private static final Category s_log = Category.getInstance(RegistrationUtil.class.getName());

    private static final String UPDATED_BY = "GCHARVESTER";

    /**
     * Makes the default registration from the OMS's collector when the
     * repository has none, and brings it up to date when the collector's
     * registration changed.
     */
    public static void processGCDefaultRegistration(OracleConnection conn, ServletContext servletContext)
        throws HarvesterException
    {
        SecurityMgr secMgr = SecurityMgr.getInstance();
        String host = Hostname.getHostname();
        String orgId = secMgr.getCustomerOrgId();
        String clientKey = secMgr.getAuthenticationKeyString();
        // The value is "0" in unauthenticated mode and "1" otherwise. It is compared as a string
        // with the stored IS_AUTHENTICATED column, so both must be spelled the same way.
        String authenticated = OCMConfigureUtil.ocmInUnauthMode() ? "0" : "1";

        String[] reg = RegistrationDAO.getDefaultRegistration(conn);
        try
        {
            ArrayList binds = new ArrayList(1);
            if (reg == null)
            {
                // The id comes from the registration sequence. The single-row query on dual gives
                // exactly one row, read back as an Integer because its output type is 2.
                ArrayList ids = TrackUtilities.executePreparedStatement(conn,
                        "SELECT " + RegistrationSql.RGTR_SEQ + ".nextval FROM dual", null, null,
                        new int[] {2}, new int[] {0}, false);
                Integer id = (Integer)((Object[])ids.get(0))[0];
                binds.add(new Object[] {id, host, Collector.getOracleHome(), Collector.getCCRConfigHome(), "GC",
                        host, Collector.getOracleHome(), null, orgId, null, null, clientKey, authenticated, "0",
                        "0", "0", "RGSTRD", null, UPDATED_BY});
                TrackUtilities.executePreparedStatement(conn, RegistrationSql.INSERT_RGTR,
                        new int[] {2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 1, 1, 1}, binds, null, null, false);
                // The bind list is reused. Clearing it leaves the new id as the only bind row for
                // the default-id property insert.
                binds.clear();
                binds.add(new Object[] {id});
                TrackUtilities.executePreparedStatement(conn, RegistrationSql.INSERT_DEFAULT_ID_PROP,
                        new int[] {2}, binds, null, null, true);
            }
            else if (!same(orgId, reg[RegistrationDAO.ORG_ID]) || !same(clientKey, reg[RegistrationDAO.CLIENT_KEY])
                     || !same(authenticated, reg[RegistrationDAO.IS_AUTHENTICATED]))
            {
                // Only a change of org id, client key or authentication mode leads here; a changed
                // host or home alone leaves the row as it is. The same 18 values the insert binds
                // come first, and the existing id, a string from the row, is bound last as the
                // nineteenth.
                binds.add(new Object[] {host, Collector.getOracleHome(), Collector.getCCRConfigHome(), "GC",
                        host, Collector.getOracleHome(), null, orgId, null, null, clientKey, authenticated, "0",
                        "0", "0", "RGSTRD", null, UPDATED_BY, reg[RegistrationDAO.RGTR_ID]});
                TrackUtilities.executePreparedStatement(conn, RegistrationSql.UPDATE_RGTR,
                        new int[] {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 1, 1, 1, 1}, binds, null, null, true);
            }
        }
        catch (Exception e)
        {
            String errMsg = "Failed to keep the default OCM registration: " + e.getMessage();
            s_log.error("GC OCM Harvester: " + errMsg);
            throw new HarvesterException(errMsg, e);
        }
    }

    private static boolean same(String a, String b)
    {
        // This is a null-safe equality. Two nulls count as the same, so an org id missing from
        // both the collector and the row causes no update.
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Marks the targets of the pending registrations for a full upload.
     */
    public static void processPendingRegistrations(OracleConnection conn) throws HarvesterException
    {
        OracleCallableStatement stmt = null;
        try
        {
            stmt = (OracleCallableStatement)conn.prepareCall(RegistrationSql.PROCESS_PENDING);
            stmt.execute();
            conn.commit();
        }
        catch (Exception e)
        {
            String errMsg = "Failed to process pending OCM registrations: " + e.getMessage();
            s_log.error("GC OCM Harvester: " + errMsg);
            throw new HarvesterException(errMsg, e);
        }
        finally
        {
            // Closing here in finally releases the statement whether the block, the commit or the
            // cast fails.
            JDBCUtil.close(stmt);
        }
    }
}
