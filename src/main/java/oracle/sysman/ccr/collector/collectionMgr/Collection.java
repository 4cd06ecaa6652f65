package oracle.sysman.ccr.collector.collectionMgr;

import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import oracle.sysman.ccr.collector.Collector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * In-memory form of one CollectionItem element: its attributes and the set of metric names it
 * covers.
 */
public class Collection
{
  /**
   * Used as a sorted set. Only the keys matter and every value is null, so getMetrics returns
   * names in natural order with duplicates collapsed.
   */
  private TreeMap m_configMetrics = new TreeMap();

  public static final String TAGNAME = "CollectionItem";        //XML tag name for collection element
  public static final String ATTR_CONFIG = "CONFIG";
  public static final String ATTR_NAME = "NAME";

  private static final String ATTR_LEVEL = "LEVEL";
  private static final String ATTR_UPLOAD = "UPLOAD";
  private static final String ATTR_UPLOAD_ON_FETCH = "UPLOAD_ON_FETCH";
  private static final String ATTR_ATOMIC_UPLOAD = "ATOMIC_UPLOAD";
  private static final String ATTR_POSTLOAD_PROC = "POSTLOAD_PROC";
  private static final String ATTR_PRELOAD_PROC = "PRELOAD_PROC";
  private static final String ATTR_CONFIG_METADATA_VERSION ="CONFIG_METADATA_VERSION";
  private static final String ATTR_TIMEOUT = "TIMEOUT";
  private static final String ATTR_COLLECT_WHEN_DOWN = "COLLECT_WHEN_DOWN";
  private static final String ATTR_COLLECT_WHEN_ALTSKIP = "COLLECT_WHEN_ALTSKIP";
  private static final String ATTR_COMBINE_WITH_OTHER_COLLECTION = "COMBINE_WITH_OTHER_COLLECTION";
  private static final String ATTR_PROXY_TARGET_NAME = "PROXY_TARGET_NAME";
  private static final String ATTR_PROXY_TARGET_TYPE = "PROXY_TARGET_TYPE";
  private static final String ATTR_PROXY_TARGET_TZ = "PROXY_TARGET_TZ";
  private static final String ATTR_PROXY_TARGET_TZ_REGION = "PROXY_TARGET_TZ_REGION";
  private static final String ATTR_INITIAL_UPLOADS = "INITIAL_UPLOADS";

  private static final String ATTR_DISABLED = "DISABLED";
  private static final String ATTR_REQUIRED = "REQUIRED";

  private String m_strCollectionName = null;
  private String m_strLevel = "";
  private String m_strUpload = "";
  private boolean m_bUploadOnFetch = false;
  private boolean m_bAtomicUpload = false;
  private String m_strPostloadProc = "";
  private String m_strPreloadProc = "";	
  private boolean m_bConfig = false;
  private String m_strConfigMetdataVersion = "";	
  private String m_strTimeout = "";
  private boolean m_bCollectWhenDown = false;
  private boolean m_bCollectWhenAltSkip = false;
  private boolean m_bCombineCollections = false; 
  private String m_strProxyTargetName = "";
  private String m_strProxyTargetType = "";
  private String m_strProxyTargetTz = "";
  private String m_strProxyTargetTzRegion = "";
  private String m_strInitialUploads = "";
  private boolean m_bDisabled = false;
  private boolean m_bRequired = false;
  private boolean m_applicableForGC = false;
  /**
  * Create a collection with the given name
  */
  public Collection(String name)
  {
    m_strCollectionName = name;
  }

  /**
   * Throws SAXException when NAME is missing on the element or on any MetricColl under it. Absent
   * attributes keep the field defaults.
   */
  public Collection(Element collectionElement) throws SAXException
  {
    setName(collectionElement);
    m_strLevel = getAttr(collectionElement,ATTR_LEVEL,"");
    m_strUpload = getAttr(collectionElement,ATTR_UPLOAD,"");
    m_bUploadOnFetch = getAttr(collectionElement,ATTR_UPLOAD_ON_FETCH,false);
    m_bAtomicUpload= getAttr(collectionElement,ATTR_ATOMIC_UPLOAD,false);
    m_strPostloadProc = getAttr(collectionElement,ATTR_POSTLOAD_PROC,"");
    m_strPreloadProc = getAttr (collectionElement,ATTR_PRELOAD_PROC,"");
    m_bConfig = getAttr(collectionElement,ATTR_CONFIG,false);
    m_strConfigMetdataVersion = getAttr(collectionElement,ATTR_CONFIG_METADATA_VERSION,"");
    m_strTimeout = getAttr(collectionElement,ATTR_TIMEOUT,"");
    m_bCollectWhenDown = getAttr(collectionElement,ATTR_COLLECT_WHEN_DOWN,false);
    m_bCollectWhenAltSkip = getAttr(collectionElement,ATTR_COLLECT_WHEN_ALTSKIP,false);
    m_bCombineCollections = getAttr(collectionElement,ATTR_COMBINE_WITH_OTHER_COLLECTION,false);
    m_strProxyTargetName = getAttr(collectionElement,ATTR_PROXY_TARGET_NAME,"");
    m_strProxyTargetType = getAttr(collectionElement,ATTR_PROXY_TARGET_TYPE, "");
    m_strProxyTargetTz = getAttr(collectionElement,ATTR_PROXY_TARGET_TZ, "");
    m_strProxyTargetTzRegion = getAttr(collectionElement,ATTR_PROXY_TARGET_TZ_REGION, "");
    m_strInitialUploads = getAttr(collectionElement,ATTR_INITIAL_UPLOADS, "");
    m_bDisabled = getAttr(collectionElement,ATTR_DISABLED ,false);
    m_bRequired = getAttr(collectionElement,ATTR_REQUIRED ,false);
    // Stays false when AGENT_MODE is absent or when Collector does not accept its value.
    if (collectionElement.hasAttribute("AGENT_MODE")) {
       String gcValue = collectionElement.getAttribute("AGENT_MODE");
        if (Collector.isApplicableForGC(gcValue)) {
          m_applicableForGC = true;
       }
     }
    getCollectionMetrics(collectionElement);
  }

  /**
   * Add MetricName to table of matching metric Names.
   */
  public void addMetric(String metricName)
  {   
      // A MetricColl entry may be duplicated between collections for
      // metrics that are combined, so a repeated name replaces the
      // existing entry here.
      m_configMetrics.put(metricName, null);
     
  }

  /**
  * Get the value for the attribute requested
  * @param elem the element to get the attribute from
  * @param attr the name of the attribute to get
  * @param returnIfNotPresent return this string if the attribute is not present
  * @return the attribute string
  */
  private String getAttr(Element elem, String attr, String returnIfNotPresent)
  {
    String returnVal = returnIfNotPresent;
    // A present but empty attribute yields "" rather than the default.
    if (elem.hasAttribute(attr))
      returnVal = elem.getAttribute(attr);
    return returnVal;
  }

  /**
  * Get the value for the attribute requested
  * @param elem the element to get the attribute from
  * @param attr the name of the attribute to get
  * @param returnIfNotPresent return this bool if the attribute is not present
  * @return the attribute value as a boolean
  */
  private boolean getAttr(Element elem, String attr, boolean returnIfNotPresent)
  {
    boolean returnVal = returnIfNotPresent;
    if (elem.hasAttribute(attr))
      returnVal = Boolean.valueOf((elem.getAttribute(attr))).booleanValue();
    return returnVal;
  }

  private static final String METRIC_COL = "MetricColl";

  /**
   * Get the metrics associated with this collection given
   * the root element of a collection
   * @param collectionElem the root element that contains the metric
   * @throws SAXException if the metric is invalid
   */
  private void getCollectionMetrics(Element collectionElem) throws SAXException
  {
    //add the collection name to the metrics that are expected
    addMetric(getCollectionName());

    //run through the list of metrics
    NodeList metricList = collectionElem.getElementsByTagName(METRIC_COL);
    for (int metrics = 0; metrics < metricList.getLength(); metrics++)
    {
      if (metricList.item(metrics).getNodeType() != Node.ELEMENT_NODE)
        continue;
      Element metricElem = (Element)metricList.item(metrics);
      if (!metricElem.hasAttribute(ATTR_NAME))
          throw (new SAXException("MetricCol is missing the metricName in collection "+ m_strCollectionName));
      String metricName = metricElem.getAttribute(ATTR_NAME);
      addMetric(metricName);
    }
  }

  public String getCollectionName()
  {
    return m_strCollectionName;
  }

  public Vector getMetrics ()
  {
    Vector metrics = new Vector();
    for (Iterator iter = m_configMetrics.keySet().iterator(); iter.hasNext();)
    {
      metrics.add(iter.next());
    }
    return metrics;
  }

  private String getName()
  {
    return m_strCollectionName;
  }
  public boolean isApplicableForGC() {
    return m_applicableForGC;
  }

  private void setName(Element collectionElement) throws SAXException
  {
    if (!collectionElement.hasAttribute(ATTR_NAME))
      throw (new SAXException("Name is missing from the Collection"));
    m_strCollectionName = collectionElement.getAttribute(ATTR_NAME);
  }
}
