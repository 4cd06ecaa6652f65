/*
 * Stand-in for Oracle's XML parser element (oracle.xml.parser.v2), which no
 * registry serves: the element node that the generated JAXB classes of the
 * diagnostic checks are built on.
 */
package oracle.xml.parser.v2;

import org.w3c.dom.Element;

public class XMLElement extends XMLNode
{
  public XMLElement(Element element)
  {
    super(element);
  }
}
