package oracle.sysman.ccr.collector.cmd;

/**
 * The collect command could not collect or write a collection.
 */
public class CollectCommandException extends CommandException
{
  public CollectCommandException(String message)
  {
    super(message);
  }

  public CollectCommandException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
