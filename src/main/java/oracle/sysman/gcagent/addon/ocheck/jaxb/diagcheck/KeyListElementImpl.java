/*
 * KeyListImpl in the KeyListElement role, with no added state. Each constructor forwards, and the
 * document-only form names the element KeyList in the empty namespace.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

public class KeyListElementImpl extends KeyListImpl
  implements KeyListElement
{
  public KeyListElementImpl(String tagName, String namespace, XMLDocument document)
  {
    super(tagName, namespace, document);
  }

  public KeyListElementImpl(XMLDocument document) {
    super("KeyList", "", document);
  }

  public KeyListElementImpl(XMLElement element) {
    super(element);
  }
}
