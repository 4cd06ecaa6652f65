/*
 * Adds the DescriptionElement role to DescriptionImpl without new behaviour; every constructor
 * forwards to its parent, and the document-only one fixes the tag Description with an empty
 * namespace.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

public class DescriptionElementImpl extends DescriptionImpl
  implements DescriptionElement
{
  public DescriptionElementImpl(String tagName, String namespace, XMLDocument document)
  {
    super(tagName, namespace, document);
  }

  public DescriptionElementImpl(XMLDocument document) {
    super("Description", "", document);
  }

  public DescriptionElementImpl(XMLElement element) {
    super(element);
  }
}
