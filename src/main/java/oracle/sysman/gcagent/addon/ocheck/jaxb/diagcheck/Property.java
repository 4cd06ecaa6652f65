package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

/**
 * CONTENT INTERFACE FOR 'Property'
 */
public interface Property {
    /**
     * Returns the value of the 'NAME' attribute
     */
    public java.lang.String getNAME();
    /**
     * Sets the value of the 'NAME' attribute
     */
    public void setNAME(java.lang.String value);
    /**
     * Returns the value of the 'OPTIONAL' attribute
     */
    public boolean isOPTIONAL();
    /**
     * Sets the value of the 'OPTIONAL' attribute
     */
    public void setOPTIONAL(boolean value);
    /**
     * Returns the value of the 'SCOPE' attribute
     */
    public java.lang.String getSCOPE();
    /**
     * Sets the value of the 'SCOPE' attribute
     */
    public void setSCOPE(java.lang.String value);
    /**
     * Returns the value of the node
     */
    public java.lang.String getValue();
    /**
     * Sets the value of the node
     */
    public void setValue(java.lang.String value);
}
