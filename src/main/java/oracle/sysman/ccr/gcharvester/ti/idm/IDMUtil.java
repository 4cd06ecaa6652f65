package oracle.sysman.ccr.gcharvester.ti.idm;

import java.sql.Connection;

/**
 * OCM identity of Identity Management targets (oracle_ovd, oracle_ldap,
 * oracle_federation, oracle_eps_server): EM names them after their farm
 * (/Farm_&lt;domain&gt;/...); OCM drops the farm.
 */
public class IDMUtil
{
    public static String getIDMTargetName(String targetName, String targetType, Connection conn)
    {
        String[] parts = targetName.split("/");
        if (parts.length > 2 && parts[1].startsWith("Farm_"))
        {
            return targetName.substring(parts[1].length() + 1);
        }
        return targetName;
    }
}
