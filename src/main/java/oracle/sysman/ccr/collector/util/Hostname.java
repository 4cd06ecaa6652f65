package oracle.sysman.ccr.collector.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The name of the host the collector runs on.
 */
public class Hostname
{
    /**
     * Returns the host name, or null when it cannot be determined.
     */
    public static String getHostname()
    {
        try
        {
            return InetAddress.getLocalHost().getHostName();
        }
        catch (UnknownHostException uhe)
        {
            return null;
        }
    }
}
