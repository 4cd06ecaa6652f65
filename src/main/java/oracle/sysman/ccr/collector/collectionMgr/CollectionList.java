package oracle.sysman.ccr.collector.collectionMgr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.cmd.CommandException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.PluginsMetadata;
import oracle.sysman.ccr.util.UplinkPath;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The CollectionList class defines the interface to the list of default
 * collections for a target type. It supports the operations of initializing 
 * a list of the default CollectionItems contained in the default
 * collection for a target type and returning
 * a list of the collections.
 */

public class CollectionList extends Vector
{
  /**
   * Log instance.
   */
  private static Logger s_log = Logger.getInstance(CollectionList.class);

  private String m_strTargetType;
  private String m_strName;
  private String m_strLevel;

  private void addCollection(Collection collection)
  {
    super.add(collection);
  }

  public static final String TAGNAME = "TargetCollection";
  public static final String ATTR_NAME = "NAME";

  /**
  * Constructor parses the default collection and uses it to
  * build the collection list. Throws a SaxException on errors.
  */
  public CollectionList(String targetType) throws SAXException, FileNotFoundException
  {
    // All parsing happens here. A missing default collection file surfaces as
    // FileNotFoundException, and every other failure as SAXException.
    m_strTargetType = targetType;
    Document doc = parseCollection();
    Element root = getRootElement(doc);
    getCollectionItems(root);

  }

  /**
  * getCollectionItems determines which collections in the default collection should be
  * added to the list for the target. It will use the current collection List scheme from
  * CollectionMgr or the default collection. 
  * @param rootElement for the default collection
  */
  private void getCollectionItems(Element rootElement) throws SAXException
  {
    NodeList nodeList = rootElement.getElementsByTagName(Collection.TAGNAME);
    CollectionMgr colMgr = CollectionMgr.getInstance();
    String collectionItem = null;
    boolean found = false;
    String targetType = null;

    try {
      // A specific item is used only when CollectionMgr's target type equals this list's type.
      // Otherwise every applicable item is loaded.
      targetType = colMgr.getCollectionTargetType();
      if ((targetType != null) && (m_strTargetType.equals(targetType))) {
          collectionItem = colMgr.getCollectionItem();
      }
    }
    catch (CommandException e) {
        throw new SAXException(e.getMessage());
    }

    //parse all collection items and ones that should be added
    for (int i =0; i <nodeList.getLength(); i++ )
    {
      if (nodeList.item(i).getNodeType() != Node.ELEMENT_NODE)
        continue;
      Element collectionItemElement = (Element)nodeList.item(i);
    
      // Only collection items whose agent mode applies to OCM are processed.
    
      if (!collectionItemElement.hasAttribute("AGENT_MODE")) {
        continue;
      }
      String gcValue = collectionItemElement.getAttribute("AGENT_MODE");
      if (!Collector.isApplicableForOcm(gcValue)) {
        continue;
      }
      
      // When one item is requested, the first element with a matching NAME wins and later
      // duplicates are ignored.
      if (collectionItem != null) {
        // Must explicitly identify the CollectionItem we want.
        if (collectionItem.equals(collectionItemElement.getAttribute("NAME"))) {
           addCollection(new Collection(collectionItemElement));
           found = true;
           break;
        }
      }
      else {
        addCollection(new Collection(collectionItemElement));
      }
    }

    // Also fires when the requested item exists but was skipped for its AGENT_MODE.
    if ((collectionItem != null) && (!found)) {
       throw (new SAXException("CollectionItem "+collectionItem+
               " not found in default collection for type "+m_strTargetType));      
    }
  }

  /**
  * get the root element for the default collection for a targetType
  * @param doc Document for the target's default collection
  * @return root element of the DOM
  */
  private Element getRootElement(Document doc) throws SAXException
  {
    Element rootElement = null;
    NodeList nodeList = doc.getChildNodes();
    // Only top-level nodes are examined. The first TargetCollection without a NAME attribute
    // becomes the root.
    for (int i = 0; i < nodeList.getLength() && rootElement == null;i++)
    {
      Node node = nodeList.item(i);
      if ((node.getNodeType() == Node.ELEMENT_NODE) && (node.getNodeName().equals(TAGNAME)))
      {
        Element nodeElement = (Element)node;
        if (!nodeElement.hasAttribute(ATTR_NAME))   //only pickup the root element of the document
           rootElement = nodeElement;
      }
    }
    if (rootElement == null)
      throw (new SAXException("TargetCollection root element for default collection "+
        "for type "+m_strTargetType+" not found."));
    return rootElement;
  }

  /**
   * Returns URL for the SystemId of the DTD.
   *
   * @param id plugin id whose default collection directory is used
   * @return the URL of the default collection directory
   * @exception SAXException if the URL could not be constructed.
   */
  private String getSystemId(String id) throws SAXException
  {
    // get the system ID (allows the metadata DTD to be found)
    //
    String url = null;
    File file = null;

    try
    {
       // The system ID is the default collection directory, so relative DTD references in the file
       // resolve against it.
       String strs[] = new String[2];
       strs[0] = Collector.getOracleHome();
       strs[1] = UplinkPath.getDefaultCollectionPath(id);
       file = new File(FileSpec.catfile(strs));
       url = file.toURL().toExternalForm();
    }
    catch (MalformedURLException mue)
    {
       throw new SAXException(
          "Error in constructing URL for metadata SystemID\n"
          + mue.getMessage());
    }

    return url;
  }

  /**
   * Read the Oracle Configuration Manager default collection from disk and return a DOM
   * fragment for the CCR collection specification.
   *
   * @return parsed default collection in a DOM
   *
   * @exception SAXException if file could not be parsed info a DOM
   */
  private Document parseCollection () throws SAXException, FileNotFoundException
  {
    //get the plugin ID for the default collection file
    String id = null;
    try
    {
      // A RuntimeException from the plugin lookup is rethrown as SAXException with its cause kept.
      id = PluginsMetadata.getPluginId(m_strTargetType);
    }
    catch (RuntimeException re)
    {
      throw(new SAXException("Error reading plugins metadata for type \""+m_strTargetType+"\". "+re.getMessage(), re));
    }

    //build the default collection file path
    String strs[] = new String[3];
    strs[0] = Collector.getOracleHome();
    strs[1] = UplinkPath.getDefaultCollectionPath(id);
    // Resolves to <oracleHome>/<default collection path for the plugin>/<targetType>.xml.
    strs[2] = m_strTargetType+".xml";
    File defaultCollectionFile = new File(FileSpec.catfile(strs));
    FileInputStream fis = null;

    Document doc = null;
  	
    try
    {
      if (s_log.isEnabledFor(Logger.DEBUG))
      {
         s_log.debug("Parsing default collection file for "+m_strTargetType);
      }
      fis = new FileInputStream(defaultCollectionFile);
      InputSource inputSource = new InputSource(fis);
      final String sysId = getSystemId(id);
      inputSource.setSystemId(sysId);

      // parse the XML using Jaxp; the system ID lets the DTD be found
      DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
      DocumentBuilder domBuilder = domFactory.newDocumentBuilder();
      doc = domBuilder.parse(inputSource);
      return doc;
    }
    catch (FileNotFoundException fne)
    {
      // Rethrown unchanged so callers can tell a missing file from a bad one. This catch must stay
      // before the IOException catch, because FileNotFoundException is a subclass of it.
      throw fne;
    }
    catch (SAXException saxe)
    {
      // Only the message is carried over. The original exception is not attached as the cause.
      throw (new SAXException("Default Collection parser failure\n"+ saxe.getMessage()));
    }
    catch (IOException ioe)
    {
      throw (new SAXException("IO Error parsing default collection for "+m_strTargetType+"\n"+ioe.getMessage()));
    }
    catch (ParserConfigurationException pce)
    {
      throw (new SAXException("Problem with configuring parser for defaultCollection for "+m_strTargetType+"\n"+pce.getMessage()));
    }
    finally
    {
      // Runs on every path. A failure to close is ignored, so it cannot hide the parse result or
      // the original exception.
      try
      {
        if (fis != null)
          fis.close();
      }
      catch (IOException e)
      {
      }
    }
  }
}
