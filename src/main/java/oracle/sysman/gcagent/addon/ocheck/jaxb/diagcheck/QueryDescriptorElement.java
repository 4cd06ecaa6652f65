package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import javax.xml.bind.Element;

/**
 * ELEMENT INTERFACE FOR 'QueryDescriptor'
 */
public interface QueryDescriptorElement extends QueryDescriptor, Element {
}
