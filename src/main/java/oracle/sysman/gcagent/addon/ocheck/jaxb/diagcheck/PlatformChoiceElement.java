package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import javax.xml.bind.Element;

/**
 * ELEMENT INTERFACE FOR 'PlatformChoice'
 */
public interface PlatformChoiceElement extends PlatformChoice, Element {
}
