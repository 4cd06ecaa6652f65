package oracle.sysman.ccr.collector.cmd;

import HTTPClient.ParseException;

import oracle.sysman.ccr.collector.security.AuthenticationFailure;
import oracle.sysman.ccr.collector.security.SecurityMgr;
import oracle.sysman.ccr.collector.util.UplinkSystemConfig;
import oracle.sysman.ccr.common.exception.CCRException;
import oracle.sysman.ccr.netmgr.EndPointAddr;

/**
 * Base of the commands that the collector's dispatcher runs.
 */
public abstract class CollectorCmd
{
  /** whether an upload is made while the caller waits */
  protected boolean m_syncUpload = false;

  public CollectorCmd()
  {
  }

  public CollectorCmd(boolean syncUpload)
  {
    m_syncUpload = syncUpload;
  }

  /**
   * Runs the command and returns its exit code.
   */
  public abstract int processRequest() throws CCRException;

  /**
   * Checks that the collector can authenticate itself to the content
   * receiver before the command runs.
   */
  public void preProcessRequest() throws AuthenticationFailure
  {
    SecurityMgr.getInstance().getAuthenticationKey();
  }

  /**
   * Returns the address of the content receiver (ccr.endpoint).
   */
  public static EndPointAddr getEndpointAddr() throws CommandException
  {
    try
    {
      return UplinkSystemConfig.getOCMServiceEndPoint();
    }
    catch (ParseException e)
    {
      throw new CommandException("Invalid content receiver address (ccr.endpoint): " + e.getMessage(), e);
    }
  }
}
