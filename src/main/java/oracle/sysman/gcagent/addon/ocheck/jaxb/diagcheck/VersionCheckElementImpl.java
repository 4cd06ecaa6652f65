/*
 * Concrete VersionCheckElement that adds no behaviour of its own. It inherits all VerRange
 * handling from VersionCheckImpl and only forwards its constructors, and the document-only
 * constructor names the new element VersionCheck in no namespace.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

public class VersionCheckElementImpl extends VersionCheckImpl implements VersionCheckElement {
    public VersionCheckElementImpl(String name, String namespaceURI, XMLDocument document) {
        super(name, namespaceURI, document);
    }

    public VersionCheckElementImpl(XMLDocument document) {
        super("VersionCheck", "", document);
    }

    public VersionCheckElementImpl(XMLElement element) {
        super(element);
    }
}
