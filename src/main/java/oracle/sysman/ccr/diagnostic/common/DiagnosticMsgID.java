/*
 * Names the message keys of the diagnostic facility, which MessageBundle resolves to text.
 */
package oracle.sysman.ccr.diagnostic.common;

import oracle.sysman.ccr.common.ResourceID;

/**
 * The Message Ids common to the diagnostic uploads
 */
public interface DiagnosticMsgID
{
  /**
   * Base name of the properties bundle on the class path that holds these texts.
   */
  static final String FACILITY = "oracle.sysman.ccr.diagnostic.common.Diagnostic";

  public static final ResourceID STATE_ACCESS_ERROR = new ResourceID(FACILITY, "STATE_ACCESS_ERROR");
  public static final ResourceID INVALID_SR_FORMAT = new ResourceID(FACILITY, "INVALID_SR_FORMAT");
}
