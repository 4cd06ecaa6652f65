package oracle.sysman.ccr.collector.util;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

/**
 * The collector's settings: the defaults shipped in
 * $ORACLE_HOME/config/default/collector.properties, overridden by the
 * user's values in $CCR_CONFIG_HOME/config/collector.properties.
 */
public class UplinkHomeConfig extends Config
{
    static final String COLLECTOR_PROPERTIES = "collector.properties";

    private static UplinkHomeConfig s_instance = null;

    private static Boolean s_disconnected = null;

    private UplinkHomeConfig()
    {
        super(FileSpec.catfile(new String[]{Collector.getOracleHome(),
                UplinkPath.DEFAULT_CONFIG_PATH, COLLECTOR_PROPERTIES}),
              getUserFile());
    }

    static String getUserFile()
    {
        return FileSpec.catfile(new String[]{Collector.getCCRConfigHome(),
                UplinkPath.CONFIG_PATH, COLLECTOR_PROPERTIES});
    }

    public static synchronized UplinkHomeConfig getInstance()
    {
        if (s_instance == null)
        {
            s_instance = new UplinkHomeConfig();
        }
        return s_instance;
    }

    /**
     * Returns true when the collector is configured to run without a
     * connection to Oracle (ccr.disconnected) and has not been connected.
     */
    public static synchronized boolean isDisconnected()
    {
        if (s_disconnected == null)
        {
            s_disconnected = Boolean.valueOf(
                getInstance().getProperty("ccr.disconnected", false));
        }
        return s_disconnected.booleanValue();
    }

    public static synchronized void setConnected()
    {
        s_disconnected = Boolean.FALSE;
    }
}
