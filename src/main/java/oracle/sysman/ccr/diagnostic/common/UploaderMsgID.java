/*
 * Names the upload request message keys of the Uploader facility, whose text MessageBundle looks
 * up by key.
 */
package oracle.sysman.ccr.diagnostic.common;

import oracle.sysman.ccr.common.ResourceID;

/**
 * The Message Ids of the diagnostic upload requests
 */
public interface UploaderMsgID
{
  static final String FACILITY = "oracle.sysman.ccr.diagnostic.common.Uploader";

  /**
   * A key missing from the bundle makes getMessage return the key itself as the text.
   */
  public static final ResourceID INVALID_COMMAND_NO_DIAG_QUAL = new ResourceID(FACILITY, "INVALID_COMMAND_NO_DIAG_QUAL");
  public static final ResourceID INVALID_UPLOAD_STATE = new ResourceID(FACILITY, "INVALID_UPLOAD_STATE");
  public static final ResourceID NO_SUCH_REQ = new ResourceID(FACILITY, "NO_SUCH_REQ");
  public static final ResourceID STATE_CREATION_ERROR = new ResourceID(FACILITY, "STATE_CREATION_ERROR");
}
