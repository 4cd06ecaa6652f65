/*
 * Gives QueryDescriptorImpl the QueryDescriptorElement type; each constructor only forwards to the
 * superclass, either building a new element in a document or wrapping an existing one.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

public class QueryDescriptorElementImpl
    extends QueryDescriptorImpl implements QueryDescriptorElement {

    public QueryDescriptorElementImpl(
        java.lang.String localName,
        java.lang.String namespace,
        oracle.xml.parser.v2.XMLDocument doc) {
        super(localName, namespace, doc);
    }

    public QueryDescriptorElementImpl(oracle.xml.parser.v2.XMLDocument doc) {
        // Uses the fixed local name QueryDescriptor and an empty namespace argument.
        super("QueryDescriptor", "", doc);
    }

    public QueryDescriptorElementImpl(oracle.xml.parser.v2.XMLElement elem) {
        super(elem);
    }
  
}
