/*
 * Describes a metric table: its name, optional CMDB package, type and model-type names, and its
 * ordered column descriptors. The element constructor reads the attributes and adds one
 * ColumnDescriptor per direct ColumnDescriptor child, in document order, through addColumnDesc;
 * equality compares name and columns while the hash uses the name only.
 */
package oracle.sysman.ccr.collector.targets.metadata;

import java.io.Serializable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The table of a metric, kept with its collected result (CollectionResult):
 * <pre>
 * &lt;TableDescriptor TABLE_NAME="..."
 *   [CMDB_PACKAGE_NAME="..." CMDB_TYPE_NAME="..." CMDB_MODEL_TYPE="..."]&gt;
 *   &lt;ColumnDescriptor .../&gt;...
 * &lt;/TableDescriptor&gt;
 * </pre>
 * A table with a CMDB package name describes a CMDB configuration item.
 */
public class TableDescriptor implements Serializable
{
	private static final long serialVersionUID = 1L;

	static final String TAGNAME = "TableDescriptor";

	private String m_tableName;
	/**
	 * These start as "" so a table built from a name alone is never a CMDB configuration item and
	 * the getters never return null.
	 */
	private String m_cmdbPackageName = "";
	private String m_cmdbTypeName = "";
	private String m_cmdbModelType = "";
	private Vector<ColumnDescriptor> m_colDescs = new Vector<ColumnDescriptor>();

	public TableDescriptor(String tableName)
	{
		m_tableName = tableName;
	}

	public TableDescriptor(Element tblDesc) throws SAXException
	{
		this(tblDesc.getAttribute("TABLE_NAME"));
		// getAttribute yields "" for an absent attribute, keeping the empty defaults' meaning.
		m_cmdbPackageName = tblDesc.getAttribute("CMDB_PACKAGE_NAME");
		m_cmdbTypeName = tblDesc.getAttribute("CMDB_TYPE_NAME");
		m_cmdbModelType = tblDesc.getAttribute("CMDB_MODEL_TYPE");

		NodeList children = tblDesc.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(ColumnDescriptor.TAGNAME))
				addColumnDesc(new ColumnDescriptor((Element)child));
		}
	}

	public void addColumnDesc(ColumnDescriptor colDesc)
	{
		m_colDescs.add(colDesc);
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof TableDescriptor))
			return false;
		TableDescriptor other = (TableDescriptor)o;
		// Vector.equals compares columns in order with ColumnDescriptor.equals, so the same
		// columns in another order make the tables unequal.
		return m_tableName.equals(other.m_tableName) && m_colDescs.equals(other.m_colDescs);
	}

	public String getCmdbModelType()
	{
		return m_cmdbModelType;
	}

	public String getCmdbPackageName()
	{
		return m_cmdbPackageName;
	}

	public String getCmdbTypeName()
	{
		return m_cmdbTypeName;
	}

	public Vector<ColumnDescriptor> getColDescs()
	{
		// The field itself is returned, so callers adding to it change this table.
		return m_colDescs;
	}

	public String getTableName()
	{
		return m_tableName;
	}

	public boolean hasComputedColumn()
	{
		for (int i = 0; i < m_colDescs.size(); i++)
		{
			if (m_colDescs.get(i).isComputed())
				return true;
		}
		return false;
	}

	public int hashCode()
	{
		return m_tableName.hashCode();
	}

	public boolean isCmdbConfigurationItem()
	{
		return m_cmdbPackageName.length() > 0;
	}
}
