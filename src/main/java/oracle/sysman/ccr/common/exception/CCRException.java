package oracle.sysman.ccr.common.exception;

import java.util.Vector;

/**
 * Base of the collector's exceptions: a message and the exception
 * that caused it.
 */
public class CCRException extends Exception
{
    public CCRException(String message)
    {
        super(message);
    }

    public CCRException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Returns the messages of this exception and of each cause below it.
     */
    public Vector formatExceptionChain()
    {
        Vector chain = new Vector();
        for (Throwable tw = this; tw != null; tw = tw.getCause())
        {
            chain.add(tw.getMessage());
        }
        return chain;
    }
}
