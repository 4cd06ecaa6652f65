/*
 * Combines the VersionCheck view with the JAXB Element marker interface for a standalone
 * VersionCheck element.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import javax.xml.bind.Element;

public interface VersionCheckElement extends VersionCheck, Element {
}
