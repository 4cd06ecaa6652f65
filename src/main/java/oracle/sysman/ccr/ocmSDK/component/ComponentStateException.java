package oracle.sysman.ccr.ocmSDK.component;

/**
 * The state of a component, such as its mandatory flag, is not valid.
 */
public class ComponentStateException extends Exception
{
    public ComponentStateException(String message)
    {
        super(message);
    }
}
