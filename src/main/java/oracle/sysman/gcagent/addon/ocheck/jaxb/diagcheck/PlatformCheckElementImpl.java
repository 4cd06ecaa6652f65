/*
 * Gives PlatformCheckImpl the PlatformCheckElement type; each constructor only forwards to the
 * superclass, either building a new element in a document or wrapping an existing one.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

public class PlatformCheckElementImpl
    extends PlatformCheckImpl implements PlatformCheckElement {

    public PlatformCheckElementImpl(
        java.lang.String localName,
        java.lang.String namespace,
        oracle.xml.parser.v2.XMLDocument doc) {
        super(localName, namespace, doc);
    }

    public PlatformCheckElementImpl(oracle.xml.parser.v2.XMLDocument doc) {
        // Uses the fixed local name PlatformCheck and an empty namespace argument.
        super("PlatformCheck", "", doc);
    }

    public PlatformCheckElementImpl(oracle.xml.parser.v2.XMLElement elem) {
        super(elem);
    }
  
}
