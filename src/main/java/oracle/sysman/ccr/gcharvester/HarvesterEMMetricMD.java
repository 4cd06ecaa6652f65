package oracle.sysman.ccr.gcharvester;

/**
 * Harvester metadata of an EM metric (an EM configuration table) of a
 * snapshot: how its changes are tracked (kind), the period in days of its full
 * updates (0: none) and the OCM metrics made from it.
 */
public class HarvesterEMMetricMD
{
    private String m_tableName;
    private int m_kind;
    private float m_period;
    private HarvesterOCMMetricMD[] m_ocmMetrics;

    public HarvesterEMMetricMD(String tableName, int kind, float period, HarvesterOCMMetricMD[] ocmMetrics)
    {
        m_tableName = tableName;
        m_kind = kind;
        m_period = period;
        m_ocmMetrics = ocmMetrics;
        for (int i = 0; ocmMetrics != null && i < ocmMetrics.length; i++)
        {
            ocmMetrics[i].setDefaultEMTable(tableName);
        }
    }

    String getTableName()
    {
        return m_tableName;
    }

    int getKind()
    {
        return m_kind;
    }

    float getPeriod()
    {
        return m_period;
    }

    public HarvesterOCMMetricMD[] getOCMMetrics()
    {
        return m_ocmMetrics;
    }
}
