package oracle.sysman.ccr.diagnostic.common.exception.diagstate;

/**
 * The state of a diagnostic upload request cannot be created.
 */
public class StateCreationException extends DiagnosticStateException
{
    public StateCreationException(String message)
    {
        super(message);
    }
}
