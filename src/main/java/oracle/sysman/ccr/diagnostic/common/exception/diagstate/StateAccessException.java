package oracle.sysman.ccr.diagnostic.common.exception.diagstate;

/**
 * The state file of a diagnostic upload request cannot be read or written.
 */
public class StateAccessException extends DiagnosticStateException
{
    public StateAccessException(String message)
    {
        super(message);
    }
}
