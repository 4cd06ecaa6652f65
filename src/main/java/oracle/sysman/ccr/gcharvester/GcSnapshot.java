package oracle.sysman.ccr.gcharvester;

import java.sql.Timestamp;
import java.util.ArrayList;

import oracle.jdbc.OracleConnection;
import oracle.sysman.eml.ecm.track.TrackUtilities;

/**
 * The EM snapshot a collection is made from, as it stood when the collection
 * started: its current snapshot (mgmt_ecm_snapshot, is_current = 'Y'). A
 * collection made while EM replaced the snapshot is made again.
 */
class GcSnapshot
{
    private static final String CURRENT_SNAPSHOT_SQL =
        "SELECT snapshot_guid FROM mgmt_ecm_snapshot WHERE target_name = ? AND target_type = ?"
        + " AND snapshot_type = ? AND is_current = 'Y'";

    private static final String TARGET_SQL =
        "SELECT target_name FROM mgmt_targets WHERE target_name = ? AND target_type = ?";

    private GcCollectionInfo m_info;
    private Timestamp m_startTimestamp;
    private String m_snapshotGuid;

    GcSnapshot(GcCollectionInfo info) throws HarvesterException
    {
        m_info = info;
        m_startTimestamp = new Timestamp(System.currentTimeMillis());
        m_snapshotGuid = "OCheck".equals(info.getSnapshotType()) ? null : currentSnapshot();
    }

    Timestamp getStartTimestamp()
    {
        return m_startTimestamp;
    }

    /** @return true when the current snapshot is no longer the one at the start */
    boolean snapshotChanged() throws HarvesterException
    {
        String now = currentSnapshot();
        return m_snapshotGuid == null ? now != null : !m_snapshotGuid.equals(now);
    }

    /**
     * @param lastOhMetricIsEmpty true when the last metric of an Oracle home
     *        came back without rows (the home is gone from its host)
     * @return true when the target is still in the repository
     */
    boolean targetExists(boolean lastOhMetricIsEmpty) throws HarvesterException
    {
        if ("oracle_home".equals(m_info.getTargetType()))
        {
            return !lastOhMetricIsEmpty && query(TARGET_SQL, new Object[] {m_info.getTargetName(), "host"}) != null;
        }
        return query(TARGET_SQL, new Object[] {m_info.getTargetName(), m_info.getTargetType()}) != null;
    }

    private String currentSnapshot() throws HarvesterException
    {
        String targetType = m_info.getTargetType();
        String snapshotType = m_info.getSnapshotType();
        if ("oracle_home".equals(targetType))
        {
            // homes are part of their host's configuration
            targetType = "host";
            snapshotType = "host_configuration";
        }
        ArrayList rows = query(CURRENT_SNAPSHOT_SQL, new Object[] {m_info.getTargetName(), targetType, snapshotType});
        return rows == null ? null : (String)((Object[])rows.get(0))[0];
    }

    private ArrayList query(String sql, Object[] binds) throws HarvesterException
    {
        ArrayList inputs = new ArrayList(1);
        inputs.add(binds);
        try
        {
            return TrackUtilities.executePreparedStatement((OracleConnection)m_info.getConnection(), sql,
                    new int[] {1, 1, 1}, inputs, new int[] {1}, new int[] {256}, false);
        }
        catch (Exception e)
        {
            String errMsg = "Failed to read the EM snapshot of target " + m_info.getTargetName() + ": " + e.getMessage();
            throw new HarvesterException(errMsg, e);
        }
    }
}
