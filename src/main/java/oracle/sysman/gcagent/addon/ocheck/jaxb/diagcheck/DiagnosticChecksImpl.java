/*
 * Binds a DiagnosticChecks element whose children are repeated DiagnosticCheck elements.
 * populateNodeArray walks the children and hands each matching element to the base class under
 * slot 0. createJaxbNode turns such an element into a DiagnosticCheckImpl, and getDiagnosticCheck
 * reads the same slot back as a List.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import java.util.List;

import oracle.xml.jaxb.JaxbNode;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;

public class DiagnosticChecksImpl extends JaxbNode
  implements oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.DiagnosticChecks
{
  static final Object[] _DiagnosticCheck = new Object[0];
  /**
   * One-entry schema: the index 0 used by getList and setNodeVectorValue is the position of
   * _DiagnosticCheck in this array.
   */
  static final Object[] _DiagnosticChecks = { _DiagnosticCheck };

  public DiagnosticChecksImpl(String tagName, String namespace, XMLDocument document)
  {
    super(tagName, namespace, document);
  }

  public DiagnosticChecksImpl(XMLDocument document) {
    super("DiagnosticChecks", "", document);
  }

  public DiagnosticChecksImpl(XMLElement element) {
    super(element);
  }

  /**
   * A match needs the local name DiagnosticCheck and no namespace, with a null namespace treated
   * as empty; anything else returns null. It builds a DiagnosticCheckImpl, not the Element
   * subclass.
   */
  public Object createJaxbNode(XMLNode node) {
    String localName = node.getLocalName();
    String namespaceURI = node.getNamespaceURI();
    if (namespaceURI == null) {
      namespaceURI = "";
    }
    if ((localName.equals("DiagnosticCheck")) && (namespaceURI.equals("")))
    {
      return new DiagnosticCheckImpl((XMLElement)node);
    }
    return null;
  }

  /**
   * Name, namespace and slot 0 must stay in step with the values populateNodeArray stores under.
   */
  public List getDiagnosticCheck() {
    return super.getList("DiagnosticCheck", "", this, 0);
  }

  protected Object[] getSchemaObject()
  {
    return _DiagnosticChecks;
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
        // For the children text, <DiagnosticCheck>, <Other>, <DiagnosticCheck xmlns="u">, the text
        // node is skipped above and only the first DiagnosticCheck is stored. The other two fail
        // the name test or the namespace test.
        if ((localName != null) && (localName.equals("DiagnosticCheck")) && (namespaceURI.equals("")))
        {
          super.setNodeVectorValue("DiagnosticCheck", "", this, 0, child);
        }
        child = (XMLNode)child.getNextSibling();
        ++i;
      }
    }
    super.populateNodeArray(node);
  }
}
