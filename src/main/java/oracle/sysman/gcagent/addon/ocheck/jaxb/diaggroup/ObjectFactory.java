/*
 * Creates and unmarshals the DiagMetadata, DiagGroup and TargetVersionRule bindings. Every object
 * made by the create methods and by newInstance belongs to the single XMLDocument built in the
 * constructor, so objects from one factory share an owner document. newInstance chooses an
 * implementation by the requested interface's class name, while unmarshal chooses by the DOM
 * node's local name and wraps the existing element. Failures in either method are rethrown as JAXB
 * exceptions that carry only the original exception's toString text.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup;

import java.io.File;

import javax.xml.bind.JAXBException;
import javax.xml.bind.UnmarshalException;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Node;

public class ObjectFactory {
    /**
     * Owner document for every node this factory builds; it is created once per factory instance.
     */
    private XMLDocument ownerDocument;

    public ObjectFactory() {
        ownerDocument = new XMLDocument();
    }

    public DiagGroup createDiagGroup() {
        return new DiagGroupImpl(ownerDocument);
    }

    public DiagGroupElement createDiagGroupElement() {
        return new DiagGroupElementImpl(ownerDocument);
    }

    public DiagMetadata createDiagMetadata() {
        return new DiagMetadataImpl(ownerDocument);
    }

    public DiagMetadataElement createDiagMetadataElement() {
        return new DiagMetadataElementImpl(ownerDocument);
    }

    public TargetVersionRule createTargetVersionRule() {
        return new TargetVersionRuleImpl(ownerDocument);
    }

    public TargetVersionRuleElement createTargetVersionRuleElement() {
        return new TargetVersionRuleElementImpl(ownerDocument);
    }

    /**
     * No properties are supported: this method always returns null, and setProperty ignores its
     * arguments.
     */
    public Object getProperty(String name) {
        return null;
    }

    public Object getSchemaLocation() throws Exception
    {
        // Builds a URL from a fixed local schema file path through File.toURL rather than looking
        // the schema up on the classpath.
        return new File("C:/ADE/builduser_1/emll/source/ocm_collector/oracle/sysman/gcagent/addon/ocheck/jaxb/DiagMetadata.xsd").toURL();
    }

    public Object newInstance(Class type) throws JAXBException {
        Object result = null;
        String className = type.getName();

        try {
            // Compares fully qualified interface names exactly, so a non-Element interface such as
            // DiagMetadata, or an implementation class, falls through to null.
            if (className.equals("oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup.TargetVersionRuleElement"))
                return new TargetVersionRuleElementImpl(ownerDocument);
            else

            if (className.equals("oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup.DiagMetadataElement"))
                return new DiagMetadataElementImpl(ownerDocument);
            else

            if (className.equals("oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup.DiagGroupElement"))
                return new DiagGroupElementImpl(ownerDocument);
            else

            return null;
        } catch (Exception exception) {
            throw new JAXBException(exception.toString());
        }
    }

    public void setProperty(String name, Object value) {
    }

    public Object unmarshal(Node node) throws UnmarshalException {
        // Only the local name is compared and the namespace is not checked; a name that matches
        // none of the three returns null.
        String localName = node.getLocalName();

        try {
            if (localName.equals("TargetVersionRule"))
                return new TargetVersionRuleElementImpl((XMLElement)node);
            else

            if (localName.equals("DiagMetadata"))
                return new DiagMetadataElementImpl((XMLElement)node);
            else

            if (localName.equals("DiagGroup"))
                return new DiagGroupElementImpl((XMLElement)node);
            else

            return null;
        } catch (Exception exception) {
            // Any failure, such as a node that is not an XMLElement failing the cast or a null
            // local name, surfaces here as an UnmarshalException.
            throw new UnmarshalException(exception.toString());
        }
    }
}
