/*
 * A CommandException subtype that carries only a message, with no cause constructor.
 */
package oracle.sysman.ccr.collector.cli;

import oracle.sysman.ccr.collector.cmd.CommandException;

public class MandatoryUpdatesException extends CommandException
{
    public MandatoryUpdatesException(String msg)
    {
        super(msg);
    }
}
