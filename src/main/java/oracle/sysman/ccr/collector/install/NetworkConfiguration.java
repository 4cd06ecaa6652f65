package oracle.sysman.ccr.collector.install;

/**
 * The network settings with which the collector reaches the content
 * receiver: directly, or through an HTTP proxy (host, port and, when the
 * proxy asks for it, user and password).
 */
public class NetworkConfiguration
{
    private String m_proxyHost;
    private String m_proxyPort;
    private String m_proxyUser;
    private String m_proxyPassword;

    public void setProxy(String host, String port, String user, String password)
    {
        m_proxyHost = host;
        m_proxyPort = port;
        m_proxyUser = user;
        m_proxyPassword = password;
    }

    public String getProxyHost()
    {
        return m_proxyHost;
    }

    public String getProxyPort()
    {
        return m_proxyPort;
    }

    public String getProxyUser()
    {
        return m_proxyUser;
    }

    public String getProxyPassword()
    {
        return m_proxyPassword;
    }
}
