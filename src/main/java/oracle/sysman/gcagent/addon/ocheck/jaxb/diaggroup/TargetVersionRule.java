/*
 * Accessor view of a TargetVersionRule: its CONFIGPATH and VERSIONPROP string attributes.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup;

public interface TargetVersionRule {
    String getCONFIGPATH();
    String getVERSIONPROP();

    void setCONFIGPATH(String value);
    void setVERSIONPROP(String value);
}
