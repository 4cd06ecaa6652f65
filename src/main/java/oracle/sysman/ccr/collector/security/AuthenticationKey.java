package oracle.sysman.ccr.collector.security;

/**
 * The key the collector authenticates with; its class tells how the
 * collector was registered.
 */
public abstract class AuthenticationKey
{
    private String m_key;
    private boolean m_uniqueCSI;

    AuthenticationKey(String key, boolean uniqueCSI)
    {
        m_key = key;
        m_uniqueCSI = uniqueCSI;
    }

    String getKeyString()
    {
        return m_key;
    }

    /**
     * @return true when the registration belongs to one customer support
     *         identifier (CSI) only
     */
    public boolean holdsUniqueCSI() throws AuthenticationFailure
    {
        return m_uniqueCSI;
    }
}
