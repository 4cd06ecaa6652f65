/*
 * Gives PropertyImpl the PropertyElement type; each constructor only forwards to the superclass,
 * either building a new element in a document or wrapping an existing one.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

public class PropertyElementImpl
    extends PropertyImpl implements PropertyElement {

    public PropertyElementImpl(
        java.lang.String localName,
        java.lang.String namespace,
        oracle.xml.parser.v2.XMLDocument doc) {
        super(localName, namespace, doc);
    }

    public PropertyElementImpl(oracle.xml.parser.v2.XMLDocument doc) {
        // Uses the fixed local name Property and an empty namespace argument.
        super("Property", "", doc);
    }

    public PropertyElementImpl(oracle.xml.parser.v2.XMLElement elem) {
        super(elem);
    }
  
}
