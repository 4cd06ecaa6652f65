/*
 * Binds a DiagnosticCheck XML element to typed accessors over the Oracle XML DOM. Its child
 * elements are kept in five numbered slots, in the same order as _DiagnosticCheck.
 * populateNodeArray fills those slots from an existing element's children, and each get/set pair
 * reads or writes its slot by the same index through JaxbNode. NAME and EXTENSIBLE_KEYS are
 * attributes converted through JaxbDatatypeConverter, not slots.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import oracle.xml.jaxb.JaxbDatatypeConverter;
import oracle.xml.jaxb.JaxbNode;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;

public class DiagnosticCheckImpl extends JaxbNode
  implements oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.DiagnosticCheck
{
  /**
   * Child element names in slot order. The position of each name is the index that getElement,
   * setElement and setNodeArrayValue use, so all three must change together.
   */
  static final Object[] _DiagnosticCheck = { 
	  "Description", "VersionCheck", 
	  "PlatformCheck", "KeyList", "QueryDescriptor" };

  public DiagnosticCheckImpl(String tagName, String namespace, XMLDocument document)
  {
    super(tagName, namespace, document);
  }
  public DiagnosticCheckImpl(XMLDocument document) {
    // Creates a new DiagnosticCheck element with no namespace in the given document.
    super("DiagnosticCheck", "", document);
  }
  public DiagnosticCheckImpl(XMLElement element) { super(element);
  }
  public Description getDescription() {
    // Reads slot 0, passing a fresh DescriptionImpl tied to this node's owner document as the
    // typed node for the child.
    return ((Description)super.getElement("Description", "", new DescriptionImpl(getOwnerDocument()), 0));
  }

  public String getEXTENSIBLEKEYS() {
    String value = super.getJaxbAttr("EXTENSIBLE_KEYS", "");
    value = JaxbDatatypeConverter.parseAnySimpleType(value);
    // attribute defaults to "false" when absent
    if (value == null) {
      value = "false";
    }
    return value;
  }
  public KeyList getKeyList() {
    // KeyList is slot 3, after VersionCheck and PlatformCheck, matching the schema array.
    return ((KeyList)super.getElement("KeyList", "", new KeyListImpl(getOwnerDocument()), 3));
  }
  public String getNAME() {
    String name = super.getJaxbAttr("NAME", "");
    return JaxbDatatypeConverter.parseString(name);
  }
  public PlatformCheck getPlatformCheck() {
    return ((PlatformCheck)super.getElement("PlatformCheck", "", new PlatformCheckImpl(getOwnerDocument()), 2));
  }
  public QueryDescriptor getQueryDescriptor() {
    return ((QueryDescriptor)super.getElement("QueryDescriptor", "", new QueryDescriptorImpl(getOwnerDocument()), 4));
  }
  protected Object[] getSchemaObject() {
    return _DiagnosticCheck;
  }
  public VersionCheck getVersionCheck() {
    return ((VersionCheck)super.getElement("VersionCheck", "", new VersionCheckImpl(getOwnerDocument()), 1));
  }
  /**
   * Walks the direct children once and stores each no-namespace child named after a schema entry
   * in its slot. For example, a KeyList child goes to slot 3, and a second KeyList child is also
   * passed to slot 3.
   */
  public void populateNodeArray(XMLNode node) {
    int i = 0;
    XMLNode child = (XMLNode)node.getFirstChild();
    while (child != null)
    {
      String localName = child.getLocalName();
      String namespaceURI = child.getNamespaceURI();
      // Nodes with no local name, such as text nodes, are skipped without touching any slot.
      if (localName == null) {
        child = (XMLNode)child.getNextSibling();
        ++i;
      }
      else {
        // A child with no namespace URI counts as the empty namespace, so the equals checks below
        // neither throw nor miss it.
        if (namespaceURI == null) {
          namespaceURI = "";
        }
        if ((localName != null) && (localName.equals("Description")) && (namespaceURI.equals("")))
        {
          super.setNodeArrayValue(0, child);
        }
        if ((localName != null) && (localName.equals("VersionCheck")) && (namespaceURI.equals("")))
        {
          super.setNodeArrayValue(1, child);
        }
        if ((localName != null) && (localName.equals("PlatformCheck")) && (namespaceURI.equals("")))
        {
          super.setNodeArrayValue(2, child);
        }
        if ((localName != null) && (localName.equals("KeyList")) && (namespaceURI.equals("")))
        {
          super.setNodeArrayValue(3, child);
        }
        if ((localName != null) && (localName.equals("QueryDescriptor")) && (namespaceURI.equals("")))
        {
          super.setNodeArrayValue(4, child);
        }
        child = (XMLNode)child.getNextSibling();
        ++i;
      }
    }
    // Runs the superclass handling only after all five slots are assigned.
    super.populateNodeArray(node);
  }
  public void setDescription(Description description) {
    // A non-null argument that is not a JaxbNode throws ClassCastException here.
    super.setElement("Description", "", (JaxbNode)description, 0);
  }

  /**
   * Unlike the getter, this applies no "false" default and stores the converted value as given.
   */
  public void setEXTENSIBLEKEYS(String value) {
    value = JaxbDatatypeConverter.printAnySimpleType(value);
    super.setJaxbAttr("EXTENSIBLE_KEYS", "", value);
  }

  public void setKeyList(KeyList keyList) {
    super.setElement("KeyList", "", (JaxbNode)keyList, 3);
  }

  public void setNAME(String name) {
    name = JaxbDatatypeConverter.printString(name);
    super.setJaxbAttr("NAME", "", name);
  }
  public void setPlatformCheck(PlatformCheck platformCheck) {
    super.setElement("PlatformCheck", "", (JaxbNode)platformCheck, 2);
  }
  public void setQueryDescriptor(QueryDescriptor queryDescriptor) {
    super.setElement("QueryDescriptor", "", (JaxbNode)queryDescriptor, 4);
  }
  public void setVersionCheck(VersionCheck versionCheck) {
    super.setElement("VersionCheck", "", (JaxbNode)versionCheck, 1);
  }
}
