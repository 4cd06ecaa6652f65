/*
 * Binds a DiagGroup element and exposes its NAME and FILENAME attributes. Each getter reads the
 * attribute in the empty namespace and converts it with JaxbDatatypeConverter.parseString. Each
 * setter converts with printString and writes the attribute back, so values live on the DOM
 * element itself. DiagGroup has no child element slots, so its schema array is empty and
 * populateNodeArray records nothing before delegating to the base.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup;

import oracle.xml.jaxb.JaxbDatatypeConverter;
import oracle.xml.jaxb.JaxbNode;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;

public class DiagGroupImpl extends JaxbNode implements DiagGroup {
    /**
     * Empty schema array: DiagGroup has no child element slots.
     */
    static final Object[] _DiagGroup = new Object[0];
    public DiagGroupImpl(String name, String namespaceURI, XMLDocument document) {
        super(name, namespaceURI, document);
    }

    public DiagGroupImpl(XMLDocument document) {
        super("DiagGroup", "", document);
    }

    public DiagGroupImpl(XMLElement element) {
        super(element);
    }

    public String getFILENAME() {
        return JaxbDatatypeConverter.parseString(super.getJaxbAttr("FILENAME", ""));
    }

    public String getNAME() {
        return JaxbDatatypeConverter.parseString(super.getJaxbAttr("NAME", ""));
    }

    protected Object[] getSchemaObject() {
        return _DiagGroup;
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

    public void setFILENAME(String value) {
        super.setJaxbAttr("FILENAME", "", JaxbDatatypeConverter.printString(value));
    }

    public void setNAME(String value) {
        super.setJaxbAttr("NAME", "", JaxbDatatypeConverter.printString(value));
    }
}
