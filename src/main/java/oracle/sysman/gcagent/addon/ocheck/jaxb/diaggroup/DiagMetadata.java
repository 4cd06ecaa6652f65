/*
 * Accessor view of DiagMetadata: TYPE and VERSION attributes, a single TargetVersionRule child and
 * a list of DiagGroup children.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup;

import java.util.List;

public interface DiagMetadata {
    List getDiagGroup();
    String getTYPE();
    TargetVersionRule getTargetVersionRule();
    String getVERSION();

    void setTYPE(String value);
    void setTargetVersionRule(TargetVersionRule value);
    void setVERSION(String value);
}
