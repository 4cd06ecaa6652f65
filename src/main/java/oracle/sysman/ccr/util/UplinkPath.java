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

    /**
     * The properties file of an Enterprise Manager agent, relative to the
     * collector's home. The collector runs in grid agent mode when it is
     * installed in an agent's home, beside its sysman folder.
     */
    private static final String AGENT_PROPERTIES_PATH =
        FileSpec.catfile(new String[]{"..", "sysman", "config",
                                      "emd.properties"});

    public static boolean gridAgentMode()
    {
        return new File(Collector.getOracleHome(), AGENT_PROPERTIES_PATH)
            .isFile();
    }
}
