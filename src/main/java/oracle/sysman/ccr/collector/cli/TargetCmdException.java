package oracle.sysman.ccr.collector.cli;

import oracle.sysman.ccr.collector.cmd.CommandException;

/**
 *
 * Target command exception.
 * This exception is thrown by all the TargetCmd* classes.
 *
 */
public class TargetCmdException extends CommandException
{
    public TargetCmdException(String a_message)
    {
        super(a_message);
    }

    /**
    * TargetCmdException.
    *
    * @param   a_message message
    * @param a_cause Throwable
    */
   public TargetCmdException(String a_message, Throwable a_cause)
   {
       super(a_message, a_cause);
   }
}
