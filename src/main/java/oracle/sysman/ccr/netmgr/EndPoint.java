package oracle.sysman.ccr.netmgr;

import java.net.Proxy;

/**
 * A content receiver the collector has reached, with the proxy (or
 * Proxy.NO_PROXY) it was reached through.
 */
public class EndPoint
{
    private EndPointAddr m_addr;
    private Proxy m_proxy;

    public EndPoint(EndPointAddr addr, Proxy proxy)
    {
        m_addr = addr;
        m_proxy = proxy;
    }
}
