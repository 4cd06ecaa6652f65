/*
 * Binds a VersionCheck element whose repeated VerRange children are exposed as a list.
 * populateNodeArray scans the DOM children and registers each VerRange element in vector slot 0,
 * createJaxbNode wraps such children as VerRangeImpl, and getVerRange reads slot 0 back as a list.
 * The slot number 0 is shared by the schema array, the populate call and getList, so any change to
 * it must be made in all three.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import java.util.List;

import oracle.xml.jaxb.JaxbNode;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;

public class VersionCheckImpl extends JaxbNode implements VersionCheck {
    static final Object[] _VerRange = new Object[0];
    /**
     * Schema layout with a single slot: index 0 holds the repeated VerRange children.
     */
    static final Object[] _VersionCheck = {_VerRange};

    public VersionCheckImpl(String name, String namespaceURI, XMLDocument document) {
        super(name, namespaceURI, document);
    }

    public VersionCheckImpl(XMLDocument document) {
        super("VersionCheck", "", document);
    }

    public VersionCheckImpl(XMLElement element) {
        super(element);
    }

    public Object createJaxbNode(XMLNode currentChild) {
        String localName = currentChild.getLocalName();
        String namespaceURI = currentChild.getNamespaceURI();
        if (namespaceURI == null)
            namespaceURI = "";

        // Only VerRange children get a wrapper; any other element name returns null.
        if (localName.equals("VerRange") && namespaceURI.equals(""))
            return new VerRangeImpl((XMLElement)currentChild);
        else
            return null;
    }

    protected Object[] getSchemaObject() {
        return _VersionCheck;
    }

    public List getVerRange() {
        return getList("VerRange", "", this, 0);
    }

    public void populateNodeArray(XMLNode node) {
        XMLNode currentChild = (XMLNode)node.getFirstChild();

        for (int i = 0; currentChild != null; i++) {
            String localName = currentChild.getLocalName();
            String namespaceURI = currentChild.getNamespaceURI();
            // Nodes with no local name, such as text nodes, are skipped without being examined
            // further.
            if (localName == null) {
                currentChild = (XMLNode)currentChild.getNextSibling();
            } else {
                if (namespaceURI == null)
                    namespaceURI = "";

                if (localName != null && localName.equals("VerRange") && namespaceURI.equals("")) {
                    // Each matching child is added to vector slot 0 in document order, so
                    // getVerRange lists them in that order.
                    super.setNodeVectorValue("VerRange", "", this, 0, currentChild);
                }

                currentChild = (XMLNode)currentChild.getNextSibling();
            }
        }

        super.populateNodeArray(node);
    }
}
