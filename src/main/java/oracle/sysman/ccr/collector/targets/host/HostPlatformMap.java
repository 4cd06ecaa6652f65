package oracle.sysman.ccr.collector.targets.host;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Maps the operating system of a host to the platform version ID of
 * Oracle's support site. The map is the resource HostPlatformMap.map beside
 * this class: lines <code>platform name|version|vendor|product=ID</code>, where
 * an empty vendor or product matches any.
 */
public class HostPlatformMap
{
    static final String MAP_RESOURCE = "HostPlatformMap.map";

    private static HostPlatformMap s_instance = null;

    private Properties m_map = new Properties();

    /**
     * On failure, getInstance() throws and s_instance stays null, so the next call tries the
     * resource again.
     */
    private HostPlatformMap() throws HostPlatformMappingException
    {
        InputStream in = HostPlatformMap.class.getResourceAsStream(MAP_RESOURCE);
        try
        {
            if (in == null)
                throw new IOException(MAP_RESOURCE + " not found");
            // Properties format: a space, ':' or '=' in a platform name must be escaped with a
            // backslash, or the key ends there.
            m_map.load(in);
            in.close();
        }
        catch (IOException e)
        {
            throw new HostPlatformMappingException("Unable to read the host platform map: " + e.getMessage(), e);
        }
    }

    public static synchronized HostPlatformMap getInstance() throws HostPlatformMappingException
    {
        if (s_instance == null)
            s_instance = new HostPlatformMap();
        return s_instance;
    }

    /**
     * @return the platform version ID of the operating system, -1 when the map has none
     */
    public Integer getPlatformVersionID(String version, String vendor, String platformName, String product)
    {
        // Keys are tried from most to least specific. For name P, version 7, vendor V and product
        // R: "P|7|V|R", "P|7|V|", "P|7||R", then "P|7||".
        String[] keys = { platformName + "|" + version + "|" + vendor + "|" + product,
                          platformName + "|" + version + "|" + vendor + "|",
                          platformName + "|" + version + "||" + product,
                          platformName + "|" + version + "||" };
        for (int i = 0; i < keys.length; i++)
        {
            String id = m_map.getProperty(keys[i]);
            if (id != null)
                return Integer.valueOf(id.trim());
        }
        return Integer.valueOf(-1);
    }
}
