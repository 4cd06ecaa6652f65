/*
 * Binds the DiagMetadata element, with TYPE and VERSION attributes plus two kinds of child
 * element. populateNodeArray walks the DOM children once, placing a TargetVersionRule element in
 * array slot 0 and adding every DiagGroup element to vector slot 1. getTargetVersionRule and
 * setTargetVersionRule then use slot 0, and getDiagGroup reads slot 1 as a list. createJaxbNode
 * wraps DiagGroup children as DiagGroupImpl.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup;

import java.util.List;

import oracle.xml.jaxb.JaxbDatatypeConverter;
import oracle.xml.jaxb.JaxbNode;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;

public class DiagMetadataImpl extends JaxbNode implements DiagMetadata {
    static final Object[] _DiagGroup = new Object[0];
    /**
     * Schema layout by slot index: 0 is the single TargetVersionRule child and 1 the repeated
     * DiagGroup children. These indices must match the 0 and 1 passed in populateNodeArray,
     * getElement, setElement and getList.
     */
    static final Object[] _DiagMetadata = new Object[] {"TargetVersionRule", _DiagGroup};

    public DiagMetadataImpl(String name, String namespaceURI, XMLDocument document) {
        super(name, namespaceURI, document);
    }

    public DiagMetadataImpl(XMLDocument document) {
        super("DiagMetadata", "", document);
    }

    public DiagMetadataImpl(XMLElement element) {
        super(element);
    }

    public java.lang.Object createJaxbNode(XMLNode currentChild) {
        String localName = currentChild.getLocalName();
        String namespaceURI = currentChild.getNamespaceURI();
        // Unqualified children report a null namespace; mapping it to "" lets the equals checks
        // match elements declared in no namespace.
        if (namespaceURI == null)
            namespaceURI = "";

        // Only DiagGroup children get a wrapper here; any other name, including TargetVersionRule,
        // returns null.
        if (localName.equals("DiagGroup") && namespaceURI.equals(""))
            return new DiagGroupImpl((XMLElement)currentChild);
        else
            return null;
    }

    public List getDiagGroup() {
        return getList("DiagGroup", "", this, 1);
    }

    protected Object[] getSchemaObject() {
        return _DiagMetadata;
    }

    public String getTYPE() {
        return JaxbDatatypeConverter.parseString(super.getJaxbAttr("TYPE", ""));
    }

    public TargetVersionRule getTargetVersionRule() {
        // The new TargetVersionRuleImpl is created in this node's own owner document and passed to
        // getElement together with slot 0.
        return (TargetVersionRule)getElement("TargetVersionRule", "", new TargetVersionRuleImpl(getOwnerDocument()), 0);
    }

    public String getVERSION() {
        return JaxbDatatypeConverter.parseString(super.getJaxbAttr("VERSION", ""));
    }

    public void populateNodeArray(XMLNode node) {
        XMLNode currentChild = (XMLNode)node.getFirstChild();

        for (int i = 0; currentChild != null; i++) {
            String localName = currentChild.getLocalName();
            String namespaceURI = currentChild.getNamespaceURI();
            // Nodes with no local name, such as text nodes, are passed over.
            if (localName == null) {
                currentChild = (XMLNode)currentChild.getNextSibling();
            } else {
                if (namespaceURI == null)
                    namespaceURI = "";

                // Single-valued slot: a TargetVersionRule element is stored directly in array slot
                // 0.
                if (localName != null && localName.equals("TargetVersionRule") && namespaceURI.equals(""))
                    super.setNodeArrayValue(0, currentChild);

                // Repeated slot: each DiagGroup element is added to vector slot 1 in document
                // order.
                if (localName != null && localName.equals("DiagGroup") && namespaceURI.equals("")) {
                    super.setNodeVectorValue("DiagGroup", "", this, 1, currentChild);
                }

                currentChild = (XMLNode)currentChild.getNextSibling();
            }
        }

        super.populateNodeArray(node);
    }

    public void setTYPE(String value) {
        super.setJaxbAttr("TYPE", "", JaxbDatatypeConverter.printString(value));
    }

    public void setTargetVersionRule(TargetVersionRule value) {
        // The cast requires the value to be a JaxbNode, such as one returned by
        // ObjectFactory.createTargetVersionRule.
        super.setElement("TargetVersionRule", "", (JaxbNode)value, 0);
    }

    public void setVERSION(String value) {
        super.setJaxbAttr("VERSION", "", JaxbDatatypeConverter.printString(value));
    }
}
