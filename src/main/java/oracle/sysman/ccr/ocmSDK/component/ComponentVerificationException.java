package oracle.sysman.ccr.ocmSDK.component;

/**
 * A component jar fails the verification of its signature.
 */
public class ComponentVerificationException extends Exception
{
    public ComponentVerificationException(String message)
    {
        super(message);
    }
}
