/*
 * Holds one target association read from the attributes of an XML element: the association name
 * and the associated target's name and type. The constructor refuses the element when any of the
 * three is absent, so every instance has all three non-null, which equals and hashCode rely on.
 */
package oracle.sysman.ccr.collector.targets;

import java.io.Serializable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * An association of a target with another target of the same host and
 * home: the AssocTargetInstance element of a target in the targets file,
 * naming the association (ASSOCIATION_NAME) and the associated target
 * (ASSOC_TARGET_NAME, ASSOC_TARGET_TYPE).
 */
public class TargetAssocTargetInstance implements Serializable
{
    private static final long serialVersionUID = 1L;

    static final String TAG = "AssocTargetInstance";
    static final String ATTR_ASSOCIATION_NAME = "ASSOCIATION_NAME";
    static final String ATTR_ASSOC_TARGET_NAME = "ASSOC_TARGET_NAME";
    static final String ATTR_ASSOC_TARGET_TYPE = "ASSOC_TARGET_TYPE";

    private String m_strAssocId = null;
    private String m_strTargetName = null;
    private String m_strTargetType = null;

    public TargetAssocTargetInstance(Attributes attrs) throws SAXException
    {
        m_strAssocId = attrs.getValue(ATTR_ASSOCIATION_NAME);
        m_strTargetName = attrs.getValue(ATTR_ASSOC_TARGET_NAME);
        m_strTargetType = attrs.getValue(ATTR_ASSOC_TARGET_TYPE);
        // getValue returns null only for a missing attribute; one present but empty, such as
        // ASSOCIATION_NAME="", passes this check.
        if (m_strAssocId == null || m_strTargetName == null || m_strTargetType == null)
            throw new SAXException(TAG + " element needs " + ATTR_ASSOCIATION_NAME + ", "
                                   + ATTR_ASSOC_TARGET_NAME + " and " + ATTR_ASSOC_TARGET_TYPE);
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof TargetAssocTargetInstance))
            return false;
        TargetAssocTargetInstance other = (TargetAssocTargetInstance)o;
        // No null checks are needed here because the constructor rules out null for all three
        // fields.
        return m_strAssocId.equals(other.m_strAssocId) && m_strTargetName.equals(other.m_strTargetName)
            && m_strTargetType.equals(other.m_strTargetType);
    }

    public String getAssocId()
    {
        return m_strAssocId;
    }

    public String getTargetName()
    {
        return m_strTargetName;
    }

    public String getTargetType()
    {
        return m_strTargetType;
    }

    public int hashCode()
    {
        // Joins the three parts with ':' so that equal instances give equal hashes; e.g. "a", "b",
        // "c" hash as the string "a:b:c".
        return (m_strAssocId + ':' + m_strTargetName + ':' + m_strTargetType).hashCode();
    }
}
