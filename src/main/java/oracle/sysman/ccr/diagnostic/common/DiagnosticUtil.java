package oracle.sysman.ccr.diagnostic.common;

import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.SRFormatException;

/**
 * Helpers of the diagnostic upload requests.
 */
public class DiagnosticUtil
{
  /** A service request number: 3-1234567 or 1234567.999 */
  private static final String SR_FORMAT = "[0-9]+[-.][0-9]+";

  private static MessageBundle s_msgBundle = MessageBundle.getInstance(DiagnosticMsgID.FACILITY);

  /**
   * Checks the format of a service request number.
   *
   * @param  serviceRequest  the service request number.
   * @param  packageName     the package of the request, or null.
   * @throws SRFormatException if the number is not valid.
   */
  public static void validateSRFormat(String serviceRequest, String packageName)
    throws SRFormatException
  {
    if (!serviceRequest.matches(SR_FORMAT))
    {
      String msg = s_msgBundle.getMessage(DiagnosticMsgID.INVALID_SR_FORMAT, false, new Object[] { serviceRequest });
      throw new SRFormatException(prefixMsg(msg, serviceRequest, packageName));
    }
  }

  /**
   * Returns the message with the service request and the package that
   * it concerns in front.
   */
  public static String prefixMsg(String msg, String serviceRequest, String packageName)
  {
    StringBuffer msgPrefix = new StringBuffer();
    msgPrefix.append("[SR: ").append(serviceRequest);
    if (packageName != null)
    {
      msgPrefix.append(", FILE: ").append(packageName);
    }
    msgPrefix.append("] - ");
    return msgPrefix.toString() + msg;
  }
}
