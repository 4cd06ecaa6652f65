/*
 * Describes one column of a metric table, built either from plain values or from a DOM
 * ColumnDescriptor element. The element constructor delegates to the plain one for name, column
 * name, type and key flag, then validates name and type, reads the other flags and any nested
 * TableDescriptor child. Equality uses name, column name, type and key, while hashCode uses only
 * the column name, which keeps equal objects hashing equally.
 */
package oracle.sysman.ccr.collector.targets.metadata;

import java.io.Serializable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * A column of a metric's table:
 * <pre>
 * &lt;ColumnDescriptor NAME="..." COLUMN_NAME="..." TYPE="STRING|NUMBER|TABLE|..."
 *   [IS_KEY, IS_DATE, IS_LONG_TEXT, IS_TRANSIENT, IS_COMPUTED, READ_FROM_FILE = "TRUE"]
 *   [ENABLED="FALSE"]&gt;
 *   [&lt;TableDescriptor&gt; of the nested table of a TABLE column]
 * &lt;/ColumnDescriptor&gt;
 * </pre>
 * The column name defaults to the name.
 */
public class ColumnDescriptor implements Serializable
{
	private static final long serialVersionUID = 1L;

	static final String TAGNAME = "ColumnDescriptor";

	private String m_name;
	private String m_columnName;
	private int m_typeId;
	private boolean m_isKey;
	private boolean m_isDate = false;
	private boolean m_isLongText = false;
	private boolean m_isTransient = false;
	private boolean m_isComputed = false;
	private boolean m_readFromFile = false;
	private boolean m_isEnabled = true;
	private TableDescriptor m_nestedTblDesc = null;

	public ColumnDescriptor(String name, String columnName, String type, boolean isKey)
	{
		m_name = name;
		// An empty or null column name falls back to the name, e.g. NAME="host" with no
		// COLUMN_NAME gives column "host"; getAttribute returns "" for an absent attribute, hence
		// the length check.
		m_columnName = (columnName == null || columnName.length() == 0) ? name : columnName;
		// This constructor accepts whatever id comes back; only the element constructor rejects
		// Metric.TYPEID_INVALID.
		m_typeId = Metric.getTypeId(type);
		m_isKey = isKey;
	}

	ColumnDescriptor(Element col) throws SAXException
	{
		this(col.getAttribute("NAME"), col.getAttribute("COLUMN_NAME"), col.getAttribute("TYPE"),
		     isTrue(col, "IS_KEY"));
		if (m_name.length() == 0)
			throw new SAXException("Invalid value for NAME in " + TAGNAME);
		if (m_typeId == Metric.TYPEID_INVALID)
			throw new SAXException("Invalid value for TYPE in " + TAGNAME + " " + m_name);
		m_isDate = isTrue(col, "IS_DATE");
		m_isLongText = isTrue(col, "IS_LONG_TEXT");
		m_isTransient = isTrue(col, "IS_TRANSIENT");
		m_isComputed = isTrue(col, "IS_COMPUTED");
		m_readFromFile = isTrue(col, "READ_FROM_FILE");
		// The column stays enabled unless ENABLED is "false" in any case; an absent or other value
		// leaves it enabled.
		m_isEnabled = !col.getAttribute("ENABLED").equalsIgnoreCase("FALSE");

		NodeList children = col.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			Node child = children.item(i);
			// Only direct element children are examined; with several TableDescriptor children the
			// last one wins.
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(TableDescriptor.TAGNAME))
				m_nestedTblDesc = new TableDescriptor((Element)child);
		}
	}

	private static boolean isTrue(Element e, String attr)
	{
		// A missing attribute reads as "", so it counts as false.
		return e.getAttribute(attr).equalsIgnoreCase("TRUE");
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof ColumnDescriptor))
			return false;
		ColumnDescriptor other = (ColumnDescriptor)o;
		return m_name.equals(other.m_name) && m_columnName.equals(other.m_columnName)
			&& m_typeId == other.m_typeId && m_isKey == other.m_isKey;
	}

	public String getColumnName()
	{
		return m_columnName;
	}

	public String getName()
	{
		return m_name;
	}

	public TableDescriptor getNestedTblDesc()
	{
		return m_nestedTblDesc;
	}

	public int getTypeId()
	{
		return m_typeId;
	}

	public int hashCode()
	{
		return m_columnName.hashCode();
	}

	boolean isComputed()
	{
		return m_isComputed;
	}

	public boolean isDate()
	{
		return m_isDate;
	}

	public boolean isEnabled()
	{
		return m_isEnabled;
	}

	public boolean isKey()
	{
		return m_isKey;
	}

	public boolean isLongText()
	{
		return m_isLongText;
	}

	public boolean isToBeReadFromFile()
	{
		return m_readFromFile;
	}

	public boolean isTransient()
	{
		return m_isTransient;
	}
}
