/*
 * Binds a KeyList element that holds repeated Key children, following the same pattern as
 * DiagnosticChecksImpl. populateNodeArray files each unqualified Key child under slot 0.
 * createJaxbNode wraps such an element in a KeyImpl, and getKey returns that slot as a List.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import java.util.List;

import oracle.xml.jaxb.JaxbNode;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;

public class KeyListImpl extends JaxbNode
  implements oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.KeyList
{
  static final Object[] _Key = new Object[0];
  /**
   * One slot, so slot index 0 in getList and setNodeVectorValue points at _Key.
   */
  static final Object[] _KeyList = { _Key };

  public KeyListImpl(String tagName, String namespace, XMLDocument document) {
    super(tagName, namespace, document);
  }

  public KeyListImpl(XMLDocument document) {
    super("KeyList", "", document);
  }

  public KeyListImpl(XMLElement element) {
    super(element);
  }

  /**
   * Returns a KeyImpl only for a Key element in no namespace, with null counting as empty; every
   * other node gives null.
   */
  public Object createJaxbNode(XMLNode node) {
    String localName = node.getLocalName();
    String namespaceURI = node.getNamespaceURI();
    if (namespaceURI == null) {
      namespaceURI = "";
    }
    if ((localName.equals("Key")) && (namespaceURI.equals("")))
    {
      return new KeyImpl((XMLElement)node);
    }
    return null;
  }

  /**
   * Keep the name, namespace and slot 0 identical to the ones populateNodeArray stores under.
   */
  public List getKey() {
    return super.getList("Key", "", this, 0);
  }

  protected Object[] getSchemaObject()
  {
    return _KeyList;
  }

  public void populateNodeArray(XMLNode node)
  {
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
        // Children with a null local name were already skipped above. A Key element that has a
        // namespace, such as xmlns="u", is also left out here.
        if ((localName != null) && (localName.equals("Key")) && (namespaceURI.equals("")))
        {
          super.setNodeVectorValue("Key", "", this, 0, child);
        }
        child = (XMLNode)child.getNextSibling();
        ++i;
      }
    }
    super.populateNodeArray(node);
  }
}
