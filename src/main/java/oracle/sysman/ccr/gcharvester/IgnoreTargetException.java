package oracle.sysman.ccr.gcharvester;

/**
 * A target the harvester leaves out without reporting an error.
 */
public class IgnoreTargetException extends HarvesterException
{
    /**
     * Handlers of HarvesterException also catch this unless it is caught first.
     */
    public IgnoreTargetException(String message)
    {
        super(message);
    }
}
