package oracle.sysman.ccr.collector.fetchlets;

import oracle.sysman.ccr.common.ResourceID;

public  interface FetchletMsgID
{
	static final String FACILITY = "oracle.sysman.ccr.collector.fetchlets.Fetchlet";
  /** 
   * Required arguments were not given.
   */
  ResourceID MISSING_ARGS        = new ResourceID(FACILITY, "MISSING_ARGS");
  /** 
   * Custom delimiter does not contain an entry for the escape string.
   */
  ResourceID DELIMITER_ESCAPE    = new ResourceID(FACILITY, "DELIMITER_ESCAPE");
  /** 
   * One or more required properties missing.
   */
  ResourceID MISSING_PROPERTIES  = new ResourceID(FACILITY, "MISSING_PROPERTIES");
  /** 
   * Skipping metric due to error getting OS admin privileges.
   */
  ResourceID SKIP_ERROR          = new ResourceID(FACILITY, "SKIP_ERROR");
  /** 
   * User does not have OS admin privileges.
   */
  ResourceID AUTH_ERROR          = new ResourceID(FACILITY, "AUTH_ERROR");
  /** 
   * An internal error occurred.
   */
  ResourceID INTERNAL_ERROR      = new ResourceID(FACILITY, "INTERNAL_ERROR");
  /** 
   * Internal error occurred in executing a process in timed-scenario.
   */
  ResourceID TIMEOUT_ERROR      = new ResourceID(FACILITY, "TIMEOUT_ERROR");
  /** 
   * For debugging only. Message issued prior to executing a script.
   */
  ResourceID SCRIPT_TRACE        = new ResourceID(FACILITY, "SCRIPT_TRACE");

}
