package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import javax.xml.bind.Element;

/**
 * ELEMENT INTERFACE FOR 'Property'
 */
public interface PropertyElement extends Property, Element {
}
