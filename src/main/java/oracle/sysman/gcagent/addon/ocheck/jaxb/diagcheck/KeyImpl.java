/*
 * Binds a Key element whose content is a single string. getValue and setValue both go through the
 * base class's string accessors rather than a field held here. The empty schema means
 * populateNodeArray registers no children before deferring to the base class. KeyListImpl creates
 * instances through the XMLElement constructor.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import oracle.xml.jaxb.JaxbNode;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;

public class KeyImpl extends JaxbNode
  implements oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.Key
{
  /**
   * Empty schema array, in contrast to _KeyList in KeyListImpl, which holds one slot.
   */
  static final Object[] _Key = new Object[0];

  public KeyImpl(String tagName, String namespace, XMLDocument document) {
    super(tagName, namespace, document);
  }

  public KeyImpl(XMLDocument document) {
    super("Key", "", document);
  }

  public KeyImpl(XMLElement element) {
    super(element);
  }

  protected Object[] getSchemaObject() {
    return _Key;
  }
  public String getValue() {
    return super.getJaxbStringValue();
  }
  /**
   * Visits each child without storing it, then passes the node to the base class.
   */
  public void populateNodeArray(XMLNode node) {
    int i = 0;
    XMLNode child = (XMLNode)node.getFirstChild();
    while (child != null)
    {
      String localName = child.getLocalName();
      String namespaceURI = child.getNamespaceURI();
      if (localName == null) {
        child = (XMLNode)child.getNextSibling();
        ++i;
      }
      else
      {
        if (namespaceURI == null) {
          namespaceURI = "";
        }
        child = (XMLNode)child.getNextSibling();
        ++i;
      }
    }
    super.populateNodeArray(node);
  }
  public void setValue(String value) {
    super.setJaxbStringValue(value);
  }
}
