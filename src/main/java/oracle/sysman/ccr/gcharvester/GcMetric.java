package oracle.sysman.ccr.gcharvester;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.regex.Pattern;

import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
import oracle.sysman.util.jdbc.JDBCUtil;

/**
 * One OCM metric of a target, read from the EM repository: by the query
 * of its metadata, else by the query the harvester holds for it, else as the
 * columns of its EM table in the target's current snapshot. Queries bind
 * :tn (target name), :tt (target type), :st (snapshot type) and :vcid
 * (the additional target info: home path or virtual machine id).
 */
class GcMetric
{
    private static final HashMap s_queries = new HashMap();

    static
    {
        s_queries.put("weblogic_server_assocs", HarvesterSql.WLSERVER_ASSOC_QUERY);
        s_queries.put("weblogic_domain_assocs", HarvesterSql.WLDOMAIN_ASSOC_QUERY);
        s_queries.put("weblogic_cluster_assocs", HarvesterSql.WLCLUSTER_ASSOC_QUERY);
        s_queries.put("oracle_ias_farm_assocs", HarvesterSql.FARM_ASSOC_QUERY);
        s_queries.put("IAS_FARM_CONFIG", HarvesterSql.FARM_CONFIG_QUERY);
        s_queries.put("j2ee_application_assocs", HarvesterSql.J2EE_APP_ASSOC_QUERY);
        s_queries.put("Application", HarvesterSql.APPLICATION_QUERY);
    }

    private HarvesterOCMMetricMD m_md;
    private String[] m_binds;

    GcMetric(HarvesterOCMMetricMD md, String targetName, String targetType, String snapshotType,
             String ocmSnapshotType, String homePath)
    {
        m_md = md;
        m_binds = new String[] {"tn", targetName, "tt", targetType, "st", snapshotType, "vcid", homePath};
    }

    String getQuery()
    {
        String sql = m_md.getQuery();
        if (sql == null)
        {
            sql = (String)s_queries.get(m_md.getName());
        }
        if (sql == null)
        {
            String[] columns = m_md.getColumns();
            StringBuffer select = new StringBuffer();
            for (int i = 0; columns != null && i < columns.length; i++)
            {
                select.append(i > 0 ? ", " : "").append("m.").append(columns[i]);
            }
            sql = "SELECT " + (select.length() == 0 ? "m.*" : select.toString()) + " FROM " + m_md.getEMTable()
                + " m, mgmt_ecm_snapshot s WHERE s.target_name = :tn AND s.target_type = :tt"
                + " AND s.snapshot_type = :st AND s.is_current = 'Y' AND m.ecm_snapshot_id = s.snapshot_guid";
        }
        return sql;
    }

    /**
     * @return the rows of the metric (no rows: a result without value rows)
     */
    MetricResult collect(Connection conn) throws HarvesterException
    {
        String sql = getQuery();
        MetricResult mr = new MetricResult();
        OraclePreparedStatement stmt = null;
        OracleResultSet rset = null;
        try
        {
            stmt = (OraclePreparedStatement)conn.prepareStatement(sql);
            for (int i = 0; i < m_binds.length; i += 2)
            {
                if (Pattern.compile(":" + m_binds[i] + "\\b").matcher(sql).find())
                {
                    stmt.setStringAtName(m_binds[i], m_binds[i + 1]);
                }
            }
            rset = (OracleResultSet)stmt.executeQuery();
            int columns = rset.getMetaData().getColumnCount();
            while (rset.next())
            {
                ValueRow row = mr.addValueRow();
                for (int i = 0; i < columns; i++)
                {
                    row.setValue(i, rset.getString(i + 1));
                }
            }
        }
        catch (SQLException e)
        {
            throw new HarvesterException("collect failed for metric " + m_md.getName() + ": " + e.getMessage(), e);
        }
        finally
        {
            JDBCUtil.close(stmt, rset);
        }
        return mr;
    }
}
