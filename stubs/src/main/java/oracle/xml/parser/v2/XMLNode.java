/*
 * Stand-in for Oracle's XML parser node (oracle.xml.parser.v2), which no
 * registry serves: a DOM node over a node of the JDK's DOM, so that the
 * generated JAXB classes of the diagnostic checks can walk the tree. Every
 * node the walk returns is again an XMLNode (an XMLElement for elements).
 */
package oracle.xml.parser.v2;

import org.w3c.dom.Document;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.UserDataHandler;

/**
 * Forwards each Node call to the wrapped JDK node; most calls that return a node pass it through
 * wrap, which picks XMLElement, XMLDocument or XMLNode by the node's type and returns null or an
 * existing XMLNode as is, and node arguments pass through unwrap.
 */
public class XMLNode implements Node
{
  private final Node m_node;

  public XMLNode(Node node)
  {
    m_node = node;
  }

  /** The JDK node this node stands for */
  public Node getDOMNode()
  {
    return m_node;
  }

  static XMLNode wrap(Node node)
  {
    if (node == null || node instanceof XMLNode)
      return (XMLNode) node;
    if (node instanceof Element)
      return new XMLElement((Element) node);
    if (node instanceof Document)
      return new XMLDocument((Document) node);
    return new XMLNode(node);
  }

  static Node unwrap(Node node)
  {
    return node instanceof XMLNode ? ((XMLNode) node).m_node : node;
  }

  public String getNodeName()
  {
    return m_node.getNodeName();
  }

  public String getNodeValue() throws DOMException
  {
    return m_node.getNodeValue();
  }

  public void setNodeValue(String nodeValue) throws DOMException
  {
    m_node.setNodeValue(nodeValue);
  }

  public short getNodeType()
  {
    return m_node.getNodeType();
  }

  public Node getParentNode()
  {
    return wrap(m_node.getParentNode());
  }

  public NodeList getChildNodes()
  {
    final NodeList children = m_node.getChildNodes();
    return new NodeList()
    {
      public Node item(int index)
      {
        return wrap(children.item(index));
      }

      public int getLength()
      {
        return children.getLength();
      }
    };
  }

  public Node getFirstChild()
  {
    return wrap(m_node.getFirstChild());
  }

  public Node getLastChild()
  {
    return wrap(m_node.getLastChild());
  }

  public Node getPreviousSibling()
  {
    return wrap(m_node.getPreviousSibling());
  }

  public Node getNextSibling()
  {
    return wrap(m_node.getNextSibling());
  }

  public NamedNodeMap getAttributes()
  {
    return m_node.getAttributes();
  }

  /**
   * Gives the JDK document unwrapped, unlike Oracle's parser, whose owner document is an
   * XMLDocument.
   */
  public Document getOwnerDocument()
  {
    return m_node.getOwnerDocument();
  }

  public Node insertBefore(Node newChild, Node refChild) throws DOMException
  {
    return wrap(m_node.insertBefore(unwrap(newChild), unwrap(refChild)));
  }

  public Node replaceChild(Node newChild, Node oldChild) throws DOMException
  {
    return wrap(m_node.replaceChild(unwrap(newChild), unwrap(oldChild)));
  }

  public Node removeChild(Node oldChild) throws DOMException
  {
    return wrap(m_node.removeChild(unwrap(oldChild)));
  }

  public Node appendChild(Node newChild) throws DOMException
  {
    return wrap(m_node.appendChild(unwrap(newChild)));
  }

  public boolean hasChildNodes()
  {
    return m_node.hasChildNodes();
  }

  public Node cloneNode(boolean deep)
  {
    return wrap(m_node.cloneNode(deep));
  }

  public void normalize()
  {
    m_node.normalize();
  }

  public boolean isSupported(String feature, String version)
  {
    return m_node.isSupported(feature, version);
  }

  public String getNamespaceURI()
  {
    return m_node.getNamespaceURI();
  }

  public String getPrefix()
  {
    return m_node.getPrefix();
  }

  public void setPrefix(String prefix) throws DOMException
  {
    m_node.setPrefix(prefix);
  }

  public String getLocalName()
  {
    return m_node.getLocalName();
  }

  public boolean hasAttributes()
  {
    return m_node.hasAttributes();
  }

  public String getBaseURI()
  {
    return m_node.getBaseURI();
  }

  public short compareDocumentPosition(Node other) throws DOMException
  {
    return m_node.compareDocumentPosition(unwrap(other));
  }

  public String getTextContent() throws DOMException
  {
    return m_node.getTextContent();
  }

  public void setTextContent(String textContent) throws DOMException
  {
    m_node.setTextContent(textContent);
  }

  public boolean isSameNode(Node other)
  {
    return m_node.isSameNode(unwrap(other));
  }

  public String lookupPrefix(String namespaceURI)
  {
    return m_node.lookupPrefix(namespaceURI);
  }

  public boolean isDefaultNamespace(String namespaceURI)
  {
    return m_node.isDefaultNamespace(namespaceURI);
  }

  public String lookupNamespaceURI(String prefix)
  {
    return m_node.lookupNamespaceURI(prefix);
  }

  public boolean isEqualNode(Node arg)
  {
    return m_node.isEqualNode(unwrap(arg));
  }

  public Object getFeature(String feature, String version)
  {
    return m_node.getFeature(feature, version);
  }

  public Object setUserData(String key, Object data, UserDataHandler handler)
  {
    return m_node.setUserData(key, data, handler);
  }

  public Object getUserData(String key)
  {
    return m_node.getUserData(key);
  }
}
