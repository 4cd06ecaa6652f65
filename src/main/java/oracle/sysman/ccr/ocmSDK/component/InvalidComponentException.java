package oracle.sysman.ccr.ocmSDK.component;

/**
 * A file is not a valid component: not a readable jar, or its manifest lacks the component's name or version.
 */
public class InvalidComponentException extends Exception
{
    public InvalidComponentException(String message)
    {
        super(message);
    }
}
