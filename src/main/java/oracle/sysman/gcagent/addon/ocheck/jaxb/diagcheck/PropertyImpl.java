/*
 * Binds a Property element: text content plus NAME, SCOPE and OPTIONAL attributes, all in no
 * namespace. Strings pass through the datatype converter, and OPTIONAL is read and written as
 * boolean text. The element text is reached through the superclass string value.
 * QueryDescriptorImpl wraps each of its Property children in this class.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

public class PropertyImpl extends oracle.xml.jaxb.JaxbNode
    implements Property  {

    public PropertyImpl(
        java.lang.String localName,
        java.lang.String namespace,
        oracle.xml.parser.v2.XMLDocument doc) {

        super(localName, namespace, doc);
    }

    public PropertyImpl(oracle.xml.parser.v2.XMLDocument doc) {
        super("Property", "", doc);
    }

    public PropertyImpl(oracle.xml.parser.v2.XMLElement elem) {
        super(elem);
    }

    public java.lang.String getNAME() {
        return(
            oracle.xml.jaxb.JaxbDatatypeConverter.parseString(
                super.getJaxbAttr(
                    "NAME", "")));
    }

    public java.lang.String getSCOPE() {
        return(
            oracle.xml.jaxb.JaxbDatatypeConverter.parseString(
                super.getJaxbAttr(
                    "SCOPE", "")));
    }

    protected java.lang.Object[] getSchemaObject() {
        return(_Property);
    }

    public java.lang.String getValue() {
        return(
            super.getJaxbStringValue());
    }

    /**
     * When the converter returns null, the method reports false instead of failing on unboxing, so
     * false is the default for OPTIONAL.
     */
    public boolean isOPTIONAL() {
        boolean value;

        java.lang.Boolean v = (java.lang.Boolean)oracle.xml.jaxb.JaxbDatatypeConverter.parseBoolean(super.getJaxbAttr("OPTIONAL", ""));
        value = (v != null) ? v.booleanValue() : false;
        return(value);
    }

    /**
     * No child elements are collected, since the element's content is text; the loop only steps
     * over children before the superclass call.
     */
    public void populateNodeArray(oracle.xml.parser.v2.XMLNode elem) {

        oracle.xml.parser.v2.XMLNode child = (oracle.xml.parser.v2.XMLNode)elem.getFirstChild();
        int elemIndex = 0;
        while (child != null) {
            java.lang.String name = child.getLocalName();
            java.lang.String ns = child.getNamespaceURI();
            if (name == null) {
                child = (oracle.xml.parser.v2.XMLNode)child.getNextSibling();
                elemIndex += 1;
                continue;
            }
            if (ns == null) {
                ns = "";
            }
            child = (oracle.xml.parser.v2.XMLNode)child.getNextSibling();
            elemIndex += 1;
        }
        super.populateNodeArray(elem);
    }

    public void setNAME(java.lang.String value) {
        super.setJaxbAttr("NAME", "",
            oracle.xml.jaxb.JaxbDatatypeConverter.printString(
                value));
    }

    /**
     * Stores the converter's text form of the boolean, which isOPTIONAL parses back.
     */
    public void setOPTIONAL(boolean value) {
        super.setJaxbAttr("OPTIONAL", "",
            oracle.xml.jaxb.JaxbDatatypeConverter.printBoolean(value));

    }

    public void setSCOPE(java.lang.String value) {
        super.setJaxbAttr("SCOPE", "",
            oracle.xml.jaxb.JaxbDatatypeConverter.printString(
                value));
    }

    /**
     * Replaces the element's text content; the factory's createProperty(String) relies on this to
     * fill in the value.
     */
    public void setValue(java.lang.String value) {
        super.setJaxbStringValue(value);
    }

    static final java.lang.Object[] _Property = {
    };
}
