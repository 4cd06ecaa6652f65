package oracle.sysman.ccr.diagnostic.common.exception.diagstate;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * Base of the failures on the state file of a diagnostic upload request.
 */
public class DiagnosticStateException extends CCRException
{
    public DiagnosticStateException(String message)
    {
        super(message);
    }
}
