package oracle.sysman.ccr.collector.gcontext;

/**
 * The context of a collection made for Grid Control (GC mode): the
 * identity (host, home, customer org id) and the registration state
 * that the upload files are written for. The GC harvester makes them.
 */
public class GCContext
{
    private String m_hostName = null;
    private String m_oracleHome = null;
    private String m_orgId = null;
    private String m_harvesterSource = null;
    private boolean m_authenticated = false;
    private boolean m_uniqueCSI = false;
    private boolean m_forceUpload = false;

    public String getHarvesterSource()
    {
        return m_harvesterSource;
    }

    public String getHostName()
    {
        return m_hostName;
    }

    public String getOracleHome()
    {
        return m_oracleHome;
    }

    public String getOrgId()
    {
        return m_orgId;
    }

    public boolean hasUniqueCSI()
    {
        return m_uniqueCSI;
    }

    public boolean isAuthenticated()
    {
        return m_authenticated;
    }

    public boolean isForceUpload()
    {
        return m_forceUpload;
    }

    private String m_registrationId = null;
    private String m_clientKey = null;
    private String m_oracleConfigHome = null;
    private boolean m_proxy = false;

    /**
     * A context of a registration of the harvester's repository: the
     * registration id, the identity the files are sent with and whether the
     * targets are uploaded by proxy (under their own host and home).
     */
    public GCContext(String registrationId, String hostName, String oracleHome, String oracleConfigHome,
                     String orgId, String clientKey, String harvesterSource, boolean authenticated,
                     boolean uniqueCSI, boolean forceUpload, boolean proxy)
    {
        m_registrationId = registrationId;
        m_hostName = hostName;
        m_oracleHome = oracleHome;
        m_oracleConfigHome = oracleConfigHome;
        m_orgId = orgId;
        m_clientKey = clientKey;
        m_harvesterSource = harvesterSource;
        m_authenticated = authenticated;
        m_uniqueCSI = uniqueCSI;
        m_forceUpload = forceUpload;
        m_proxy = proxy;
    }

    public String getRegistrationId()
    {
        return m_registrationId;
    }

    public String getClientKey()
    {
        return m_clientKey;
    }

    public String getOracleConfigHome()
    {
        return m_oracleConfigHome;
    }

    public boolean isProxy()
    {
        return m_proxy;
    }
}
