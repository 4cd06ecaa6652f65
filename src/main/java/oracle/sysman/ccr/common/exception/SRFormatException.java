package oracle.sysman.ccr.common.exception;

/**
 * A service request number is not in a valid format.
 */
public class SRFormatException extends CCRException
{
    public SRFormatException(String message)
    {
        super(message);
    }
}
