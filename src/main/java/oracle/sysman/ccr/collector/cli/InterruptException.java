/*
 * A separate CCRException subtype that callers can catch on its own; it carries a message and an
 * optional root cause.
 */
package oracle.sysman.ccr.collector.cli;

import oracle.sysman.ccr.common.exception.CCRException;

public class InterruptException extends CCRException
{
    public InterruptException(String msg)
    {
        super(msg);
    }

    public InterruptException(String msg, Throwable rootCause)
    {
        super(msg, rootCause);
    }
}
