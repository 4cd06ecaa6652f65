package oracle.sysman.ccr.collector.cmd;

import java.util.StringTokenizer;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.common.exception.CCRException;

/**
 * Base of the commands that act on diagnostic uploads, named with
 * -diagnostic=SR=<service request>,FILE=<package name>.
 */
public abstract class DiagnosticCmd extends CollectorCmd
{
  static final String DIAGNOSTIC_QUALIFIER = "diagnostic";

  protected String m_SRNumber = null;

  protected String m_pkgName = null;

  /**
   * Returns the exit code for a diagnostic command that failed.
   */
  public static int getDiagExitCode(CCRException ex)
  {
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
}
