package oracle.sysman.ccr.collector.util;

/**
 * Settings shared with the Enterprise Manager agent when the collector
 * runs in an agent's home.
 */
public class AgentConfig
{
    private static String s_agentSeed = null;

    /**
     * Keeps the seed of the agent's credentials, read from standard input
     * or derived from the host name.
     */
    public static void setAgentSeed(String agentSeed)
    {
        s_agentSeed = agentSeed;
    }
}
