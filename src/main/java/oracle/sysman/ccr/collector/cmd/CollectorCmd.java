package oracle.sysman.ccr.collector.cmd;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * Base of the commands that the collector's dispatcher runs.
 */
public abstract class CollectorCmd
{
  /**
   * Runs the command and returns its exit code.
   */
  public abstract int processRequest() throws CCRException;
}
