/*
 * Holds one metric from the targets metadata. It is built either from its parts or from a Metric
 * XML element, whose child elements are checked against a static table of known names and then
 * parsed into validity lists, query descriptors and a table descriptor. collect picks the query
 * descriptor that its list reports as valid for a target and runs it. It then rewrites file-name
 * columns with a file digest and hashes any masked columns configured for that target type and
 * metric. Column questions such as names, types and keys are answered from the column list taken
 * from the table descriptor, while simple metrics act as a single column. init fills the type,
 * usage type and other attributes from SAX attributes and rejects invalid combinations.
 */
package oracle.sysman.ccr.collector.targets.metadata;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.fetchlets.FetchletException;
import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.TargetManager;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.Utils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Metric implements ValiditySelectorEnabled
{
	static final Logger          s_log        = 
					Logger.getInstance( Metric.class );
	static MessageBundle s_bundle     = MessageBundle.getInstance("oracle.sysman.ccr.collector.targets.metadata.TargetsMetadata");

	// ------------------------------------
	// XML Attribute constants
	// ------------------------------------
	static final String TAGNAME            = "Metric";
	/**
	 * Read as the metric id by both the element constructor and init.
	 */
	private static final String ATTR_ID              = "NAME";
	private static final String ATTR_TYPE            = "TYPE";
	private static final String ATTR_USAGETYPE       = "USAGE_TYPE";
	private static final String ATTR_REPOS_PLSQL     = "REPOS_PLSQL";
	private static final String ATTR_CUSTOM          = "CUSTOM";
	private static final String ATTR_INCREMENTAL     = "INCREMENTAL";
	private static final String ATTR_CMDB_FORMAT     = "CMDB_FORMAT";

	// ------------------------------------
	// the following constants defined for type(the value of TYPE)
	// if new type is added, the Metric class may need to be updated accordingly
	// ------------------------------------
	static final int TYPEID_INVALID    = -1;
	/**
	 * Each id equals the position of its name in TYPES, because getTypeId(String) returns the
	 * array index, so the two lists must stay in the same order.
	 */
	static final int TYPEID_NUMBER     = 0;
	static final int TYPEID_STRING    = 1;
	static final int TYPEID_TABLE = 2;
	static final int TYPEID_RAW       = 3;
	static final int TYPEID_EXTERNAL  = 4;
	static final int TYPEID_REPOSITORY_TABLE  = 5;
	static final int TYPEID_REPOSITORY_NUMBER = 6;
	static final int TYPEID_REPOSITORY_STRING = 7;

	// ------------------------------------
	// type names
	// ------------------------------------
	private static final String TYPE_NUMBER     = "NUMBER";
	private static final String TYPE_STRING     = "STRING";
	private static final String TYPE_TABLE = "TABLE";
	private static final String TYPE_RAW        = "RAW";
	private static final String TYPE_EXTERNAL   = "EXTERNAL";
	private static final String TYPE_REPOSITORY_TABLE    = "REPOSITORY_TABLE";
	private static final String TYPE_REPOSITORY_NUMBER   = "REPOSITORY_NUMBER";
	private static final String TYPE_REPOSITORY_STRING   = "REPOSITORY_STRING";

	
	// ------------------------------------
	// the following constants defined for usage types.
	// ------------------------------------
	static final int USAGETYPEID_INVALID           = -1;
	/**
	 * As with the type ids, each usage id equals the index of its name in USAGE_TYPES, which
	 * getUsageTypeId(String) returns.
	 */
	static final int USAGETYPEID_VIEW_COLLECT       = 0;
	static final int USAGETYPEID_DISPLAY_ONLY       = 1;
	static final int USAGETYPEID_MULTI_KEY          = 2;
	static final int USAGETYPEID_COLLECT_ONLY       = 3;
	static final String USAGETYPE_VIEW_COLLECT      = "VIEW_COLLECT";
	static final String USAGETYPE_DISPLAY_ONLY   = "DISPLAY_ONLY";
	static final String USAGETYPE_MULTI_KEY         = "MULTI_KEY";
	static final String USAGETYPE_COLLECT_ONLY      = "COLLECT_ONLY";
	// ------------------------------------
	// This constant is returned when no matching column exists.
	// ------------------------------------
	static final int COLUMN_NOT_EXIST = -1;

	// ------------------------------------
	// type names
	// ------------------------------------
	public static final String[] TYPES = { TYPE_NUMBER, 
	                                       TYPE_STRING,
	                                       TYPE_TABLE, 
	                                       TYPE_RAW,
	                                       TYPE_EXTERNAL,
	                                       TYPE_REPOSITORY_TABLE,
	                                       TYPE_REPOSITORY_NUMBER, 
	                                       TYPE_REPOSITORY_STRING};

	// ------------------------------------
	// usage type names
	// ------------------------------------

	static final String[] USAGE_TYPES = { USAGETYPE_VIEW_COLLECT,
			USAGETYPE_DISPLAY_ONLY,USAGETYPE_MULTI_KEY,USAGETYPE_COLLECT_ONLY};

	/**
	 * Set only through setTblDesc, which also replaces m_colDescs.
	 */
	private TableDescriptor m_tblDesc = null;
	/**
	 * May hold several query descriptors; collect uses the one the list reports as valid for the
	 * target.
	 */
	private ValiditySelectorList m_queryDescList = new ValiditySelectorList();
	/**
	 * Starts as an empty Vector and becomes the table descriptor's column list in setTblDesc. A
	 * column id is an index into it and is also the value position in each ValueRow.
	 */
	@SuppressWarnings("unchecked")
	private Vector   m_colDescs                 = new Vector();
	private String m_metricId                            = null;
	/**
	 * The element constructor never sets the type, so such a metric keeps NUMBER and counts as
	 * simple unless init is called.
	 */
	private int    m_typeId                              = TYPEID_NUMBER;
	private int    m_usageTypeId                         = USAGETYPEID_VIEW_COLLECT;
	private boolean m_isIncremental                       = false;
	private String m_reposPlSql                          = null;
	private String m_custom                              = null;
	private ValiditySelectorList m_ValidIfList = new ValiditySelectorList();
	private ValiditySelectorList m_ValidMidTierVerList = new ValiditySelectorList();
	/**
	 * Keeps the element the metric was parsed from.
	 */
	private Element m_metricElement                      = null;
	private boolean m_isCmdbFormat                       = false;
	/**
	 * Set in the element constructor from the AGENT_MODE attribute.
	 */
	private boolean m_applicableForGC                    = false;

	// this constant is used to indicate that the element in HashMap
	// has not been added
	private static final int UNKNOWN_ELEMENT = -1;
	// this constant is used to indicate that
	// we need to ignore the corresponding element,
	// for example "Display" and "CategoryValue" elements.
	private static final int IGNORED_ELEMENT = 0;
	// this constant is used to indicate that
	// the corresponding element is supported
	private static final int SUPPORTED_ELEMENT = 1;
	// this constant is used to indicate that
	// the corresponding element is not supported.
	// If validateElement returns this value,
	// the constructor throws a SAXException.
	private static final int UNSUPPORTED_ELEMENT = 2;

	/**
	 * Maps each known child element name to SUPPORTED_ELEMENT or IGNORED_ELEMENT. No entry uses
	 * UNSUPPORTED_ELEMENT, and validateElement treats any name absent here as UNKNOWN_ELEMENT.
	 */
	private static HashMap s_hashMetricElements = null;
	static
	{
	  s_hashMetricElements = new HashMap();
	  /* The value stored in this HashMap shall
	  * indicate whether the corresponding
	  * element in the key is supported or not
	  */
	  s_hashMetricElements.put("ValidIf", new Integer(SUPPORTED_ELEMENT));
	  s_hashMetricElements.put("ValidMidTierVersions", new Integer(SUPPORTED_ELEMENT));
	  s_hashMetricElements.put("Display", new Integer(IGNORED_ELEMENT));
	  s_hashMetricElements.put("CategoryValue", new Integer(IGNORED_ELEMENT));
	  s_hashMetricElements.put("TableDescriptor", new Integer(SUPPORTED_ELEMENT));
	  s_hashMetricElements.put("QueryDescriptor", new Integer(SUPPORTED_ELEMENT));
	  s_hashMetricElements.put("ExecutionDescriptor", new Integer(SUPPORTED_ELEMENT));
	  s_hashMetricElements.put("PushDescriptor", new Integer(SUPPORTED_ELEMENT));

	}

	
	/* creates a Metric from its parts */
	public Metric(String metricId, boolean isIncremental, boolean isCmdbFormat,
			TableDescriptor tblDesc, QueryDescriptor queryDesc) 
	{
		// The type and usage type keep their defaults, NUMBER and VIEW_COLLECT.
		m_metricId = metricId;
		m_isIncremental  = isIncremental;
		m_isCmdbFormat   = isCmdbFormat;
		
		m_queryDescList.add(queryDesc);
		// Goes through setTblDesc so that the column list follows the table descriptor.
		setTblDesc(tblDesc);
	}
	
	
	// ------------------------------------------------------
	// The following Constructor is used to create Metric from
	// Metric Element of Targets Metadata XML
	// ------------------------------------------------------
	public Metric(Element metricElemnt) throws SAXException
	{
		// DOM getAttribute gives an empty string, not null, for a missing attribute, so the
		// equalsIgnoreCase checks below cannot fail on absent attributes.
		m_metricId = metricElemnt.getAttribute(ATTR_ID);
		if(s_log.isEnabledFor(Logger.DEBUG))
		{
			s_log.debug("Working on metric " + m_metricId);
		}
		if(metricElemnt.getAttribute(ATTR_INCREMENTAL).equalsIgnoreCase("true"))
		{
			m_isIncremental = true;
		}
		if(metricElemnt.getAttribute(ATTR_CMDB_FORMAT).equalsIgnoreCase("true"))
		{
			m_isCmdbFormat = true;
		}
		
		// Both conditions must hold; a metric without AGENT_MODE is never marked applicable.
		if (metricElemnt.hasAttribute("AGENT_MODE") && Collector.isApplicableForGC(metricElemnt.getAttribute("AGENT_MODE"))) {
			m_applicableForGC = true;
		}

		m_metricElement = metricElemnt;
		/* Parse the sub-elements here */
		NodeList childList = metricElemnt.getChildNodes();
		// The loop finishes before throwing, so every unexpected child is logged and the exception
		// comes only after all known children were parsed.
		boolean hasUnexpectedElement = false;
		for(int i=0; i < childList.getLength(); i++)
		{
			Node child = childList.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE)
			{
				int validationResult = validateElement(child.getNodeName());
				if((validationResult == UNSUPPORTED_ELEMENT) || (validationResult == UNKNOWN_ELEMENT))
				{
					hasUnexpectedElement = true;
				}

				// The name checks are independent ifs, and since the names differ at most one of
				// them matches a given child.
				if (child.getNodeName().equals("ValidIf"))
				{            
					m_ValidIfList.add(new ValidIf((Element)child));
				}
				if (child.getNodeName().equals("ValidMidTierVersions"))
				{            
					m_ValidMidTierVerList.add(new ValidMidTierVersions((Element)child));
				}
				if (child.getNodeName().equals("QueryDescriptor"))
				{            
					// A QueryDescriptor is kept only when it has an AGENT_MODE attribute accepted
					// by TargetMetadata.isApplicableForOcm; one without the attribute is dropped.
					Node nd = child.getAttributes().getNamedItem("AGENT_MODE");
					if ( nd != null && TargetMetadata.isApplicableForOcm(nd.getNodeValue())) {
						m_queryDescList.add(new QueryDescriptor((Element)child));
					} 
				}
				// If several TableDescriptor children appear, the last one wins.
				if (child.getNodeName().equals("TableDescriptor"))
				{            
					setTblDesc(new TableDescriptor((Element)child ));
				}
			}
		}

		if (hasUnexpectedElement)
		{
			throw new SAXException("Unexpected ELEMENT encountered");
		}

	}
	

    /**
     * For each column, if it is to be read from file, calculate a digest
     * of that file and then replace the column content with
     * a string that includes both the file name and the digest.
     * If the digest cannot be calculated, the current date is used instead.
     *
     * A side effect of this method is that the content
     * of the metric result may be changed.
     *
     * @param metricResult MetricResult
     */
    private void addDigestToFileNameCols(MetricResult metricResult) {
    	
    	// Column index i of the table descriptor is also used as the value index i in each row.
    	Vector columns = m_tblDesc == null ? null : m_tblDesc.getColDescs();
    	if (columns == null)
    		return;
    	
    	for (int i = 0; i < columns.size(); i++) {

    		ColumnDescriptor cd = (ColumnDescriptor) columns.get(i);
    		if ( !cd.isToBeReadFromFile() )
    			continue;
    		
    		Vector valueRows = metricResult.getValueRows();
    		if (valueRows == null)
    			return;
    		
    		for (int j = 0; j < valueRows.size(); j++) {
    			ValueRow vr = (ValueRow) valueRows.get(j);
    			// Column i's value in this row is taken as the path of the file to digest.
    			String fileName = vr.getValue(i);
    				if(fileName != null) {
    					File input = new File(fileName);
    					// The current date text is the fallback and stays in place when getDigest
    					// throws any of the three caught exceptions.
    					String digest = (new Date()).toString();

    					try {
    						digest = Utils.getDigest(input);
    					}
    					catch (NoSuchAlgorithmException e) {
    					}
    					catch (FileNotFoundException e) {
    					}
    					catch (IOException e) {
    					}
    					// For example, a value of a.txt becomes a.txt$FileDigest= followed by the
    					// digest or the date text.
    					String colContent = fileName + "$FileDigest=" + digest;
    					vr.setValue(i, colContent);
    				}
    		}
    	}
    }

	/**
	 * Returns null when no query descriptor is valid for the target; otherwise it returns the
	 * collected result after the digest and masking passes.
	 */
	public  MetricResult collect(Target target) throws SAXException, FetchletException
	{
		MetricResult metricResult = null;
		QueryDescriptor queryDesc = getValidQueryDesc(target);
		if (queryDesc != null)
		{
		    metricResult = queryDesc.collect(target);
			// Runs before masking, so a column that is both read from file and masked gets its
			// digest-rewritten text hashed.
			addDigestToFileNameCols( metricResult );
		}
		
		String targetType = target.getTargetType();
		// For example, target type Host and metric CPU give the key ccr.metric.host.cpu.,
		// including the trailing dot.
		String metricKey = "ccr.metric." + targetType.toLowerCase() + "." + m_metricId.toLowerCase() + ".";
		// Masking runs only when a column list is configured for this key and something was
		// collected.
		if(TargetManager.s_maskedColumns.containsKey(metricKey) && metricResult != null)
		{
		        if(s_log.isEnabledFor(Logger.DEBUG))
		        {
		           s_log.debug("Masking metric column/s " + metricKey + ((Vector)TargetManager.s_maskedColumns.get(metricKey)).toString() );
			}
			maskIfRequired(metricResult, (Vector)TargetManager.s_maskedColumns.get(metricKey));
		}

		return metricResult;    
	}

	/**
	 * Turns a value into the SHA digest of its bytes, written in base 32 and upper case. That
	 * gives at most 32 characters from 0-9 and A-V, fewer when the leading digest bits are zero.
	 */
	private String dataMask(String strData)
	{
		MessageDigest digestObj = null;
		BigInteger digestBigInt = null;
		try
		{
		 digestObj = MessageDigest.getInstance("SHA");
		}
		catch(NoSuchAlgorithmException ne)
		{
			System.out.println("Cannot find digest algorithm");
		}
		
		// getBytes uses the platform default charset, so non-ASCII values can hash differently
		// across platforms.
		byte[] strDataInBytes = strData.getBytes();
		digestObj.reset();
	        digestObj.update(strDataInBytes);
		byte[] digest = digestObj.digest();
		try
		{
			// Signum 1 makes the digest read as a non-negative number, so the text never has a
			// minus sign.
			digestBigInt = new BigInteger(1,digest);
		}
		catch(NumberFormatException nfe)
		{
			System.out.println("signum is not one of the three legal values (-1, 0, and 1)");
		}
	
	 	return digestBigInt.toString(32).toUpperCase();
	}

	/**
	 * Compares with getName, not getColumnName, case-sensitively, and returns the first matching
	 * index.
	 */
	public int findColumnId(String columnName)
	{
		if (m_colDescs == null)
		{
			return COLUMN_NOT_EXIST;
		}
		for (int i = 0; i < m_colDescs.size(); i++)
		{
			ColumnDescriptor colDesc = (ColumnDescriptor) m_colDescs.elementAt(i);
			String name = colDesc.getName();
			if (columnName.equals(name))
			{
				return i;
			}
		}
		return COLUMN_NOT_EXIST;
	}

	/**
	 * Ignores columnId and gives the metric id for every column.
	 */
	public String getColumnDisplayName(int columnId)
	{
	  	return getDisplayLabel();
	}

	public String getColumnDisplayUnitName(int columnId)
	{
		return "";
	}

	/**
	 * For non-simple metrics, columnId must be in 0..getColumnNumber()-1, or Vector.elementAt
	 * throws.
	 */
	public String getColumnName(int columnId)
	{
		if (isSimpleMetric())
		{
			return null;
		}
		ColumnDescriptor colDesc = (ColumnDescriptor) m_colDescs.elementAt(columnId);
		return colDesc.getColumnName();
	}

	public TableDescriptor getColumnNestedTblDesc(int columnId)
	{
		if (isSimpleMetric())
		{
			return null;
		}
		ColumnDescriptor colDesc = (ColumnDescriptor) m_colDescs.elementAt(columnId);
		return colDesc.getNestedTblDesc();
	}

	/**
	 * A table metric with no table descriptor reports 0 columns, because m_colDescs stays empty.
	 */
	public int getColumnNumber()
	{
		if (isSimpleMetric())
		{
			return 1;
		}
		else
		{
			return m_colDescs.size();
		}
	}

	public String getColumnShortName(int columnId)
	{
		return null;
	}

	/**
	 * A simple metric reports its own type for any column id.
	 */
	public int getColumnType(int columnId)
	{
		if (isSimpleMetric())
		{
			return getTypeId();
		}
		ColumnDescriptor colDesc = (ColumnDescriptor) m_colDescs.elementAt(columnId);
		return colDesc.getTypeId();
	}



	public String getCustomString()
	{
		return m_custom;
	}

	/**
	 * Answers only for RAW metrics. A non-null parent selects the columns of that parent's nested
	 * table instead of the top-level ones, and null is returned rather than an empty Vector when
	 * no date column is found.
	 */
	@SuppressWarnings("unchecked")
	public Vector getDateColumns(ColumnDescriptor parentColDesc)
	{
		if (!isRawMetric() || m_colDescs == null)
		{
			return null;
		}

		Vector columnDescriptors = m_colDescs;
		if (parentColDesc != null)
		{
			columnDescriptors = parentColDesc.getNestedTblDesc().getColDescs();
		}

		if (columnDescriptors == null)
		{
			return null;
		}

		Vector retv = null;
		for (int i = 0; i < columnDescriptors.size(); ++i)
		{
			ColumnDescriptor colDesc = (ColumnDescriptor) columnDescriptors.elementAt(i);
			if (colDesc != null && colDesc.isDate())
			{
				if (retv == null)
				{
					retv = new Vector();
				}
				retv.addElement(colDesc.getColumnName());
			}
		}
		return retv;
	}

	public String getDisplayLabel()
	{
		return m_metricId;
	}

	/**
	 * Gives the index of the first key column only; getKeyColumnIds returns all of them.
	 */
	public int getKeyColumnId()
	{
		if (m_colDescs == null)
		{
			return COLUMN_NOT_EXIST;
		}
		for (int i = 0; i < m_colDescs.size(); i++)
		{
			ColumnDescriptor colDesc = (ColumnDescriptor) m_colDescs.elementAt(i);
			if (colDesc.isKey())
			{
				return i;
			}
		}
		return COLUMN_NOT_EXIST;
	}
	
	/**
	 * Key column indexes in column order, or an empty array when there is no key.
	 */
	public int[] getKeyColumnIds()
	{
		Vector keyColumnIds = new Vector();
		for (int i = 0; i < m_colDescs.size(); i++)
		{
			ColumnDescriptor colDesc = (ColumnDescriptor) m_colDescs.elementAt(i);
			if (colDesc.isKey())
			{
				keyColumnIds.addElement(new Integer(i));
			}
		}
		
		int[] custKeyColumnIds = new int[keyColumnIds.size()];
		for(int i = 0; i < custKeyColumnIds.length; i++)
		{
			custKeyColumnIds[i] = ((Integer)keyColumnIds.elementAt(i)).intValue();
		}		
		return custKeyColumnIds;
	}

	/**
	 * Uses getName of the first key column, unlike getPrimaryKey, which collects getColumnName
	 * values.
	 */
	public String getKeyName()
	{
		String retv = null;
		if (m_colDescs == null)
		{
			return retv;
		}
		for (int i = 0; i < m_colDescs.size(); i++)
		{
			ColumnDescriptor colDesc = (ColumnDescriptor) m_colDescs.elementAt(i);
			if (colDesc.isKey())
			{
				retv = colDesc.getName();
				break;
			}
		}
		return retv;
	}

	/**
	 * Reads only the first key column's value from the row.
	 */
	public String getKeyValue(ValueRow data)
	{
		String retv = null;

		if (m_colDescs == null)
		{
			return retv;
		}

		for (int i = 0; i < m_colDescs.size(); ++i)
		{
			ColumnDescriptor colDesc = (ColumnDescriptor) m_colDescs.elementAt(i);

			if (colDesc.isKey())
			{
				retv = data.getValue(i);
				break;
			}
		}

		return retv;
	}
	
	/**
	 * Joins the values at the given ids with commas and skips null values. For example, values a,
	 * null, c give a,c.
	 */
	public String getKeyValue(ValueRow data, int[] keyColumnIds)
	{
		StringBuffer keyBuff = new StringBuffer();
		for(int i = 0; i < keyColumnIds.length; i++)
		{	
			String value = data.getValue(keyColumnIds[i]);
			if(value != null)
			{
				keyBuff.append(value);
				if (i < keyColumnIds.length - 1)
				{
					keyBuff.append(",");
				}
			}
		}

		return keyBuff.toString();
	}

	
	public String getMetricId()
	{
		return m_metricId;
	}

	/**
	 * Gives null when there is no table descriptor or no key column. It lists the top-level key
	 * column names and then, for a parent column, the key names of its nested table.
	 */
	@SuppressWarnings("unchecked")
	public Vector getPrimaryKey(ColumnDescriptor parentColDesc)
	{
		if (m_tblDesc == null)
		{
			return null;
		}

		Vector key = null;

		for (int i = 0; i < m_colDescs.size(); ++i)
		{
			ColumnDescriptor colDesc = (ColumnDescriptor) m_colDescs.elementAt(i);
			if (colDesc.isKey())
			{
				if (key == null)
				{
					key = new Vector();
				}
				key.addElement(colDesc.getColumnName());
			}
		}

		if (parentColDesc != null)
		{
			Vector columnDescriptors = parentColDesc.getNestedTblDesc().getColDescs();
			for (int i = 0; i < columnDescriptors.size(); ++i)
			{
				ColumnDescriptor colDesc = (ColumnDescriptor) columnDescriptors.elementAt(i);
				if (colDesc.isKey())
				{
					if (key == null)
					{
						key = new Vector();
					}
					key.addElement(colDesc.getColumnName());
				}
			}
		}

		return key;
	}

	public String getReposPlSql()
	{
		return m_reposPlSql;
	}

	public String getTableName()
	{
		if (m_tblDesc == null)
		{
			return null;
		}
		return m_tblDesc.getTableName();
	}
	
	public TableDescriptor getTblDesc()
	{
		return m_tblDesc;
	}
	
	public int getTypeId()
	{
		return m_typeId;
	}


	/**
	 * Gives the index of the name in TYPES, or TYPEID_INVALID when it is not found, including for
	 * null. The match is case-sensitive.
	 */
	public static  int getTypeId(String type)
	{
		int retval = TYPEID_INVALID;
		for (int i=0; i<TYPES.length; i++)
		{
			if (TYPES[i].equals(type))
			{
				retval = i;
				break;
			}
		}
		return retval;
	}

	public int getUsageTypeId()
	{
		return m_usageTypeId;
	}

	/**
	 * A null or empty usage type defaults to VIEW_COLLECT; otherwise the name must match exactly,
	 * or USAGETYPEID_INVALID is returned.
	 */
	public static int getUsageTypeId(String usageType)
	{
		if(usageType == null || usageType.length() == 0)
		{
			return USAGETYPEID_VIEW_COLLECT;
		}
		int retval = USAGETYPEID_INVALID;
		for (int i=0; i<USAGE_TYPES.length; i++)
		{
	
			if (USAGE_TYPES[i].equals(usageType))
			{
				retval = i;
				break;
			}
		}
		return retval;
	}

	private QueryDescriptor getValidQueryDesc(Target tgt)
	{
		return (QueryDescriptor)m_queryDescList.getValidElement(tgt);
	}

	public boolean hasComputedColumn()
	{
		return (m_tblDesc != null && m_tblDesc.hasComputedColumn());
	}

	/**
	 * All fields are assigned before any check, so they keep the parsed values even when an
	 * exception is thrown. The checks run in this order: missing id, repository type without
	 * REPOS_PLSQL, unknown TYPE (a missing TYPE also lands here), then unknown usage type.
	 */
	public void init(Attributes attrs) throws SAXException
	{
		String strTypeId = null;

		m_metricId = attrs.getValue(ATTR_ID);
		strTypeId = attrs.getValue(ATTR_TYPE);
		m_typeId = getTypeId(strTypeId);
		m_usageTypeId = getUsageTypeId(attrs.getValue(ATTR_USAGETYPE));
		m_reposPlSql = attrs.getValue(ATTR_REPOS_PLSQL);
		m_custom = attrs.getValue(ATTR_CUSTOM);

		if (m_metricId == null || m_metricId.equals("") )
		{
			throw new SAXException("Invalid value for "
					                   + ATTR_ID
					                   + " in " 
					                   + TAGNAME);
		}

		if ((m_typeId == TYPEID_REPOSITORY_TABLE || m_typeId == TYPEID_REPOSITORY_NUMBER 
				|| m_typeId == TYPEID_REPOSITORY_STRING)
				&& (m_reposPlSql == null || m_reposPlSql.equals("")) )
		{
			throw new SAXException("Invalid value for "
					                   + ATTR_REPOS_PLSQL
					                   + " in " 
					                   + TAGNAME 
					                   + ":" 
					                   + m_metricId);
		}

		if (m_typeId == TYPEID_INVALID)
		{
			throw new SAXException("Invalid value for "
					                   + "type "
					                   + " : " 
					                   + attrs.getValue(ATTR_TYPE)
					                   + " in " 
					                   + TAGNAME 
					                   + ":" 
					                   + m_metricId );

		}

		if (m_usageTypeId == USAGETYPEID_INVALID)
		{
			throw new SAXException("Invalid value for "
					                   + "usage type "
					                   + " : " 
					                   + attrs.getValue(ATTR_USAGETYPE)
					                   + " in " 
					                   + TAGNAME 
					                   + ":" 
					                   + m_metricId );

		}
	}

	/**
	 * Set only by the element constructor from AGENT_MODE.
	 */
	public boolean isApplicableForGC() {
		return m_applicableForGC;
	}
	
	
	public boolean isCmdbFormat() 
	{
		return m_isCmdbFormat;
	}
	
	/**
	 * @param tgt
	 * @return isValid
	 * @throws SAXException
	 */
	public boolean isElementValid(Target tgt)  throws SAXException
	{

		// Only the ValidIf list is checked here; the mid-tier versions are checked by
		// isMidTierValid.
		return m_ValidIfList.isValid(tgt);
	}
	public boolean isForSummaryUI(int column)
	{
		return false;
	}

	public boolean isIncremental() 
	{
		return m_isIncremental;
	}

	/**
	 * An out-of-range id gives false instead of throwing, unlike getColumnName.
	 */
	public boolean isKeyColumn(int columnId)
	{
		if (isSimpleMetric())
		{
			return false;
		}
		if (columnId < 0 || columnId >= m_colDescs.size())
		{
			return false;
		}
		return ((ColumnDescriptor) m_colDescs.elementAt(columnId)).isKey();
	}



	public boolean isLongText(int columnId)
	{
		if (isSimpleMetric())
		{
			return false;
		}
		if (columnId < 0 || columnId >= m_colDescs.size())
		{
			return false;
		}
		return ((ColumnDescriptor) m_colDescs.elementAt(columnId)).isLongText();
	}

	/**
	 * @return isValid
	 */
	public boolean isMidTierValid() throws SAXException
	{
		// No target is passed, so the version check is made without one.
		return m_ValidMidTierVerList.isValid(null);
	}

	public boolean isRawMetric()
	{
		return (getTypeId() == Metric.TYPEID_RAW);
	}

	/**
	 * NUMBER, STRING and EXTERNAL are single-value metrics; TABLE, RAW and the repository types
	 * use the column list.
	 */
	public boolean isSimpleMetric()
	{
		return (getTypeId() == Metric.TYPEID_NUMBER 
				|| getTypeId() == Metric.TYPEID_STRING 
				|| getTypeId() == Metric.TYPEID_EXTERNAL);
	}



	public boolean isTransientColumn(int columnId)
	{
		if (isSimpleMetric())
		{
			return false;
		}
		if (columnId < 0 || columnId >= m_colDescs.size())
		{
			return false;
		}
		return ((ColumnDescriptor) m_colDescs.elementAt(columnId)).isTransient();
	}


	/**
	 * cols holds lower-cased column names. Each matched column's non-null values in every row are
	 * replaced with dataMask output. For example, cols [user] and a column USER at index 2 give
	 * colIds[0] = 2, so value 2 of every row is hashed.
	 */
	private void maskIfRequired(MetricResult mRes, Vector cols) 
        {
		
		Vector colDescs = m_tblDesc == null ? null : m_tblDesc.getColDescs();
		int count = cols.size();
		if(count == 0)
		{
			// no columns to mask
			return;
		}
		// colIds[j] holds the column index for the j-th requested name.
		int[] colIds = new int[count];
		// a column the metric does not have is not masked
		Arrays.fill(colIds, COLUMN_NOT_EXIST);

		if (colDescs == null)
		{
			return;
		}
		// Matches on the lower-cased getColumnName. If two columns share a lower-cased name, the
		// later one wins, and because of the break a duplicate entry in cols stays unmatched.
		for (int i = 0; i < colDescs.size(); i++) 
                {
			ColumnDescriptor colDesc = (ColumnDescriptor) colDescs.get(i);
			for(int j=0; j < count; j++)
			{
			       //insensitive comparison because while reading the columns we are making it all lower case
				if(colDesc.getColumnName().toLowerCase().equals(cols.get(j)))
				{
					colIds[j] = i;
					break;
				}
			}
		}
		Vector rows = mRes.getValueRows();
		if(rows == null)
		{
			return;
		}
		for(int i=0; i < rows.size(); i++)
		{
			ValueRow row = (ValueRow)rows.get(i);
			for(int j=0; j < count;j++)
			{
				// A negative id means the column was not found and a null value has nothing to
				// hash, so both are left as they are.
				String actualColVal = colIds[j] < 0 ? null : row.getValue(colIds[j]);
				if (actualColVal != null)
					row.setValue(colIds[j],dataMask(actualColVal));
			}
		}
	}
	
	/**
	 * A null table descriptor leaves the previous column list in place.
	 */
	private void setTblDesc(TableDescriptor tblDesc)
	{
		m_tblDesc = tblDesc;
		if (m_tblDesc == null)
		{
			return;
		}
		m_colDescs = m_tblDesc.getColDescs();
	}



	/**
	 * Returns the table value for a known name, or UNKNOWN_ELEMENT otherwise. It logs at debug
	 * level for supported and ignored names, at warn for unsupported names and at error for
	 * unknown names, and the constructor rejects the unsupported and unknown results.
	 */
	private int validateElement(String elementName)
	{
		Integer validate = (Integer)s_hashMetricElements.get(elementName);
		int result = UNKNOWN_ELEMENT;
		if(validate != null)
		{
		 result = validate.intValue();
		 switch(result)
		 {
		  case SUPPORTED_ELEMENT:

			  if(s_log.isEnabledFor(Logger.DEBUG))
			  {
			   s_log.debug(s_bundle.getMessage(TargetsMetadataMsgID.SUPPORTED_METRIC_CHILD, false, new String[]{elementName} ));
			  }
			  break;
		  case UNSUPPORTED_ELEMENT:

			  if(s_log.isEnabledFor(Logger.WARN))
			  {
			   s_log.warn(TargetsMetadataMsgID.UNSUPPORTED_METRIC_CHILD, new String[]{elementName} );
			  }
			  break;
		  case IGNORED_ELEMENT:

			  if(s_log.isEnabledFor(Logger.DEBUG))
			  {
			   s_log.debug(s_bundle.getMessage(TargetsMetadataMsgID.IGNORED_METRIC_CHILD, false, new String[]{elementName} ));
			  }
			  break;

		 }

		}
		else
		{
			// element name not known in the metadata element table
			s_log.error(TargetsMetadataMsgID.UNEXPECTED_METRIC_CHILD, new String[]{elementName} );
		}
		return result;

	}

}
