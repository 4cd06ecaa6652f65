package oracle.sysman.ccr.gcharvester;

import java.util.ArrayList;

import oracle.jdbc.OracleConnection;
import oracle.sysman.ccr.collector.install.NetworkConfiguration;
import oracle.sysman.ccr.collector.install.OCMRegistrationPrincipal;
import oracle.sysman.ccr.gcharvester.util.OCMConfigureUtil;
import oracle.sysman.ccr.netmgr.EndPoint;
import oracle.sysman.eml.ecm.track.TrackUtilities;

import org.apache.log4j.Category;

/**
 * Configures the OMS's collector from the EM repository: connects it to the
 * content receiver and registers it with EM's My Oracle Support (Metalink)
 * account, kept in the upload properties metalink_username and
 * metalink_password, by the collector's configuration script (see
 * OCMConfigureUtil).
 */
public class GCConfigureCCR
{
    private static final Category s_log = Category.getInstance(GCConfigureCCR.class.getName());

    static final String MOS_USER_PROP = "metalink_username";
    static final String MOS_PASSWORD_PROP = "metalink_password";

    /**
     * @return EM's My Oracle Support user name and password, or null when the
     *         repository has none
     */
    public static String[] getEMMetalinkCredentials(OracleConnection conn) throws GCConfigureCCRException
    {
        String user = getProperty(conn, MOS_USER_PROP);
        String password = getProperty(conn, MOS_PASSWORD_PROP);
        return (user == null || password == null) ? null : new String[] {user, password};
    }

    private static String getProperty(OracleConnection conn, String name) throws GCConfigureCCRException
    {
        ArrayList binds = new ArrayList(1);
        binds.add(new Object[] {name});
        try
        {
            ArrayList rows = TrackUtilities.executePreparedStatement(conn, HarvesterSql.GET_STRING_PROPERTY,
                    new int[] {1}, binds, new int[] {1}, new int[] {256}, false);
            return rows == null ? null : (String)((Object[])rows.get(0))[0];
        }
        catch (Exception e)
        {
            throw new GCConfigureCCRException("Failed to get " + name + " from the EM repository: " + e.getMessage(), e);
        }
    }

    /**
     * Connects the collector (leaves disconnected mode), with EM's account when
     * the repository has one.
     */
    public static void configCCR(OracleConnection conn) throws GCConfigureCCRException
    {
        String[] credentials = getEMMetalinkCredentials(conn);
        configCCR(conn, credentials != null, credentials != null ? credentials : new String[] {"", ""});
    }

    /**
     * Connects the collector to the content receiver and registers it with the account.
     * @param authenticated true: the account must have a user name and a password
     * @param credentials   user name and password
     */
    public static void configCCR(OracleConnection conn, boolean authenticated, String[] credentials)
        throws GCConfigureCCRException
    {
        String configCCR = OCMConfigureUtil.getConfigCCRFile();
        if (configCCR == null)
        {
            throw new GCConfigureCCRException("The OCM home has no configuration script");
        }
        String responseFile = null;
        try
        {
            NetworkConfiguration ncfg = new NetworkConfiguration();
            EndPoint endPoint = OCMConfigureUtil.testConnectionWrapper(ncfg);
            OCMRegistrationPrincipal principal =
                OCMConfigureUtil.createOCMPrincipal(endPoint, credentials[0], credentials[1], !authenticated);
            responseFile = OCMConfigureUtil.getResponseFile();
            OCMConfigureUtil.createResponseFile(ncfg, principal, responseFile);
            OCMConfigureUtil.execConfigCCR(configCCR, responseFile);
            s_log.info("GC OCM Harvester: OCM configured by " + configCCR);
        }
        catch (Exception e)
        {
            throw new GCConfigureCCRException("Failed to configure OCM: " + e.getMessage(), e);
        }
        finally
        {
            if (responseFile != null)
            {
                OCMConfigureUtil.deleteResponseFile(responseFile);
            }
        }
    }
}
