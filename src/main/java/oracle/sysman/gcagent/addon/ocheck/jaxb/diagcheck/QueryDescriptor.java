package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

/**
 * CONTENT INTERFACE FOR 'QueryDescriptor'
 */
public interface QueryDescriptor {
    /**
     * Gets the list of 'Property' elements.
     */
    public java.util.List getProperty();
    /**
     * Returns the value of the 'FETCHLET_ID' attribute
     */
    public java.lang.String getFETCHLETID();
    /**
     * Sets the value of the 'FETCHLET_ID' attribute
     */
    public void setFETCHLETID(java.lang.String value);
}
