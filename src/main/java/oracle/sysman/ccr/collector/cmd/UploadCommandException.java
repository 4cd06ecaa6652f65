package oracle.sysman.ccr.collector.cmd;

/**
 * The collected configuration could not be uploaded.
 */
public class UploadCommandException extends CommandException
{
  public UploadCommandException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
