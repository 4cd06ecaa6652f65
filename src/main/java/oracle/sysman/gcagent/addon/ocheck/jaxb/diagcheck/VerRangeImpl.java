/*
 * Binds a VerRange XML element to Java through the JaxbNode base and exposes its STARTVER and
 * ENDVER attributes as strings. Each getter reads the attribute in the empty namespace and passes
 * it through JaxbDatatypeConverter.parseString. Each setter converts with printString before
 * writing, so values are read from and written to the DOM element itself rather than kept in
 * fields. VerRange declares no child element slots, so its schema array is empty.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import oracle.xml.jaxb.JaxbDatatypeConverter;
import oracle.xml.jaxb.JaxbNode;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;

public class VerRangeImpl extends JaxbNode implements VerRange {
    /**
     * Empty schema array: VerRange has no child element slots, so there is no slot index for a
     * populate or list call to use.
     */
    static final Object[] _VerRange = new Object[0];

    public VerRangeImpl(String name, String namespaceURI, XMLDocument document) {
        super(name, namespaceURI, document);
    }

    /**
     * Creates a new element named VerRange in no namespace, owned by the given document.
     */
    public VerRangeImpl(XMLDocument document) {
        super("VerRange", "", document);
    }

    public VerRangeImpl(XMLElement element) {
        super(element);
    }

    public String getENDVER() {
        return JaxbDatatypeConverter.parseString(super.getJaxbAttr("ENDVER", ""));
    }

    public String getSTARTVER() {
        return JaxbDatatypeConverter.parseString(super.getJaxbAttr("STARTVER", ""));
    }

    protected Object[] getSchemaObject() {
        return _VerRange;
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

        // Hands the node to the JaxbNode base after the child walk; no child is recorded into a
        // slot here, because the schema array has none.
        super.populateNodeArray(node);
    }

    public void setENDVER(String value) {
        super.setJaxbAttr("ENDVER", "", JaxbDatatypeConverter.printString(value));
    }

    public void setSTARTVER(String value) {
        super.setJaxbAttr("STARTVER", "", JaxbDatatypeConverter.printString(value));
    }
}
