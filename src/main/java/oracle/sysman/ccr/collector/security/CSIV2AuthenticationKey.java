package oracle.sysman.ccr.collector.security;

/**
 * The key of a collector registered with a customer support identifier (CSI), second version of the registration.
 */
public class CSIV2AuthenticationKey extends AuthenticationKey
{
    CSIV2AuthenticationKey(String key)
    {
        super(key, true);
    }
}
