package oracle.sysman.ccr.common.network;

/**
 * The Java cryptography extension could not be initialized.
 */
public class JCEInitializationException extends RuntimeException
{
    public JCEInitializationException(String message)
    {
        super(message);
    }
}
