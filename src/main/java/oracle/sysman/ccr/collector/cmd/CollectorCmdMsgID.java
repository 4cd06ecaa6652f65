/*
 * Message ids for the collector's commands: each is a ResourceID that pairs the facility below
 * with a key spelled like the constant.
 */
package oracle.sysman.ccr.collector.cmd;

import oracle.sysman.ccr.common.ResourceID;

/**
 * The Message Ids of the collector's commands
 */
public interface CollectorCmdMsgID
{
  /**
   * CommandDispatcher passes this same name to MessageBundle.getInstance, so these keys are looked
   * up in that one bundle.
   */
  static final String FACILITY = "oracle.sysman.ccr.collector.cmd.CollectorCmd";

  /**
   * CommandDispatcher.addCommand formats this with one argument, the command word missing from its
   * table, and throws the text as a CommandException.
   */
  public static final ResourceID UNKNOWN_COMMAND = new ResourceID(FACILITY, "UNKNOWN_COMMAND");

  public static final ResourceID ACCESS_DENIED = new ResourceID(FACILITY, "ACCESS_DENIED");
  public static final ResourceID CLEAR_FAILED = new ResourceID(FACILITY, "CLEAR_FAILED");
  public static final ResourceID CMD_SUCCESS = new ResourceID(FACILITY, "CMD_SUCCESS");
  /**
   * This key is the same as CollectorMsgID.EXIT_ERROR_WRAPPER but sits under another facility, so
   * the two ids are distinct.
   */
  public static final ResourceID EXIT_ERROR_WRAPPER = new ResourceID(FACILITY, "EXIT_ERROR_WRAPPER");
  public static final ResourceID INVALID_STATE = new ResourceID(FACILITY, "INVALID_STATE");
  public static final ResourceID NO_COMP_UPLOAD_REQ = new ResourceID(FACILITY, "NO_COMP_UPLOAD_REQ");
  public static final ResourceID NO_UPLOAD_REQ = new ResourceID(FACILITY, "NO_UPLOAD_REQ");
  /**
   * From here to UPDATE_TIME_TOP come eight pairs of a key and a _TOP key, named like the eight
   * fields of UploadStatus.
   */
  public static final ResourceID PACKAGE_NAME = new ResourceID(FACILITY, "PACKAGE_NAME");
  public static final ResourceID PACKAGE_NAME_TOP = new ResourceID(FACILITY, "PACKAGE_NAME_TOP");
  public static final ResourceID SR_NUMBER = new ResourceID(FACILITY, "SR_NUMBER");
  public static final ResourceID SR_NUMBER_TOP = new ResourceID(FACILITY, "SR_NUMBER_TOP");
  public static final ResourceID START_TIME = new ResourceID(FACILITY, "START_TIME");
  public static final ResourceID START_TIME_TOP = new ResourceID(FACILITY, "START_TIME_TOP");
  public static final ResourceID STATUS = new ResourceID(FACILITY, "STATUS");
  public static final ResourceID STATUS_TOP = new ResourceID(FACILITY, "STATUS_TOP");
  public static final ResourceID SUBMIT_TIME = new ResourceID(FACILITY, "SUBMIT_TIME");
  public static final ResourceID SUBMIT_TIME_TOP = new ResourceID(FACILITY, "SUBMIT_TIME_TOP");
  public static final ResourceID TIME_ELAPSED = new ResourceID(FACILITY, "TIME_ELAPSED");
  public static final ResourceID TIME_ELAPSED_TOP = new ResourceID(FACILITY, "TIME_ELAPSED_TOP");
  public static final ResourceID TOTAL_RESTARTS = new ResourceID(FACILITY, "TOTAL_RESTARTS");
  public static final ResourceID TOTAL_RESTARTS_TOP = new ResourceID(FACILITY, "TOTAL_RESTARTS_TOP");
  public static final ResourceID UPDATE_TIME = new ResourceID(FACILITY, "UPDATE_TIME");
  public static final ResourceID UPDATE_TIME_TOP = new ResourceID(FACILITY, "UPDATE_TIME_TOP");
  public static final ResourceID STATE_COPY_ERR = new ResourceID(FACILITY, "STATE_COPY_ERR");
  public static final ResourceID UPLOADING_FILE = new ResourceID(FACILITY, "UPLOADING_FILE");
  public static final ResourceID MANDATORY_PENDING_DOWNLOAD_WARNING = new ResourceID(FACILITY, "MANDATORY_PENDING_DOWNLOAD_WARNING");
}
