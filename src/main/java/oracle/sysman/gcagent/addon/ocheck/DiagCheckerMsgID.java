/*
 * Constant message identifiers for the checker, each pairing one shared facility string with its
 * own key for use with ResourceID. Fields in an interface are implicitly static and final, so
 * classes implementing it can use these names unqualified.
 */
package oracle.sysman.gcagent.addon.ocheck;

import oracle.sysman.ccr.common.ResourceID;

public interface DiagCheckerMsgID
{
  /**
   * Every identifier below is built with this same facility string, so changing it changes all of
   * them.
   */
  public final static String FACILITY = "oracle.sysman.gcagent.addon.ocheck.DiagChecker";

  public final static ResourceID DUPLICATE_CHECK         = new ResourceID(FACILITY, "DUPLICATE_CHECK");

  public final static ResourceID INVALID_KEY             = new ResourceID(FACILITY,"INVALID_KEY");

  public final static ResourceID CHECK_TIMED_OUT         = new ResourceID(FACILITY,"CHECK_TIMED_OUT");

  public final static ResourceID INVALID_VERSION_CFGPATH = new ResourceID(FACILITY,"INVALID_VERSION_CFGPATH");

  public final static ResourceID DCHECK_EXCEPTION        = new ResourceID(FACILITY,"DCHECK_EXCEPTION");
  public final static ResourceID DIAGERR_WRITE_FAILURE   = new ResourceID(FACILITY,"DIAGERR_WRITE_FAILURE");

  // IDs for DiagParser
  public final static ResourceID PARSING_ERROR_DIAGCHECKS= new ResourceID(FACILITY,"PARSING_ERROR_DIAGCHECKS");
  public final static ResourceID MISSING_DIAGCHECK_FILE  = new ResourceID(FACILITY,"MISSING_DIAGCHECK_FILE");
  public final static ResourceID PARSING_ERROR_DIAGMETA  = new ResourceID(FACILITY,"PARSING_ERROR_DIAGMETA");
  public final static ResourceID MISSING_DIAGMETA_FILE   = new ResourceID(FACILITY,"MISSING_DIAGMETA_FILE");

  // IDs for DiagExclusions
  public final static ResourceID DIAG_EXCL_INVALID_ENTRY = new ResourceID(FACILITY,"DIAG_EXCL_INVALID_ENTRY");
  public final static ResourceID DIAG_EXCL_READ_ERROR    = new ResourceID(FACILITY,"DIAG_EXCL_READ_ERROR");
}
