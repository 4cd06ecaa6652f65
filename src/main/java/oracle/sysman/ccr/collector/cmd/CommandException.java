package oracle.sysman.ccr.collector.cmd;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * A command could not be carried out.
 */
public class CommandException extends CCRException
{
  public CommandException(String message)
  {
    super(message);
  }

  public CommandException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
