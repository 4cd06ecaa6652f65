/*
 * Holds the string keys for properties that carry a target's earlier identity: old name, host,
 * configuration home and unique ID.
 */
package oracle.sysman.ccr.gcharvester.ti.common;

import java.sql.Connection;
import java.util.Map;

import oracle.sysman.ccr.collector.util.OutOfPlaceUpgradeClient;
import oracle.sysman.ccr.gcharvester.HarvesterException;

public class HarvesterTargetProperies
{

    public HarvesterTargetProperies()
    {
    }

    public static Map getTargetProperties(String targetName, String targetType, String mgmtAgentHost, String targetOracleHome, String assocConfigHome, Connection emRepEmbeddedConn)
        throws HarvesterException
    {
        return null;
    }

    public static final String OLD_NAME_PROP = "OLD_NAME";
    /**
     * Taken from OutOfPlaceUpgradeClient so this key is the same string that class uses for the
     * old host attribute.
     */
    public static final String OLD_HOST_PROP = OutOfPlaceUpgradeClient.OLD_HOST_ATTR;
    public static final String OLD_OH_PROP = "OLD_ORACLE_CONFIG_HOME";
    public static final String OLD_OCM_PROP = "OLD_ORACLE_CONFIG_HOME";
    public static final String OLD_UNIQUE_ID_PROP = "OLD_UNIQUE_ID";
}
