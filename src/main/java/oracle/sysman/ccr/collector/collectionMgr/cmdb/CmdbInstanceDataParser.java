package oracle.sysman.ccr.collector.collectionMgr.cmdb;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parser of CMDB instance data ("Live Link" format):
 * <pre>
 * &lt;InstanceData&gt;
 *   &lt;Target NAME="..." TYPE="..." COLLECTION_NAME="..." HOST_NAME="..."
 *           ORACLE_HOME="..." ORACLE_CONFIG_HOME="..." ORG_ID="..."
 *           COLLECTION_TIMESTAMP="yyyy-MM-dd HH:mm:ss" TIMEZONE_REGION="..."/&gt;
 *   &lt;InstanceType PACKAGE_NAME="..." TYPE_NAME="..." MODEL_TYPE="..."&gt;
 *     &lt;Instance [IVID="..."]&gt;
 *       &lt;Property NAME="..."&gt;value&lt;/Property&gt;...
 *     &lt;/Instance&gt;...
 *   &lt;/InstanceType&gt;...
 * &lt;/InstanceData&gt;
 * </pre>
 * The Target element (the identity of the target the data belongs to)
 * and each of its attributes may be left out: the value is then null. An
 * instance without IVID gets a new one. Other elements, and a document
 * type declaration, are refused.
 */
public class CmdbInstanceDataParser extends DefaultHandler
{
  static final String INSTANCE_DATA = "InstanceData";
  static final String TARGET = "Target";
  static final String INSTANCE_TYPE = "InstanceType";
  static final String INSTANCE = "Instance";
  static final String PROPERTY = "Property";

  private String m_instanceData;
  private String m_metadataVersion;

  private String m_targetName = null;
  private String m_targetType = null;
  private String m_collectionGroupName = null;
  private String m_hostName = null;
  private String m_installLocation = null;
  private String m_configLocation = null;
  private String m_orgId = null;
  private String m_collectionTS = null;
  private String m_timezone = null;

  private ArrayList m_instanceTypes = new ArrayList();

  private Instances m_currentType = null;
  private Instance m_currentInstance = null;
  private String m_currentProperty = null;
  private StringBuffer m_value = new StringBuffer();

  /**
   * @param instanceData the document to parse with parseInstanceData(), or null
   * @param metadataVersion the metadata version the instances are written with
   */
  public CmdbInstanceDataParser(String instanceData, String metadataVersion)
  {
    m_instanceData = instanceData;
    m_metadataVersion = metadataVersion;
  }

  public void parseInstanceData() throws IOException, SAXException
  {
    // Needs non-null instance data: a null string makes the StringReader fail before parsing
    // starts. Use the InputSource overload for other sources.
    parseInstanceData(new InputSource(new StringReader(m_instanceData)));
  }

  public void parseInstanceData(InputSource inputSource) throws IOException, SAXException
  {
    try
    {
      // instance data has no document type: a DOCTYPE (and so any DTD or external entity) is refused
      SAXParserFactory factory = SAXParserFactory.newInstance();
      // A parser that does not know this feature fails here instead of parsing. Documents are
      // therefore never read without the DOCTYPE ban.
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      factory.newSAXParser().parse(inputSource, this);
    }
    catch (ParserConfigurationException e)
    {
      // Wrapped so that callers handle configuration failures and parse failures as one
      // SAXException.
      throw new SAXException(e);
    }
  }

  /**
   * Nesting is checked through the current type and instance. An Instance outside an InstanceType,
   * or a Property outside an Instance, falls through to the refusal below.
   */
  public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException
  {
    if (qName.equals(INSTANCE_DATA))
    {
      return;
    }
    else if (qName.equals(TARGET))
    {
      // Absent attributes give null. A second Target element overwrites every value of the first,
      // including with null.
      m_targetName = attrs.getValue("NAME");
      m_targetType = attrs.getValue("TYPE");
      m_collectionGroupName = attrs.getValue("COLLECTION_NAME");
      m_hostName = attrs.getValue("HOST_NAME");
      m_installLocation = attrs.getValue("ORACLE_HOME");
      m_configLocation = attrs.getValue("ORACLE_CONFIG_HOME");
      m_orgId = attrs.getValue("ORG_ID");
      m_collectionTS = attrs.getValue("COLLECTION_TIMESTAMP");
      m_timezone = attrs.getValue("TIMEZONE_REGION");
    }
    else if (qName.equals(INSTANCE_TYPE))
    {
      // An empty attribute counts as missing, so every type has a package, a type name and a model
      // type.
      m_currentType = new Instances(required(attrs, "PACKAGE_NAME"), required(attrs, "TYPE_NAME"),
                                    required(attrs, "MODEL_TYPE"), m_metadataVersion);
      m_instanceTypes.add(m_currentType);
    }
    else if (qName.equals(INSTANCE) && m_currentType != null)
    {
      // IVID is null when the attribute is absent.
      m_currentInstance = new Instance(attrs.getValue("IVID"));
      m_currentType.addInstance(m_currentInstance);
    }
    else if (qName.equals(PROPERTY) && m_currentInstance != null)
    {
      m_currentProperty = required(attrs, "NAME");
      // Cleared so that text from an earlier property is not carried into this one.
      m_value.setLength(0);
    }
    else
    {
      throw new SAXException("Unexpected element " + qName + " in CMDB instance data");
    }
  }

  private static String required(Attributes attrs, String name) throws SAXException
  {
    String value = attrs.getValue(name);
    if (value == null || value.length() == 0)
      throw new SAXException("Missing attribute " + name + " in CMDB instance data");
    return value;
  }

  /**
   * A parser may split one text into several calls, so chunks are appended until the Property
   * ends. Text outside a Property, such as indentation, is dropped.
   */
  public void characters(char[] ch, int start, int length)
  {
    if (m_currentProperty != null)
      m_value.append(ch, start, length);
  }

  public void endElement(String uri, String localName, String qName)
  {
    if (qName.equals(PROPERTY))
    {
      // m_currentInstance is set here, because startElement refuses a Property outside an
      // Instance.
      m_currentInstance.addProperty(m_currentProperty, m_value.toString());
      // Cleared so that text after the closing tag is not appended to the value.
      m_currentProperty = null;
    }
    else if (qName.equals(INSTANCE))
    {
      m_currentInstance = null;
    }
    else if (qName.equals(INSTANCE_TYPE))
    {
      m_currentType = null;
    }
  }

  public String getCollectionGroupName()
  {
    return m_collectionGroupName;
  }

  public String getCollectionTS()
  {
    return m_collectionTS;
  }

  public String getConfigLocation()
  {
    return m_configLocation;
  }

  public String getHostName()
  {
    return m_hostName;
  }

  public String getInstallLocation()
  {
    return m_installLocation;
  }

  /**
   * @return the instance types (Instances) parsed
   */
  public ArrayList getInstanceTypes()
  {
    return m_instanceTypes;
  }

  public String getOrgId()
  {
    return m_orgId;
  }

  public String getTargetName()
  {
    return m_targetName;
  }

  public String getTargetType()
  {
    return m_targetType;
  }

  public String getTimezone()
  {
    return m_timezone;
  }
}
