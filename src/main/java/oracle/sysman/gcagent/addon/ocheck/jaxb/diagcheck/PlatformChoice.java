package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

/**
 * CONTENT INTERFACE FOR 'PlatformChoice'
 */
public interface PlatformChoice {
    /**
     * Returns the value of the 'PLATFORM' attribute
     */
    public java.lang.String getPLATFORM();
    /**
     * Sets the value of the 'PLATFORM' attribute
     */
    public void setPLATFORM(java.lang.String value);
}
