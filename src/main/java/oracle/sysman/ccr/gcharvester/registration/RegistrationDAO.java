package oracle.sysman.ccr.gcharvester.registration;

import java.sql.Connection;
import java.util.ArrayList;

import oracle.jdbc.OracleConnection;
import oracle.sysman.ccr.gcharvester.HarvesterException;
import oracle.sysman.eml.ecm.track.TrackUtilities;

/**
 * Reads the OCM registrations kept in the EM repository (em_ocm_registrations):
 * a row of RegistrationSql's registration queries, by column index.
 */
public class RegistrationDAO
{
    public static final int RGTR_ID = 0;
    public static final int HOSTNAME = 1;
    public static final int ORACLE_HOME = 2;
    public static final int ORACLE_CONFIG_HOME = 3;
    public static final int GC_HOSTNAME = 5;
    public static final int GC_ORACLE_HOME = 6;
    public static final int ORG_ID = 8;
    public static final int CLIENT_KEY = 11;
    public static final int IS_AUTHENTICATED = 12;
    public static final int IS_UNIQUE_CSI = 13;
    public static final int RGTR_STATUS = 16;

    private static final int COLUMNS = 18;

    /** @return true when the registration waits to be (re)synchronized */
    public static boolean isPendingRegistration(Object registrationId, Connection conn) throws HarvesterException
    {
        String[] reg = getRegistration(RegistrationSql.REG_BY_ID, new Object[] {registrationId}, conn);
        return reg != null && reg[RGTR_STATUS] != null && reg[RGTR_STATUS].startsWith("PENDING");
    }

    /** @return the registration that the target is mapped to, or null */
    public static String[] getTargetRegistration(String targetName, String targetType, Connection conn)
        throws HarvesterException
    {
        return getRegistration(RegistrationSql.REG_BY_TARGET, new Object[] {targetName, targetType}, conn);
    }

    /** @return the GC registration of the OCM collector of the home on the host, or null */
    public static String[] getHomeRegistration(String hostName, String oracleHome, Connection conn)
        throws HarvesterException
    {
        return getRegistration(RegistrationSql.REG_BY_HOST_AND_OH, new Object[] {hostName, oracleHome}, conn);
    }

    /** @return a GC registration of the host, or null */
    public static String[] getHostRegistration(String hostName, Connection conn) throws HarvesterException
    {
        return getRegistration(RegistrationSql.REG_BY_HOST, new Object[] {hostName}, conn);
    }

    /** @return the default registration (the one of the OMS's collector), or null */
    public static String[] getDefaultRegistration(Connection conn) throws HarvesterException
    {
        return getRegistration(RegistrationSql.REG_DEFAULT, new Object[0], conn);
    }

    private static String[] getRegistration(String sql, Object[] binds, Connection conn) throws HarvesterException
    {
        ArrayList inputs = new ArrayList(1);
        inputs.add(binds);
        int[] types = new int[COLUMNS];
        int[] sizes = new int[COLUMNS];
        java.util.Arrays.fill(types, 1);
        java.util.Arrays.fill(sizes, 256);
        try
        {
            ArrayList rows = TrackUtilities.executePreparedStatement((OracleConnection)conn, sql,
                    new int[] {1, 1}, inputs, types, sizes, false);
            if (rows == null)
            {
                return null;
            }
            Object[] row = (Object[])rows.get(0);
            String[] reg = new String[row.length];
            for (int i = 0; i < row.length; i++)
            {
                reg[i] = (String)row[i];
            }
            return reg;
        }
        catch (Exception e)
        {
            throw new HarvesterException("Failed to read OCM registration: " + e.getMessage(), e);
        }
    }
}
