/*
 * Binds an XML Description element to a node object that has no typed children. The constructors
 * either create a new element in a given document or wrap an existing XMLElement. getSchemaObject
 * reports an empty schema array, so populateNodeArray has no child element to register before
 * handing off to the base class.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import oracle.xml.jaxb.JaxbNode;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;

public class DescriptionImpl extends JaxbNode
  implements oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.Description
{
  /**
   * Empty schema with no child-element slots, unlike _DiagnosticChecks, which holds one slot.
   */
  static final Object[] _Description = new Object[0];

  public DescriptionImpl(String tagName, String namespace, XMLDocument document)
  {
    super(tagName, namespace, document);
  }

  public DescriptionImpl(XMLDocument document) {
    super("Description", "", document);
  }

  public DescriptionImpl(XMLElement element) {
    super(element);
  }

  protected Object[] getSchemaObject() {
    return _Description;
  }

  /**
   * Steps through every child, text nodes included, without storing any of them; the base
   * populateNodeArray then receives the same node.
   */
  public void populateNodeArray(XMLNode node)
  {
    int i = 0;
    XMLNode child = (XMLNode)node.getFirstChild();
    while (child != null)
    {
      String localName = child.getLocalName();
      String namespaceURI = child.getNamespaceURI();
      if (localName == null)
      {
        child = (XMLNode)child.getNextSibling();
        ++i;
      }
      else
      {
        if (namespaceURI == null)
          namespaceURI = "";
        child = (XMLNode)child.getNextSibling();
        ++i;
      }
    }
    super.populateNodeArray(node);
  }
}
