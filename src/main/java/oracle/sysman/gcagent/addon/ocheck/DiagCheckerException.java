/*
 * Checked exception with an optional message, so callers must catch or declare it.
 */
package oracle.sysman.gcagent.addon.ocheck;

public class DiagCheckerException extends Exception
{
  /**
   * Constructor.
   */
  public DiagCheckerException()
  {}

  /**
   * Constructor.
   * 
   * @param message
   */
  public DiagCheckerException(String message)
  {
    super(message);
  }
}
