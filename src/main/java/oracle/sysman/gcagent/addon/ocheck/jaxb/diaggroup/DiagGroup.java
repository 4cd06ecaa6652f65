/*
 * Accessor view of a DiagGroup entry: its NAME and FILENAME attributes as strings.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup;

public interface DiagGroup {
    String getFILENAME();
    String getNAME();

    void setFILENAME(String value);
    void setNAME(String value);
}
