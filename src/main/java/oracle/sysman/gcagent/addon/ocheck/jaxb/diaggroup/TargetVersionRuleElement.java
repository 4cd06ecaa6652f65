/*
 * Combines the TargetVersionRule view with the JAXB Element marker interface for a standalone
 * TargetVersionRule element.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup;

import javax.xml.bind.Element;

public interface TargetVersionRuleElement extends TargetVersionRule, Element {
}
