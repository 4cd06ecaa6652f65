/*
 * Binds a QueryDescriptor element: a FETCHLET_ID attribute plus a repeated list of Property
 * children, all in no namespace. populateNodeArray fills list slot 0 from a parsed element, and
 * getProperty returns that slot. createJaxbNode wraps a child node as a PropertyImpl.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import oracle.xml.parser.v2.XMLElement;

public class QueryDescriptorImpl extends oracle.xml.jaxb.JaxbNode
    implements QueryDescriptor  {

    public QueryDescriptorImpl(
        java.lang.String localName,
        java.lang.String namespace,
        oracle.xml.parser.v2.XMLDocument doc) {

        super(localName, namespace, doc);
    }

    public QueryDescriptorImpl(oracle.xml.parser.v2.XMLDocument doc) {
        super("QueryDescriptor", "", doc);
    }

    public QueryDescriptorImpl(oracle.xml.parser.v2.XMLElement elem) {
        super(elem);
    }

    /**
     * A null namespace is normalised to "" before comparing, so only a Property element with no
     * namespace gets a wrapper; every other node yields null.
     */
    public java.lang.Object createJaxbNode(oracle.xml.parser.v2.XMLNode elem) {

        java.lang.String name = elem.getLocalName();
        java.lang.String ns = elem.getNamespaceURI();
        if (ns == null) {
            ns = "";
        }
        if (name.equals("Property") && ns.equals("")) {
            return(new oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.PropertyImpl((XMLElement)elem));
        }
        return(null);
    }

    /**
     * The attribute is named FETCHLET_ID in the XML, with the underscore, although the accessor
     * name drops it.
     */
    public java.lang.String getFETCHLETID() {
        return(
            oracle.xml.jaxb.JaxbDatatypeConverter.parseString(
                super.getJaxbAttr(
                    "FETCHLET_ID", "")));
    }

    public java.util.List getProperty() {
        return(super.getList("Property", "", this, 0));
    }

    protected java.lang.Object[] getSchemaObject() {
        return(_QueryDescriptor);
    }

    public void populateNodeArray(oracle.xml.parser.v2.XMLNode elem) {

        oracle.xml.parser.v2.XMLNode child = (oracle.xml.parser.v2.XMLNode)elem.getFirstChild();
        int elemIndex = 0;
        while (child != null) {
            java.lang.String name = child.getLocalName();
            java.lang.String ns = child.getNamespaceURI();
            // Children without a local name, such as text nodes, are skipped before the
            // comparison.
            if (name == null) {
                child = (oracle.xml.parser.v2.XMLNode)child.getNextSibling();
                elemIndex += 1;
                continue;
            }
            if (ns == null) {
                ns = "";
            }
            // Each matching child is added to the slot-0 vector in sibling order; other elements
            // are ignored.
            if (name != null && name.equals("Property") && ns.equals("")) {
                setNodeVectorValue("Property", "", this, 0, child);
            }
            child = (oracle.xml.parser.v2.XMLNode)child.getNextSibling();
            elemIndex += 1;
        }
        super.populateNodeArray(elem);
    }

    public void setFETCHLETID(java.lang.String value) {
        super.setJaxbAttr("FETCHLET_ID", "",
            oracle.xml.jaxb.JaxbDatatypeConverter.printString(
                value));
    }

    static final java.lang.Object[] _Property = {
    };
    /**
     * Slot 0 is _Property, matching the index used by getProperty and populateNodeArray.
     */
    static final java.lang.Object[] _QueryDescriptor = {
        _Property,
    };
}
