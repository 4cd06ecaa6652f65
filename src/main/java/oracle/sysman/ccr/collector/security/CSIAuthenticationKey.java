package oracle.sysman.ccr.collector.security;

/**
 * The key of a collector registered with a customer support identifier (CSI).
 */
public class CSIAuthenticationKey extends AuthenticationKey
{
    CSIAuthenticationKey(String key)
    {
        super(key, true);
    }
}
