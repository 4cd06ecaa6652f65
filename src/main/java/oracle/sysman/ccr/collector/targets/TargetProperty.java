/*
 * A name/value property of a target with encrypted and dynamic flags, built either directly or
 * from the attributes of a Property element, and written back as a self-closing Property element
 * by toXML.
 */
package oracle.sysman.ccr.collector.targets;

import java.io.Serializable;

import oracle.sysman.ccr.util.XMLOps;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * An instance property of a target: the Property element of a target in
 * the targets file (NAME, VALUE, and optionally ENCRYPTED and DYNAMIC).
 */
public class TargetProperty implements Serializable
{
    private static final long serialVersionUID = 1L;

    static final String TAG = "Property";
    static final String ATTR_NAME = "NAME";
    static final String ATTR_VALUE = "VALUE";
    static final String ATTR_ENCRYPTED = "ENCRYPTED";
    static final String ATTR_DYNAMIC = "DYNAMIC";

    private String m_strName = null;
    private String m_strValue = null;
    private boolean m_bEncrypted = false;
    private boolean m_bDynamic = false;

    /**
     * This constructor does no checks, so the name may be null here, and both flags stay false.
     */
    public TargetProperty(String strName, String strValue)
    {
        m_strName = strName;
        m_strValue = strValue;
    }

    public TargetProperty(Attributes attrs) throws SAXException
    {
        m_strName = attrs.getValue(ATTR_NAME);
        m_strValue = attrs.getValue(ATTR_VALUE);
        // Boolean.valueOf is true only for "true" in any case; a missing attribute (null) or any
        // other text gives false.
        m_bEncrypted = Boolean.valueOf(attrs.getValue(ATTR_ENCRYPTED)).booleanValue();
        m_bDynamic = Boolean.valueOf(attrs.getValue(ATTR_DYNAMIC)).booleanValue();
        if (m_strName == null || m_strName.length() == 0)
            throw new SAXException("Property element does not have a NAME");
    }

    /**
     * Compares name, value and both flags; a null value equals only a null value. The parameter
     * type is TargetProperty, so calls through an Object reference use Object.equals instead.
     */
    public boolean equals(TargetProperty other)
    {
        return other != null && m_strName.equals(other.m_strName)
            && (m_strValue == null ? other.m_strValue == null : m_strValue.equals(other.m_strValue))
            && m_bEncrypted == other.m_bEncrypted && m_bDynamic == other.m_bDynamic;
    }

    public String getName()
    {
        return m_strName;
    }

    public String getValue()
    {
        return m_strValue;
    }

    public boolean isDynamic()
    {
        return m_bDynamic;
    }

    public boolean isEncrypted()
    {
        return m_bEncrypted;
    }

    public String toXML()
    {
        StringBuffer strBuffer = new StringBuffer("<" + TAG + " ");
        strBuffer.append(XMLOps.makeNVPair(ATTR_NAME, m_strName));
        // A null value is written with an empty string, so the element always carries a VALUE
        // attribute.
        strBuffer.append(XMLOps.makeNVPair(ATTR_VALUE, m_strValue == null ? "" : m_strValue));
        if (m_bEncrypted)
            strBuffer.append(XMLOps.makeNVPair(ATTR_ENCRYPTED, "TRUE"));
        if (m_bDynamic)
            strBuffer.append(XMLOps.makeNVPair(ATTR_DYNAMIC, "TRUE"));
        // trim drops any whitespace left at the end of the pairs before the element is closed with
        // "/>".
        return strBuffer.toString().trim() + "/>";
    }
}
