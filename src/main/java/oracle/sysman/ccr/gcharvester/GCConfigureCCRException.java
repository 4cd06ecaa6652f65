package oracle.sysman.ccr.gcharvester;

/**
 * The collector of the OMS could not be configured.
 */
public class GCConfigureCCRException extends Exception
{
    public GCConfigureCCRException(String message)
    {
        super(message);
    }

    public GCConfigureCCRException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
