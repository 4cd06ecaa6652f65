package oracle.sysman.ccr.common.exception;

/**
 * No diagnostic upload request exists for the service request and package named.
 */
public class NoSuchReqException extends CCRException
{
    public NoSuchReqException(String message)
    {
        super(message);
    }
}
