/*
 * Gives PlatformChoiceImpl the PlatformChoiceElement type; each constructor only forwards to the
 * superclass, either building a new element in a document or wrapping an existing one.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

public class PlatformChoiceElementImpl
    extends PlatformChoiceImpl implements PlatformChoiceElement {

    public PlatformChoiceElementImpl(
        java.lang.String localName,
        java.lang.String namespace,
        oracle.xml.parser.v2.XMLDocument doc) {
        super(localName, namespace, doc);
    }

    public PlatformChoiceElementImpl(oracle.xml.parser.v2.XMLDocument doc) {
        // Uses the fixed local name PlatformChoice and an empty namespace argument.
        super("PlatformChoice", "", doc);
    }

    public PlatformChoiceElementImpl(oracle.xml.parser.v2.XMLElement elem) {
        super(elem);
    }
  
}
