/*
 * Gives VerRangeImpl the VerRangeElement type; each constructor only forwards to the superclass,
 * either building a new element in a document or wrapping an existing one.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

public class VerRangeElementImpl
    extends VerRangeImpl implements VerRangeElement {

    public VerRangeElementImpl(
        java.lang.String localName,
        java.lang.String namespace,
        oracle.xml.parser.v2.XMLDocument doc) {
        super(localName, namespace, doc);
    }

    public VerRangeElementImpl(oracle.xml.parser.v2.XMLDocument doc) {
        // Uses the fixed local name VerRange and an empty namespace argument.
        super("VerRange", "", doc);
    }

    public VerRangeElementImpl(oracle.xml.parser.v2.XMLElement elem) {
        super(elem);
    }
  
}
