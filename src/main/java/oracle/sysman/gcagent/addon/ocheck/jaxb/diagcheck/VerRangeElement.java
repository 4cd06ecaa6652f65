package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import javax.xml.bind.Element;

/**
 * ELEMENT INTERFACE FOR 'VerRange'
 */
public interface VerRangeElement extends VerRange, Element {
}
