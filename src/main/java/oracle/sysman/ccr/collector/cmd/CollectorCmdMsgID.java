package oracle.sysman.ccr.collector.cmd;

import oracle.sysman.ccr.common.ResourceID;

/**
 * The Message Ids of the collector's commands
 */
public interface CollectorCmdMsgID
{
  static final String FACILITY = "oracle.sysman.ccr.collector.cmd.CollectorCmd";

  public static final ResourceID UNKNOWN_COMMAND = new ResourceID(FACILITY, "UNKNOWN_COMMAND");
}
