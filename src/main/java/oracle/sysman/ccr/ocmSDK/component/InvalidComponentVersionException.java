package oracle.sysman.ccr.ocmSDK.component;

/**
 * A version string is not a dotted version number.
 */
public class InvalidComponentVersionException extends Exception
{
    public InvalidComponentVersionException(String message)
    {
        super(message);
    }
}
