/*
 * A separate CCRException subtype carrying a message and, through its second constructor, an
 * underlying cause.
 */
package oracle.sysman.ccr.collector.cli;

import oracle.sysman.ccr.common.exception.CCRException;

public class RangeException extends CCRException
{
    public RangeException(String msg)
    {
        super(msg);
    }

    public RangeException(String msg, Throwable rootCause)
    {
        super(msg, rootCause);
    }
}
