package oracle.sysman.ccr.collector.security;

/**
 * The key of a collector registered with the email address of a user.
 */
public class EmailAuthenticationKey extends AuthenticationKey
{
    EmailAuthenticationKey(String key, boolean uniqueCSI)
    {
        super(key, uniqueCSI);
    }
}
