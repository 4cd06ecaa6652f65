/*
 * Concrete TargetVersionRuleElement that inherits all attribute handling from
 * TargetVersionRuleImpl and only forwards its constructors. The document-only constructor names
 * the new element TargetVersionRule in no namespace.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

public class TargetVersionRuleElementImpl extends TargetVersionRuleImpl implements TargetVersionRuleElement {
    public TargetVersionRuleElementImpl(String name, String namespaceURI, XMLDocument document) {
        super(name, namespaceURI, document);
    }

    public TargetVersionRuleElementImpl(XMLDocument document) {
        super("TargetVersionRule", "", document);
    }

    public TargetVersionRuleElementImpl(XMLElement element) {
        super(element);
    }
}
