package oracle.sysman.ccr.gcharvester;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;
import oracle.sysman.ccr.gcharvester.ti.idm.IdmOvdHarvester;
import oracle.sysman.ccr.gcharvester.ti.weblogic.FarmHarvester;
import oracle.sysman.ccr.gcharvester.ti.weblogic.J2eeApplicationHarvester;
import oracle.sysman.ccr.gcharvester.ti.weblogic.WLClusterHarvester;
import oracle.sysman.ccr.gcharvester.ti.weblogic.WLDomainHarvester;
import oracle.sysman.ccr.gcharvester.ti.weblogic.WLServerHarvester;
import oracle.sysman.ccr.gcharvester.util.GCVersion;
import oracle.sysman.eml.ecm.track.TrackUtilities;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

/**
 * The harvester's metadata: the EM snapshot types it harvests (the
 * definitions of the ti packages) and their version, which the repository
 * keeps (mgmt_ocm_upl_props major_version, minor_version) with the tables
 * it tracks (mgmt_ocm_upl_md_tbls, mgmt_ocm_upl_periodic_full).
 */
public class HarvesterMetadata
{
    private static final Category s_log = Category.getInstance(HarvesterMetadata.class.getName());

    static final int MAJOR_VERSION = 4;
    static final int MINOR_VERSION = 0;

    private static HarvesterMetadata s_instance = null;

    private LinkedHashMap m_snapshots = new LinkedHashMap();

    private HarvesterMetadata()
    {
        add(WLServerHarvester.createWLSnapshotMD());
        add(WLDomainHarvester.createWLDomainSnapshotMD());
        add(WLClusterHarvester.createWLClusterSnapshotMD());
        add(J2eeApplicationHarvester.createJ2eeApplicationSnapshotMD());
        add(FarmHarvester.createFarmSnapshotMD());
        add(IdmOvdHarvester.createIDMOVDSnapshotMD());
    }

    private void add(HarvesterSnapshotMD md)
    {
        m_snapshots.put(md.getEMTargetType() + "/" + md.getEMSnapshotType(), md);
    }

    public static synchronized HarvesterMetadata getInstance(OracleConnection conn)
    {
        if (s_instance == null)
        {
            s_instance = new HarvesterMetadata();
        }
        return s_instance;
    }

    /** @return the metadata of the EM snapshot type of the target type, or null */
    public HarvesterSnapshotMD getSnapshotMD(String targetType, String snapshotType)
    {
        return (HarvesterSnapshotMD)m_snapshots.get(targetType + "/" + snapshotType);
    }

    /**
     * Compares the harvester's metadata version with the repository's.
     * @return 100 when the repository has none; 2 or 1 when the harvester's
     *         major or minor version is newer (the repository is to be
     *         populated again); 0 when they are the same; -1 when the
     *         repository's minor version is newer; -2 when its major version
     *         is newer (this OMS is too old to harvest it)
     */
    public static int compareVersionVsRepository(OracleConnection conn) throws HarvesterException
    {
        ArrayList rows;
        try
        {
            rows = TrackUtilities.executePreparedStatement(conn, HarvesterSql.GET_REPOSITORY_METADATA_VERSION,
                    null, null, new int[] {2, 2}, new int[] {0, 0}, false);
        }
        catch (Exception e)
        {
            String errMsg = "Failed to get the harvester metadata version of the repository: " + e.getMessage();
            s_log.error("GC OCM Harvester: " + errMsg);
            throw new HarvesterException(errMsg, e);
        }
        Object[] row = rows == null ? new Object[2] : (Object[])rows.get(0);
        if (row[0] == null)
        {
            return 100;
        }
        int major = ((Integer)row[0]).intValue();
        int minor = row[1] == null ? 0 : ((Integer)row[1]).intValue();
        if (MAJOR_VERSION != major)
        {
            return MAJOR_VERSION > major ? 2 : -2;
        }
        if (MINOR_VERSION != minor)
        {
            return MINOR_VERSION > minor ? 1 : -1;
        }
        return 0;
    }

    /**
     * Writes the tables of the harvester's snapshot types and their full
     * update periods to the repository, then the metadata version.
     */
    public void populateRepository(OracleConnection conn) throws HarvesterException
    {
        ArrayList tables = new ArrayList();
        ArrayList periodic = new ArrayList();
        for (Iterator it = m_snapshots.values().iterator(); it.hasNext(); )
        {
            HarvesterSnapshotMD snapshot = (HarvesterSnapshotMD)it.next();
            for (Iterator m = snapshot.getEMMetricMDs().iterator(); m.hasNext(); )
            {
                HarvesterEMMetricMD metric = (HarvesterEMMetricMD)m.next();
                tables.add(new Object[] {snapshot.getEMTargetType(), snapshot.getEMSnapshotType(),
                                         metric.getTableName(), Integer.valueOf(metric.getKind())});
                if (metric.getPeriod() > 0)
                {
                    periodic.add(new Object[] {snapshot.getEMTargetType(), snapshot.getEMSnapshotType(),
                                               metric.getTableName(), Float.valueOf(metric.getPeriod())});
                }
            }
        }
        try
        {
            execute(conn, HarvesterSql.CLEAR_MD_TBLS, null);
            TrackUtilities.executePreparedStatement(conn, HarvesterSql.POPULATE_MD_TBL, new int[] {1, 1, 1, 2},
                                                    tables, null, null, false);
            if (!periodic.isEmpty())
            {
                TrackUtilities.executePreparedStatement(conn, HarvesterSql.POPULATE_PERIODIC_FULL_TBL,
                                                        new int[] {1, 1, 1, 2}, periodic, null, null, false);
            }
            execute(conn, HarvesterSql.UPDATE_METADATA_VERSION, new int[] {MAJOR_VERSION, MAJOR_VERSION,
                                                                         MINOR_VERSION, MINOR_VERSION});
            conn.commit();
        }
        catch (SQLException e)
        {
            String errMsg = "Failed to populate the repository with the harvester metadata: " + e.getMessage();
            s_log.error("GC OCM Harvester: " + errMsg);
            throw new HarvesterException(errMsg, e);
        }
    }

    /**
     * Adds to the tracking table the targets of target types that the
     * harvester harvests since this version.
     */
    public void populateNewTargetsInRepository(OracleConnection conn) throws HarvesterException
    {
        try
        {
            execute(conn, GCVersion.pre11_2GC() ? HarvesterSql.ADD_TARGETS_FOR_NEW_TT
                                                : HarvesterSql112.ADD_TARGETS_FOR_NEW_TT, null);
        }
        catch (SQLException e)
        {
            String errMsg = "Failed to add the targets of new target types: " + e.getMessage();
            s_log.error("GC OCM Harvester: " + errMsg);
            throw new HarvesterException(errMsg, e);
        }
    }

    private static void execute(OracleConnection conn, String block, int[] binds) throws SQLException
    {
        OracleCallableStatement stmt = null;
        try
        {
            stmt = (OracleCallableStatement)conn.prepareCall(block);
            for (int i = 0; binds != null && i < binds.length; i++)
            {
                stmt.setInt(i + 1, binds[i]);
            }
            stmt.execute();
        }
        finally
        {
            JDBCUtil.close(stmt);
        }
    }
}
