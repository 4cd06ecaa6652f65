package oracle.sysman.ccr.gcharvester;

/**
 * Harvester metadata of an OCM metric: its name and where its rows come
 * from. With a query and table ({query, EM table}; a null query selects the
 * columns from the table) and the columns; with the name only, the rows come
 * from the query the harvester holds for the metric, or from the EM table of
 * the EM metric it belongs to.
 */
public class HarvesterOCMMetricMD
{
    private String m_name;
    private String m_query = null;
    private String m_emTable = null;
    private String[] m_columns = null;

    public HarvesterOCMMetricMD(String name)
    {
        m_name = name;
    }

    public HarvesterOCMMetricMD(String name, String[] source, String[] columns)
    {
        m_name = name;
        m_query = source[0];
        m_emTable = source[1];
        m_columns = columns;
    }

    public String getName()
    {
        return m_name;
    }

    String getQuery()
    {
        return m_query;
    }

    String getEMTable()
    {
        return m_emTable;
    }

    /** Sets the EM table of the EM metric this metric belongs to, unless it has one */
    void setDefaultEMTable(String table)
    {
        if (m_emTable == null)
        {
            m_emTable = table;
        }
    }

    String[] getColumns()
    {
        return m_columns;
    }
}
