/*
 * KeyImpl in the KeyElement role. The constructors only forward, and the document-only one creates
 * an element named Key with an empty namespace.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

public class KeyElementImpl extends KeyImpl
  implements KeyElement
{
  public KeyElementImpl(String tagName, String namespace, XMLDocument document)
  {
    super(tagName, namespace, document);
  }

  public KeyElementImpl(XMLDocument document) {
    super("Key", "", document);
  }

  public KeyElementImpl(XMLElement element) {
    super(element);
  }
}
