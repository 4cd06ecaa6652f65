/*
 * Stand-in for Oracle's XML parser document (oracle.xml.parser.v2), which no
 * registry serves: the document node that owns the elements of the generated
 * JAXB classes of the diagnostic checks, over a document of the JDK's DOM.
 */
package oracle.xml.parser.v2;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

public class XMLDocument extends XMLNode
{
  /** A new, empty document */
  public XMLDocument()
  {
    super(newDocument());
  }

  public XMLDocument(Document document)
  {
    super(document);
  }

  private static Document newDocument()
  {
    try
    {
      return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    }
    catch (ParserConfigurationException ex)
    {
      throw new IllegalStateException(ex.getMessage(), ex);
    }
  }

  /** A new element of this document, not yet placed in its tree */
  public XMLElement createElementNS(String namespaceURI, String name)
  {
    return new XMLElement(((Document) getDOMNode()).createElementNS(namespaceURI, name));
  }
}
