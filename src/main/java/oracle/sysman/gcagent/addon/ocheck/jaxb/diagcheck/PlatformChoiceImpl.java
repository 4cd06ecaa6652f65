/*
 * Binds a PlatformChoice element, which carries only a PLATFORM attribute in no namespace and has
 * no child elements of its own. The getter and setter convert between the attribute text and a
 * String through the JAXB datatype converter.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

public class PlatformChoiceImpl extends oracle.xml.jaxb.JaxbNode
    implements PlatformChoice  {

    public PlatformChoiceImpl(
        java.lang.String localName,
        java.lang.String namespace,
        oracle.xml.parser.v2.XMLDocument doc) {

        super(localName, namespace, doc);
    }

    public PlatformChoiceImpl(oracle.xml.parser.v2.XMLDocument doc) {
        super("PlatformChoice", "", doc);
    }

    /**
     * Wraps an existing parsed element, as PlatformCheckImpl.createJaxbNode does for each
     * PlatformChoice child.
     */
    public PlatformChoiceImpl(oracle.xml.parser.v2.XMLElement elem) {
        super(elem);
    }

    public java.lang.String getPLATFORM() {
        return(
            oracle.xml.jaxb.JaxbDatatypeConverter.parseString(
                super.getJaxbAttr(
                    "PLATFORM", "")));
    }

    protected java.lang.Object[] getSchemaObject() {
        return(_PlatformChoice);
    }

    /**
     * Walks the children only to step past them. No child is recorded because this element defines
     * no child lists, so all loading is left to the superclass call.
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

    public void setPLATFORM(java.lang.String value) {
        super.setJaxbAttr("PLATFORM", "",
            oracle.xml.jaxb.JaxbDatatypeConverter.printString(
                value));
    }

    /**
     * Empty because the element has no child lists.
     */
    static final java.lang.Object[] _PlatformChoice = {
    };
}
