package oracle.sysman.ccr.collector.security;

/**
 * The key of a collector that is not registered (anonymous).
 */
public class AnonAuthenticationKey extends AuthenticationKey
{
    AnonAuthenticationKey()
    {
        super(null, false);
    }
}
