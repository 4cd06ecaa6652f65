/*
 * Checked exception with an optional message, a distinct type so parse failures catch separately.
 */
package oracle.sysman.gcagent.addon.ocheck;

public class DiagParserException extends Exception
{
  /**
   * Constructor.
   */
  public DiagParserException()
  {}

  /**
   * Constructor.
   * 
   * @param message
   */
  public DiagParserException(String message)
  {
    super(message);
  }

}
