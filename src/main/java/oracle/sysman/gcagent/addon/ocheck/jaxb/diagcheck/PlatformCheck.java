package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

/**
 * CONTENT INTERFACE FOR 'PlatformCheck'
 */
public interface PlatformCheck {
    /**
     * Gets the list of 'PlatformChoice' elements.
     */
    public java.util.List getPlatformChoice();
}
