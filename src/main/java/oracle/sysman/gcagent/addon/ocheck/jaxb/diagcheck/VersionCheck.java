/*
 * Read view of a version check: the list of its VerRange entries.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import java.util.List;

public interface VersionCheck {
    List getVerRange();
}
