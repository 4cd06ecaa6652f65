/*
 * Concrete DiagGroupElement that inherits all attribute handling from DiagGroupImpl and only
 * forwards its constructors. The document-only constructor names the new element DiagGroup in no
 * namespace.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

public class DiagGroupElementImpl extends DiagGroupImpl implements DiagGroupElement {
    public DiagGroupElementImpl(String name, String namespaceURI, XMLDocument document) {
        super(name, namespaceURI, document);
    }

    public DiagGroupElementImpl(XMLDocument document) {
        super("DiagGroup", "", document);
    }

    public DiagGroupElementImpl(XMLElement element) {
        super(element);
    }
}
