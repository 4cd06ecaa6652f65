/*
 * Maps WebLogic target names from EM to OCM and finds the admin server whose host and home a
 * target's files go under. Names are split on "/". The leading slash yields an empty first part,
 * so parts[1] is the farm and parts[2] the domain. getWLServerTargetName reads the domain's
 * isJRFApplicable property to decide whether the farm stays in the name. The admin host and home
 * getters share getAdminServer, and every query goes through query with a single bind value.
 */
package oracle.sysman.ccr.gcharvester.ti.weblogic;

import java.sql.Connection;
import java.util.ArrayList;

import oracle.jdbc.OracleConnection;
import oracle.sysman.ccr.gcharvester.HarvesterException;
import oracle.sysman.eml.ecm.track.TrackUtilities;

/**
 * OCM identity of WebLogic targets. EM names them after their farm and
 * domain: /Farm_&lt;domain&gt;/&lt;domain&gt;[/&lt;server, cluster or application&gt;].
 * Their files go under the host and home of the domain's admin server
 * (the weblogic_j2eeserver of the domain whose property isAdmin is true).
 */
public class WLUtil
{
    /**
     * The LEFT JOIN keeps an admin server that has no OracleHome property; its null home is then
     * replaced by the caller's default.
     */
    private static final String ADMIN_SERVER_SQL =
        "SELECT t.host_name, h.property_value FROM mgmt_targets t"
        + " JOIN mgmt_target_properties a ON a.target_guid = t.target_guid"
        + " AND a.property_name = 'isAdmin' AND a.property_value = 'true'"
        + " LEFT JOIN mgmt_target_properties h ON h.target_guid = t.target_guid"
        + " AND h.property_name = 'OracleHome'"
        + " WHERE t.target_type = 'weblogic_j2eeserver' AND t.target_name LIKE ?";

    private static final String JRF_SQL =
        "SELECT p.property_value FROM mgmt_target_properties p, mgmt_targets t"
        + " WHERE t.target_name = ? AND t.target_type = 'weblogic_domain' AND t.target_guid = p.target_guid"
        + " AND p.property_name = 'isJRFApplicable'";

    public static String getAdminserverHost(String targetName, String targetType, Connection conn,
                                            String defaultHost) throws HarvesterException
    {
        // Falls back to defaultHost when no admin server or host is found; a found host is
        // lowercased.
        String[] admin = getAdminServer(targetName, conn);
        return admin == null || admin[0] == null ? defaultHost : admin[0].toLowerCase();
    }

    public static String getAdminserverOH(String targetName, String targetType, Connection conn,
                                          String defaultHome) throws HarvesterException
    {
        String[] admin = getAdminServer(targetName, conn);
        return admin == null || admin[1] == null ? defaultHome : admin[1];
    }

    /**
     * @return the OCM name: the EM name, without its farm when the domain has
     *         no JRF (isJRFApplicable is not true)
     */
    public static String getWLServerTargetName(String targetName, String targetType, Connection conn)
        throws HarvesterException
    {
        String[] parts = targetName.split("/");
        if (parts.length < 3 || !parts[1].startsWith("Farm_"))
        {
            return targetName;
        }
        // Binds the domain target's name, for example "/Farm_d/d" for "/Farm_d/d/s1".
        ArrayList rows = query(JRF_SQL, "/" + parts[1] + "/" + parts[2], 1, conn);
        boolean jrf = rows != null && "true".equals(((Object[])rows.get(0))[0]);
        // Without JRF the farm is cut: "/Farm_d/d/s1" loses parts[1] plus its slash, 7 characters,
        // which leaves "/d/s1".
        return jrf ? targetName : targetName.substring(parts[1].length() + 1);
    }

    public static String getFarmTargetName(String targetName, Connection conn)
    {
        return targetName;
    }

    private static String[] getAdminServer(String targetName, Connection conn) throws HarvesterException
    {
        String[] parts = targetName.split("/");
        if (parts.length < 2)
        {
            return null;
        }
        // With a domain part the prefix is "/Farm_d/d"; a two-part name such as "/Farm_d" is used
        // as it stands.
        String domain = parts.length > 2 ? "/" + parts[1] + "/" + parts[2] : "/" + parts[1];
        // LIKE "/Farm_d/d/%" matches every server under the domain; only the first admin server
        // row is used.
        ArrayList rows = query(ADMIN_SERVER_SQL, domain + "/%", 2, conn);
        if (rows == null)
        {
            return null;
        }
        Object[] row = (Object[])rows.get(0);
        return new String[] {(String)row[0], (String)row[1]};
    }

    private static ArrayList query(String sql, String bind, int columns, Connection conn) throws HarvesterException
    {
        ArrayList inputs = new ArrayList(1);
        // One input row with one value, matching the single placeholder that each of the two
        // queries has.
        inputs.add(new Object[] {bind});
        int[] types = new int[columns];
        int[] sizes = new int[columns];
        java.util.Arrays.fill(types, 1);
        java.util.Arrays.fill(sizes, 1024);
        try
        {
            return TrackUtilities.executePreparedStatement((OracleConnection)conn, sql, new int[] {1}, inputs,
                                                           types, sizes, false);
        }
        catch (Exception e)
        {
            throw new HarvesterException("Getting WebLogic admin server failed: " + e.getMessage(), e);
        }
    }
}
