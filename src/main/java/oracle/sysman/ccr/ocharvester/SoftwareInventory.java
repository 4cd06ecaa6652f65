package oracle.sysman.ccr.ocharvester;

import java.util.HashMap;
import java.util.Map;

/**
 * The software inventory (packages and patches) of the hosts Ops Center
 * manages, by host name.
 */
public class SoftwareInventory
{
    private Map<String, OSInventory> m_hosts = new HashMap<String, OSInventory>();

    public void addhost(OSInventory inv)
    {
        m_hosts.put(inv.getName(), inv);
    }

    /**
     * @return the inventory of the host, or null when it has none
     */
    public OSInventory findhost(String hostname)
    {
        return m_hosts.get(hostname);
    }
}
