package oracle.sysman.ccr.collector.cmd;

import java.util.StringTokenizer;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.common.exception.CCRException;
import oracle.sysman.ccr.common.exception.NoSuchReqException;
import oracle.sysman.ccr.common.exception.SRFormatException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.InvalidStateException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.StateAccessException;

/**
 * Base of the commands that act on diagnostic uploads, named with
 * -diagnostic=SR=<service request>,FILE=<package name>.
 */
public abstract class DiagnosticCmd extends CollectorCmd
{
  static final String DIAGNOSTIC_QUALIFIER = "diagnostic";

  protected String m_SRNumber = null;

  protected String m_pkgName = null;

  /** Exit code: the command lacks the -diagnostic qualifier */
  public static final int ERR_INVALID_QUALIFIER = 21;

  /** Exit code: the service request number is not valid */
  public static final int ERR_SR_FORMAT = 22;

  /** Exit code: no such upload request */
  public static final int ERR_NO_SUCH_REQ = 23;

  /** Exit code: the state of the upload request is not valid */
  public static final int ERR_INVALID_STATE = 24;

  /** Exit code: the state of the upload request cannot be accessed */
  public static final int ERR_STATE_ACCESS = 25;

  /**
   * Returns the exit code for a diagnostic command that failed.
   */
  public static int getDiagExitCode(CCRException ex)
  {
    if (ex instanceof InvalidQualifierException)
    {
      return ERR_INVALID_QUALIFIER;
    }
    if (ex instanceof SRFormatException)
    {
      return ERR_SR_FORMAT;
    }
    if (ex instanceof NoSuchReqException)
    {
      return ERR_NO_SUCH_REQ;
    }
    if (ex instanceof InvalidStateException)
    {
      return ERR_INVALID_STATE;
    }
    if (ex instanceof StateAccessException)
    {
      return ERR_STATE_ACCESS;
    }
    return Collector.ERR_COMMAND_PROCESSING;
  }

  /**
   * Reads the service request number and the package name from the
   * value of the -diagnostic qualifier.
   */
  protected void initializeParams()
  {
    CommandQualifier q = Collector.getQualifier(DIAGNOSTIC_QUALIFIER);
    if (q == null || q.getQualifierValue() == null)
    {
      return;
    }
    StringTokenizer st = new StringTokenizer(q.getQualifierValue(), ",");
    while (st.hasMoreTokens())
    {
      String param = st.nextToken();
      int index = param.indexOf('=');
      if (index == -1)
      {
        continue;
      }
      String name = param.substring(0, index).trim();
      String value = param.substring(index + 1).trim();
      if (name.equalsIgnoreCase("SR"))
      {
        m_SRNumber = value;
      }
      else if (name.equalsIgnoreCase("FILE"))
      {
        m_pkgName = value;
      }
    }
  }

  /**
   * Prepares the command. The diagnostic commands act on the local state
   * files only: there is nothing to prepare.
   */
  public void preProcessRequest()
  {
  }
}
