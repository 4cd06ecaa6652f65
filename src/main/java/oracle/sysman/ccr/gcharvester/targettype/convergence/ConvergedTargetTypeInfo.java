package oracle.sysman.ccr.gcharvester.targettype.convergence;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import oracle.jdbc.OracleConnection;
import oracle.sysman.ccr.collector.targets.metadata.TargetMetadata;
import oracle.sysman.ccr.collector.targets.metadata.TargetMetadataManager;
import oracle.sysman.ccr.gcharvester.HarvesterException;
import oracle.sysman.eml.ecm.track.TrackUtilities;

/**
 * The OCM identity of a target of a converged type (one whose OCM metadata
 * is EM's, CONVERGED="TRUE"): it keeps its EM name, its EM target GUID is its
 * unique id, and its instance properties are its EM properties. A type that
 * crosses hosts (CROSS_HOST) has no host of its own, a type that needs a
 * unique id (UNIQUE_ID_REQD) no Oracle home: these are made up.
 */
public class ConvergedTargetTypeInfo
{
    static final String NO_HOME = "N/A";

    private String m_targetType;

    public ConvergedTargetTypeInfo(String targetType)
    {
        m_targetType = targetType;
    }

    private TargetMetadata metadata()
    {
        return TargetMetadataManager.getTargetMetadata(m_targetType);
    }

    public String getTargetName(String emTargetName, String targetVersion, Connection conn)
    {
        return emTargetName;
    }

    public String getUniqueId(String emTargetName, Connection conn) throws HarvesterException
    {
        ArrayList rows = query("SELECT target_guid FROM mgmt_targets WHERE target_name = ? AND target_type = ?",
                               new Object[] {emTargetName, m_targetType}, 1, conn);
        return rows == null ? null : (String)((Object[])rows.get(0))[0];
    }

    public boolean hasFakeOracleHome(Connection conn)
    {
        return metadata().getIsUniqueIdReqd();
    }

    public boolean hasFakeHost(Connection conn)
    {
        return metadata().targetTypeCrossesHosts();
    }

    public String getOracleHome(String emTargetName, String emHomePath, Connection conn)
    {
        return NO_HOME;
    }

    public String getHostName(String emTargetName, String emHostName, Connection conn)
    {
        return emHostName;
    }

    /**
     * @return the EM instance properties of the target that its OCM metadata names
     */
    public Map getTargetProperties(String emTargetName, String homePath, String hostName, String uniqueId,
                                   Connection conn) throws HarvesterException
    {
        Map props = new HashMap();
        ArrayList rows = query("SELECT p.property_name, p.property_value FROM mgmt_target_properties p, mgmt_targets t"
                               + " WHERE t.target_name = ? AND t.target_type = ? AND t.target_guid = p.target_guid"
                               + " AND p.property_type = 'INSTANCE'",
                               new Object[] {emTargetName, m_targetType}, 2, conn);
        for (int i = 0; rows != null && i < rows.size(); i++)
        {
            Object[] row = (Object[])rows.get(i);
            if (metadata().getInstanceProperty((String)row[0]) != null)
            {
                props.put(row[0], row[1]);
            }
        }
        return props;
    }

    static ArrayList query(String sql, Object[] binds, int columns, Connection conn) throws HarvesterException
    {
        ArrayList inputs = new ArrayList(1);
        inputs.add(binds);
        int[] types = new int[columns];
        int[] sizes = new int[columns];
        java.util.Arrays.fill(types, 1);
        java.util.Arrays.fill(sizes, 1024);
        try
        {
            return TrackUtilities.executePreparedStatement((OracleConnection)conn, sql, new int[] {1, 1, 1},
                                                           inputs, types, sizes, false);
        }
        catch (Exception e)
        {
            throw new HarvesterException("Query of the EM repository failed: " + e.getMessage(), e);
        }
    }
}
