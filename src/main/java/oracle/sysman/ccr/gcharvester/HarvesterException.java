package oracle.sysman.ccr.gcharvester;

/**
 * A failure of the GC OCM Harvester job.
 */
public class HarvesterException extends Exception
{
    public HarvesterException(String message)
    {
        super(message);
    }

    /**
     * Keeps the cause, so the underlying failure stays in the stack trace.
     */
    public HarvesterException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
