package oracle.sysman.ccr.collector.targets.host;

/**
 * The host platform map could not be read.
 */
public class HostPlatformMappingException extends Exception
{
    public HostPlatformMappingException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
