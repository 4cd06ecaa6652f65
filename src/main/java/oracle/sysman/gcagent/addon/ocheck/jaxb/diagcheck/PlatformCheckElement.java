package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import javax.xml.bind.Element;

/**
 * ELEMENT INTERFACE FOR 'PlatformCheck'
 */
public interface PlatformCheckElement extends PlatformCheck, Element {
}
