package oracle.sysman.ccr.util;

import java.io.File;

import oracle.sysman.ccr.collector.Collector;

/**
 * The folders of the collector's home (ORACLE_HOME) and of its
 * configuration home (CCR_CONFIG_HOME), relative to those homes.
 */
public class UplinkPath
{
    public static final String CONFIG_PATH = "config";

    public static final String DEFAULT_CONFIG_PATH =
        FileSpec.catfile(new String[]{CONFIG_PATH, "default"});

    public static final String DIAGCHECKS_PATH = "diagchecks";

    public static final String DIAGCHECK_WALLET_PATH =
        FileSpec.catfile(new String[]{CONFIG_PATH, "diagchecks_wallet"});

    public static final String DTD_HOME_PATH = "dtd";

    public static final String INVENTORY_PATH = "inventory";

    public static final String INVENTORY_PENDING_DEPLOYMENT_PATH =
        FileSpec.catfile(new String[]{INVENTORY_PATH, "pending"});

    public static final String LIVE_LINK_PATH = "livelink";

    public static final String LOG_PATH = "log";

    public static final String STATE_PATH = "state";

    public static final String STATE_DIAGNOSTIC_PATH =
        FileSpec.catfile(new String[]{STATE_PATH, "diagnostic"});

    public static final String STATE_PREVIOUS_PATH =
        FileSpec.catfile(new String[]{STATE_PATH, "previous"});

    public static final String STATE_REVIEW_PATH =
        FileSpec.catfile(new String[]{STATE_PATH, "review"});

    public static final String STATE_UPLOAD_PATH =
        FileSpec.catfile(new String[]{STATE_PATH, "upload"});

    /**
     * The properties file of an Enterprise Manager agent, relative to the
     * collector's home. The collector runs in grid agent mode when it is
     * installed in an agent's home, beside its sysman folder.
     */
    public static final String AGENT_PROPERTIES_PATH =
        FileSpec.catfile(new String[]{"..", "sysman", "config",
                                      "emd.properties"});

    /**
     * The properties file of an Enterprise Manager management service
     * (OMS), relative to the collector's home: the collector runs in OMS
     * mode when it is installed in the OMS's home.
     */
    static final String OMS_PROPERTIES_PATH =
        FileSpec.catfile(new String[]{"..", "sysman", "config",
                                      "emoms.properties"});

    public static boolean gridAgentMode()
    {
        return new File(Collector.getOracleHome(), AGENT_PROPERTIES_PATH)
            .isFile();
    }

    public static boolean omsMode()
    {
        return new File(Collector.getOracleHome(), OMS_PROPERTIES_PATH)
            .isFile();
    }

    /**
     * Returns true when the collector runs under Grid Control: in an
     * agent's home or in the OMS's home.
     */
    public static boolean isGCMode()
    {
        return gridAgentMode() || omsMode();
    }

    /**
     * The folder of the discovery scripts of a plugin, relative to the
     * collector's home.
     */
    public static String getDiscoverPath(String pluginId)
    {
        return FileSpec.catfile(new String[]{"discover", pluginId});
    }

    /**
     * The folder of the collection scripts of a plugin, relative to the
     * collector's home.
     */
    public static String getScriptsPath(String pluginId)
    {
        return FileSpec.catfile(new String[]{"scripts", pluginId});
    }

    /**
     * The folder of the default collections of a plugin (one file per
     * target type), relative to the collector's home.
     */
    public static String getDefaultCollectionPath(String pluginId)
    {
        return FileSpec.catfile(new String[]{"default_collection", pluginId});
    }
}
