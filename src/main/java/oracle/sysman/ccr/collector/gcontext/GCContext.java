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
}
