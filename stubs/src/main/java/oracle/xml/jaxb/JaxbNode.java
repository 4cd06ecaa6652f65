/*
 * Stand-in for Oracle's JAXB runtime node (oracle.xml.jaxb), which no registry
 * serves: the base of the generated *Impl classes of the diagnostic checks.
 * A node stands for one element of the document. Its children are indexed
 * once, on first use, by the generated populateNodeArray: one slot per child
 * of the type's schema (getSchemaObject), holding the child element, or the
 * list of children where the element repeats.
 */
package oracle.xml.jaxb;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class JaxbNode
{
  XMLElement m_element;
  private Object[] m_nodes;

  /** A node for a new element of the document */
  public JaxbNode(String name, String namespaceURI, XMLDocument document)
  {
    this(document.createElementNS(ns(namespaceURI), name));
  }

  /** A node for an element of a parsed document */
  public JaxbNode(XMLElement element)
  {
    m_element = element;
  }

  private static String ns(String namespaceURI)
  {
    return namespaceURI == null || namespaceURI.length() == 0 ? null : namespaceURI;
  }

  /** The child elements of the type, one entry per slot */
  protected abstract Object[] getSchemaObject();

  /** The node of a repeated child element; types with such children override it */
  public Object createJaxbNode(XMLNode node)
  {
    return null;
  }

  /** Called by the generated populateNodeArray once it has indexed the children */
  public void populateNodeArray(XMLNode node)
  {
  }

  private Object[] nodes()
  {
    if (m_nodes == null)
    {
      m_nodes = new Object[getSchemaObject().length];
      populateNodeArray(m_element);
    }
    return m_nodes;
  }

  public XMLDocument getOwnerDocument()
  {
    return new XMLDocument(m_element.getOwnerDocument());
  }

  protected void setNodeArrayValue(int index, XMLNode child)
  {
    m_nodes[index] = child;
  }

  protected void setNodeVectorValue(String name, String namespaceURI, JaxbNode parent, int index, XMLNode child)
  {
    if (m_nodes[index] == null)
      m_nodes[index] = new ArrayList();
    ((List) m_nodes[index]).add(parent.createJaxbNode(child));
  }

  /**
   * The node of the child in the given slot, or null if the element has no
   * such child; node is a new node of the child's type, bound here to it.
   */
  protected Object getElement(String name, String namespaceURI, JaxbNode node, int index)
  {
    Object child = nodes()[index];
    if (child instanceof XMLElement)
    {
      node.m_element = (XMLElement) child;
      child = m_nodes[index] = node;
    }
    return child;
  }

  /** Places value as the child in the given slot, in place of the one there */
  protected void setElement(String name, String namespaceURI, JaxbNode value, int index)
  {
    Node parent = m_element.getDOMNode();
    Object old = nodes()[index];
    Node oldChild = old instanceof JaxbNode ? ((JaxbNode) old).m_element.getDOMNode()
        : old == null ? null : ((XMLNode) old).getDOMNode();
    if (value == null)
    {
      if (oldChild != null)
        parent.removeChild(oldChild);
    }
    else
    {
      Node child = parent.getOwnerDocument().adoptNode(value.m_element.getDOMNode());
      if (oldChild != null)
        parent.replaceChild(child, oldChild);
      else
        parent.appendChild(child);
    }
    m_nodes[index] = value;
  }

  /** The children in the given slot, a list of nodes */
  protected List getList(String name, String namespaceURI, JaxbNode parent, int index)
  {
    if (nodes()[index] == null)
      m_nodes[index] = new ArrayList();
    return (List) m_nodes[index];
  }

  /** The value of the attribute, or null if the element has none */
  protected String getJaxbAttr(String name, String namespaceURI)
  {
    Node attr = m_element.getAttributes().getNamedItemNS(ns(namespaceURI), name);
    return attr == null ? null : attr.getNodeValue();
  }

  protected void setJaxbAttr(String name, String namespaceURI, String value)
  {
    Element element = (Element) m_element.getDOMNode();
    if (value == null)
      element.removeAttributeNS(ns(namespaceURI), name);
    else
      element.setAttributeNS(ns(namespaceURI), name, value);
  }

  /** The text of the element */
  protected String getJaxbStringValue()
  {
    return m_element.getTextContent();
  }

  protected void setJaxbStringValue(String value)
  {
    m_element.setTextContent(value);
  }
}
