package oracle.sysman.ccr.collector.util;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

/**
 * Settings shared with the Enterprise Manager agent when the collector
 * runs in an agent's home: the agent's emd.properties.
 */
public class AgentConfig extends Config
{
    private static AgentConfig s_instance = null;

    private static String s_agentSeed = null;

    private AgentConfig()
    {
        super(FileSpec.catfile(new String[]{Collector.getOracleHome(),
                UplinkPath.AGENT_PROPERTIES_PATH}), null);
    }

    public static synchronized AgentConfig getInstance()
    {
        if (s_instance == null)
        {
            s_instance = new AgentConfig();
        }
        return s_instance;
    }

    /**
     * Keeps the seed of the agent's credentials, read from standard input
     * or derived from the host name.
     */
    public static void setAgentSeed(String agentSeed)
    {
        s_agentSeed = agentSeed;
    }

    /**
     * The home that holds the collector's shipped configuration
     * (config/default).
     */
    public static String getCCRRootConfigDir()
    {
        return Collector.getOracleHome();
    }

    /**
     * The folder under which the collector keeps its state (collections,
     * uploads, logs): the config home.
     */
    public static String getRootStateDir()
    {
        return Collector.getCCRConfigHome();
    }
}
