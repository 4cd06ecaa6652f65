package oracle.sysman.ccr.collector.cmd;

/**
 * A command was given without a qualifier that it needs, or with one
 * that it does not take.
 */
public class InvalidQualifierException extends CommandException
{
  public InvalidQualifierException(String message)
  {
    super(message);
  }
}
