package oracle.sysman.ccr.diagnostic.common.exception.diagstate;

/**
 * The state file of a diagnostic upload request is not valid.
 */
public class InvalidStateException extends DiagnosticStateException
{
    public InvalidStateException(String message)
    {
        super(message);
    }
}
