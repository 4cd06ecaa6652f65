package oracle.sysman.ccr.gcharvester;

import java.util.LinkedHashMap;

/**
 * Harvester metadata of an EM snapshot type of a target type: the OCM target
 * type and collection it is uploaded as, and its EM metrics by table name.
 */
public class HarvesterSnapshotMD
{
    private String m_emTargetType;
    private String m_emSnapshotType;
    private String m_ocmTargetType;
    private String m_ocmSnapshotType;
    private LinkedHashMap m_emMetrics = new LinkedHashMap();

    public HarvesterSnapshotMD(String emTargetType, String emSnapshotType, String ocmTargetType,
                               String ocmSnapshotType)
    {
        m_emTargetType = emTargetType;
        m_emSnapshotType = emSnapshotType;
        m_ocmTargetType = ocmTargetType;
        m_ocmSnapshotType = ocmSnapshotType;
    }

    public void addEMMetricMD(HarvesterEMMetricMD md)
    {
        m_emMetrics.put(md.getTableName().toUpperCase(), md);
    }

    public HarvesterEMMetricMD getEMMetricMD(String tableName)
    {
        return (HarvesterEMMetricMD)m_emMetrics.get(tableName.toUpperCase());
    }

    java.util.Collection getEMMetricMDs()
    {
        return m_emMetrics.values();
    }

    String getEMTargetType()
    {
        return m_emTargetType;
    }

    String getEMSnapshotType()
    {
        return m_emSnapshotType;
    }

    public String getOCMTargetType()
    {
        return m_ocmTargetType;
    }

    public String getOCMSnapshotType()
    {
        return m_ocmSnapshotType;
    }
}
