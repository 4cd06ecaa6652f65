package oracle.sysman.ccr.collector.diagcheck;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * This class encapsulates any error got in running diagcheck Ocheck collector
 *
 */
public class DiagcheckException extends CCRException
{

  public DiagcheckException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public DiagcheckException(String message)
  {
    super(message);
  }

}
