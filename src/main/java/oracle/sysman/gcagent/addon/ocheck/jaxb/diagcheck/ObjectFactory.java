/*
 * Builds the content objects of a diagnostic-check XML binding and maps between interfaces, DOM
 * nodes and implementation classes. Each create method and newInstance builds a fresh, unattached
 * node inside the one XMLDocument the factory holds, so all objects made by the same factory share
 * that document. unmarshal instead wraps a node the caller has already parsed. Both newInstance
 * and unmarshal pick the class by comparing a string against a fixed set of names, return null
 * when nothing matches, and wrap any exception raised while building in a JAXB exception.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import javax.xml.bind.JAXBException;
import javax.xml.bind.UnmarshalException;

import org.w3c.dom.Node;

public class ObjectFactory
{
    /**
     * Owner document for every object built by the no-argument create methods and by newInstance.
     * It lives as long as the factory, so nodes from two factories belong to different documents.
     */
    private oracle.xml.parser.v2.XMLDocument ownerDocument = new oracle.xml.parser.v2.XMLDocument();
    
    public ObjectFactory() {
        super();
    }
    
    public Description createDescription() {
        return new DescriptionImpl(ownerDocument);
    }
    
    public DescriptionElement createDescriptionElement() {
        return new DescriptionElementImpl(ownerDocument);
    }
    
    public DiagnosticCheck createDiagnosticCheck() {
        return new DiagnosticCheckImpl(ownerDocument);
    }
    
    public DiagnosticCheckElement createDiagnosticCheckElement() {
        return new DiagnosticCheckElementImpl(ownerDocument); 
    }
    
    public DiagnosticChecks createDiagnosticChecks() {
        return new DiagnosticChecksImpl(ownerDocument);
    }
    
    public DiagnosticChecksElement createDiagnosticChecksElement() {
        return new DiagnosticChecksElementImpl(ownerDocument);
    }
    
    public Key createKey() {
        return new KeyImpl(ownerDocument);
    }
    
    /**
     * Sets the node's text value before returning, so createKey("x") yields a Key whose getValue
     * is "x" without a further call.
     */
    public Key createKey(String value) {
        Key obj = new KeyImpl(ownerDocument);
        obj.setValue(value);
        return(obj);
    }
    
    public KeyElement createKeyElement() {
        return new KeyElementImpl(ownerDocument);
    }
    
    public KeyList createKeyList() {
        return new KeyListImpl(ownerDocument);
    }
    
    public KeyListElement createKeyListElement() {
        return new KeyListElementImpl(ownerDocument); 
    }
    
    public PlatformCheck createPlatformCheck() {
        return new PlatformCheckImpl(ownerDocument);
    }
    
    public PlatformCheckElement createPlatformCheckElement() {
        return new PlatformCheckElementImpl(ownerDocument);
    }
    
    public PlatformChoice createPlatformChoice() {
        return new PlatformChoiceImpl(ownerDocument);
    }
    
    public PlatformChoiceElement createPlatformChoiceElement() {
        return new PlatformChoiceElementImpl(ownerDocument);
    }
    
    public Property createProperty() {
        return new PropertyImpl(ownerDocument);
    }
    
    /**
     * As in createKey(String), the text value is stored on the new Property before it is returned.
     */
    public Property createProperty(String value) {
        Property obj = new PropertyImpl(ownerDocument);
        obj.setValue(value);
        return(obj);
    }
    
    public PropertyElement createPropertyElement() {
        return new PropertyElementImpl(ownerDocument);
    }
    
    public QueryDescriptor createQueryDescriptor() {
        return new QueryDescriptorImpl(ownerDocument);
    }
    
    public QueryDescriptorElement createQueryDescriptorElement() {
        return new QueryDescriptorElementImpl(ownerDocument);
    }
    
    public VerRange createVerRange() {
        return new VerRangeImpl(ownerDocument);
    }
    
    public VerRangeElement createVerRangeElement(){
        return new VerRangeElementImpl(ownerDocument); 
    }
    
    public VersionCheck createVersionCheck() {
        return new VersionCheckImpl(ownerDocument);
    }
    
    public VersionCheckElement createVersionCheckElement() {
        return new VersionCheckElementImpl(ownerDocument);
    }
    
    public Object getProperty(String property) {
        return null;
    }
    
    /**
     * Returns a java.net.URL made from a fixed file path through File.toURL; the broad throws
     * clause passes any conversion failure on to the caller.
     */
    public Object getSchemaLocation() throws Exception{
        return new java.io.File("C:/ADE/aime_1/emll/source/ocm_collector/oracle/sysman/gcagent/addon/ocheck/jaxb/DiagCheck.xsd").toURL();
    }
    
    /**
     * Maps a binding interface to its implementation by the interface's fully qualified name. Only
     * the Element interfaces are recognised; passing a content interface such as
     * PlatformCheck.class, or any other class, falls through every test and returns null.
     */
    public Object newInstance(Class javaContentInterface) 
        throws JAXBException {
            
        Object obj = null;
        // getName is called before the try block, so a null argument raises NullPointerException
        // directly instead of a JAXBException.
        String name = javaContentInterface.getName();
        try
        {
            if (name.equals("oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.PlatformCheckElement")) {
                return new PlatformCheckElementImpl(ownerDocument);
            }
            if (name.equals("oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.DiagnosticChecksElement")) {
                return new DiagnosticChecksElementImpl(ownerDocument);
            }
            if (name.equals("oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.VerRangeElement")) {
                return new VerRangeElementImpl(ownerDocument);
            }
            if (name.equals("oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.DescriptionElement")) {
                return new DescriptionElementImpl(ownerDocument);
            }
            if (name.equals("oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.KeyListElement")) {
                return new KeyListElementImpl(ownerDocument);
            }
            if (name.equals("oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.QueryDescriptorElement")) {
                return new QueryDescriptorElementImpl(ownerDocument);
            }
            if (name.equals("oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.PropertyElement")) {
                return new PropertyElementImpl(ownerDocument);
            }
            if (name.equals("oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.PlatformChoiceElement")) {
                return new PlatformChoiceElementImpl(ownerDocument);
            }
            if (name.equals("oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.KeyElement")) {
                return new KeyElementImpl(ownerDocument);
            }
            if (name.equals("oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.VersionCheckElement")) {
                return new VersionCheckElementImpl(ownerDocument);
            }
            if (name.equals("oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.DiagnosticCheckElement")) {
                return new DiagnosticCheckElementImpl(ownerDocument);
            }
        }
        catch (Exception e) {
            // Any failure while building the object is rethrown as a JAXBException that carries
            // only the original exception's text, not the exception itself.
            throw new JAXBException(e.toString());
        }
        return(obj);
  }
    
    public void setProperty(String property, Object value) {
    }
    
    /**
     * Wraps an already parsed DOM node in the element class that matches its local name. The
     * namespace is not checked, so a "Key" element in any namespace becomes a KeyElementImpl
     * around that same node. Unknown names return null.
     */
    public Object unmarshal(Node node)
        throws UnmarshalException {
        
        // A node without a local name, for example one created without namespace support, gives
        // null here; the equals call below then fails inside the try and surfaces as an
        // UnmarshalException.
        String name = node.getLocalName();
        Object obj = null;
        try
        {
            if (name.equals("PlatformCheck")) {
                // The cast requires the parser's own XMLElement; a node from another DOM
                // implementation raises ClassCastException, which the catch turns into an
                // UnmarshalException.
                return new PlatformCheckElementImpl((oracle.xml.parser.v2.XMLElement)node);
            }
            if (name.equals("DiagnosticChecks")) {
                return new DiagnosticChecksElementImpl((oracle.xml.parser.v2.XMLElement)node);
            }
            if (name.equals("VerRange")) {
                return new VerRangeElementImpl((oracle.xml.parser.v2.XMLElement)node);
            }
            if (name.equals("Description")) {
                return new DescriptionElementImpl((oracle.xml.parser.v2.XMLElement)node);
            }
            if (name.equals("KeyList")) {
                return new KeyListElementImpl((oracle.xml.parser.v2.XMLElement)node);
            }
            if (name.equals("QueryDescriptor")) {
                return new QueryDescriptorElementImpl((oracle.xml.parser.v2.XMLElement)node);
            }
            if (name.equals("Property")) {
                return new PropertyElementImpl((oracle.xml.parser.v2.XMLElement)node);
            }
            if (name.equals("PlatformChoice")) {
                return new PlatformChoiceElementImpl((oracle.xml.parser.v2.XMLElement)node);
            }
            if (name.equals("Key")) {
                return new KeyElementImpl((oracle.xml.parser.v2.XMLElement)node);
            }
            if (name.equals("VersionCheck")) {
                return new VersionCheckElementImpl((oracle.xml.parser.v2.XMLElement)node);
            }
            if (name.equals("DiagnosticCheck")) {
                return new DiagnosticCheckElementImpl((oracle.xml.parser.v2.XMLElement)node);
            }
        }
        catch (Exception e) {
            // As in newInstance, only the exception text is kept in the new exception.
            throw new UnmarshalException(e.toString());
        }
        return(obj);
  }
    
}
