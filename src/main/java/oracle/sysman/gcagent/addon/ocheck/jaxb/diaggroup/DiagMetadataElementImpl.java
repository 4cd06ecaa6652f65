/*
 * Concrete DiagMetadataElement that inherits all attribute and child handling from
 * DiagMetadataImpl and only forwards its constructors. The document-only constructor names the new
 * element DiagMetadata in no namespace.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

public class DiagMetadataElementImpl extends DiagMetadataImpl implements DiagMetadataElement {
    public DiagMetadataElementImpl(String name, String namespaceURI, XMLDocument document) {
        super(name, namespaceURI, document);
    }

    public DiagMetadataElementImpl(XMLDocument document) {
        super("DiagMetadata", "", document);
    }

    public DiagMetadataElementImpl(XMLElement element) {
        super(element);
    }
}
