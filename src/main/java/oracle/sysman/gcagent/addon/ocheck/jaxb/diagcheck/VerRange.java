package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

/**
 * CONTENT INTERFACE FOR 'VerRange'
 */
public interface VerRange {
    /**
     * Returns the value of the 'STARTVER' attribute
     */
    public java.lang.String getSTARTVER();
    /**
     * Sets the value of the 'STARTVER' attribute
     */
    public void setSTARTVER(java.lang.String value);
    /**
     * Returns the value of the 'ENDVER' attribute
     */
    public java.lang.String getENDVER();
    /**
     * Sets the value of the 'ENDVER' attribute
     */
    public void setENDVER(java.lang.String value);
}
