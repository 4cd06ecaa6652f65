package oracle.sysman.ccr.common;

/**
 * Identifies one message: the facility (the name of the resource bundle
 * that holds its text) and the message key within that bundle.
 */
public class ResourceID
{
    private String m_facility;
    private String m_key;

    public ResourceID(String facility, String key)
    {
        m_facility = facility;
        m_key = key;
    }

    public String getFacility()
    {
        return m_facility;
    }

    public String getKey()
    {
        return m_key;
    }

    public String toString()
    {
        return m_key;
    }
}
