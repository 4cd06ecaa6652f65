/*
 * Binds a TargetVersionRule element and exposes two string attributes. The Java names drop the
 * underscore of the XML names: the CONFIGPATH pair works on CONFIG_PATH and the VERSIONPROP pair
 * on VERSION_PROP, both in the empty namespace. Getters convert with
 * JaxbDatatypeConverter.parseString and setters with printString, reading and writing the DOM
 * attribute directly. With no child element slots, the schema array is empty.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup;

import oracle.xml.jaxb.JaxbDatatypeConverter;
import oracle.xml.jaxb.JaxbNode;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;

public class TargetVersionRuleImpl extends JaxbNode implements TargetVersionRule {
    /**
     * Empty schema array: TargetVersionRule has no child element slots.
     */
    static final Object[] _TargetVersionRule = new Object[0];

    public TargetVersionRuleImpl(String name, String namespaceURI, XMLDocument document) {
        super(name, namespaceURI, document);
    }

    public TargetVersionRuleImpl(XMLDocument document) {
        super("TargetVersionRule", "", document);
    }

    public TargetVersionRuleImpl(XMLElement element) {
        super(element);
    }

    public String getCONFIGPATH() {
        // The XML attribute name keeps its underscore, so the getter and setter must both use
        // CONFIG_PATH to address the same attribute.
        return JaxbDatatypeConverter.parseString(super.getJaxbAttr("CONFIG_PATH", ""));
    }

    protected Object[] getSchemaObject() {
        return _TargetVersionRule;
    }

    public String getVERSIONPROP() {
        // The same rule applies here: VERSION_PROP must match the name used in setVERSIONPROP.
        return JaxbDatatypeConverter.parseString(super.getJaxbAttr("VERSION_PROP", ""));
    }

    public void populateNodeArray(XMLNode node) {
        XMLNode currentChild = (XMLNode)node.getFirstChild();

        for (int i = 0; currentChild != null; i++) {
            String localName = currentChild.getLocalName();
            String namespaceURI = currentChild.getNamespaceURI();
            if (localName == null) {
                currentChild = (XMLNode)currentChild.getNextSibling();
            } else {
                if (namespaceURI == null)
                    namespaceURI = "";

                currentChild = (XMLNode)currentChild.getNextSibling();
            }
        }

        super.populateNodeArray(node);
    }

    public void setCONFIGPATH(String value) {
        super.setJaxbAttr("CONFIG_PATH", "", JaxbDatatypeConverter.printString(value));
    }

    public void setVERSIONPROP(String value) {
        super.setJaxbAttr("VERSION_PROP", "", JaxbDatatypeConverter.printString(value));
    }
}
