/*
 * Binds a PlatformCheck element whose content is a repeated list of PlatformChoice children in no
 * namespace. populateNodeArray loads those children from a parsed element into list slot 0, and
 * getPlatformChoice exposes the same slot. createJaxbNode turns a child node into a
 * PlatformChoiceImpl.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import oracle.xml.parser.v2.XMLElement;

public class PlatformCheckImpl extends oracle.xml.jaxb.JaxbNode
    implements PlatformCheck  {

    public PlatformCheckImpl(
        java.lang.String localName,
        java.lang.String namespace,
        oracle.xml.parser.v2.XMLDocument doc) {

        super(localName, namespace, doc);
    }

    public PlatformCheckImpl(oracle.xml.parser.v2.XMLDocument doc) {
        super("PlatformCheck", "", doc);
    }

    public PlatformCheckImpl(oracle.xml.parser.v2.XMLElement elem) {
        super(elem);
    }

    /**
     * Only a child with local name PlatformChoice and no namespace gets a wrapper; any other node
     * returns null. A null namespace is turned into "" first, so elements without a namespace
     * still match.
     */
    public java.lang.Object createJaxbNode(oracle.xml.parser.v2.XMLNode elem) {

        java.lang.String name = elem.getLocalName();
        java.lang.String ns = elem.getNamespaceURI();
        if (ns == null) {
            ns = "";
        }
        if (name.equals("PlatformChoice") && ns.equals("")) {
            return(new oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.PlatformChoiceImpl((XMLElement)elem));
        }
        return(null);
    }

    public java.util.List getPlatformChoice() {
        return(super.getList("PlatformChoice", "", this, 0));
    }

    protected java.lang.Object[] getSchemaObject() {
        return(_PlatformCheck);
    }

    public void populateNodeArray(oracle.xml.parser.v2.XMLNode elem) {

        oracle.xml.parser.v2.XMLNode child = (oracle.xml.parser.v2.XMLNode)elem.getFirstChild();
        int elemIndex = 0;
        while (child != null) {
            java.lang.String name = child.getLocalName();
            java.lang.String ns = child.getNamespaceURI();
            // Nodes without a local name, such as text between elements, are skipped before the
            // name comparison.
            if (name == null) {
                child = (oracle.xml.parser.v2.XMLNode)child.getNextSibling();
                elemIndex += 1;
                continue;
            }
            if (ns == null) {
                ns = "";
            }
            if (name != null && name.equals("PlatformChoice") && ns.equals("")) {
                setNodeVectorValue("PlatformChoice", "", this, 0, child);
            }
            child = (oracle.xml.parser.v2.XMLNode)child.getNextSibling();
            elemIndex += 1;
        }
        super.populateNodeArray(elem);
    }

    static final java.lang.Object[] _PlatformChoice = {
    };
    /**
     * Position 0 holds _PlatformChoice, the same index passed to getList and setNodeVectorValue.
     */
    static final java.lang.Object[] _PlatformCheck = {
        _PlatformChoice,
    };
}
