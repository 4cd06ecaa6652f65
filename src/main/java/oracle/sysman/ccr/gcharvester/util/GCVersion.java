package oracle.sysman.ccr.gcharvester.util;

import oracle.sysman.ccr.util.Utils;

/**
 * The version of the Grid Control (EM core) whose repository the harvester
 * reads, set by GCHarvesterEnv.init(). While it is unknown the harvester
 * takes the current version.
 */
public class GCVersion
{
    private static String s_version = null;

    static void setVersion(String version)
    {
        s_version = version;
    }

    /** @return true for a Grid Control older than 11.1 */
    public static boolean pre11_1GC()
    {
        return olderThan("11.1.0.1.0");
    }

    /** @return true for a Grid Control older than 11.2 */
    public static boolean pre11_2GC()
    {
        return olderThan("11.2.0.1.0");
    }

    private static boolean olderThan(String version)
    {
        return s_version != null && Utils.compareVersions(s_version, version, 0) < 0;
    }
}
