package oracle.sysman.ccr.collector.security;

/**
 * The collector's registration cannot be read or is not valid.
 */
public class AuthenticationFailure extends Exception
{
    public AuthenticationFailure(String msg)
    {
        super(msg);
    }

    public AuthenticationFailure(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
