package oracle.sysman.gcagent.addon.ocheck;

import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.ocmSDK.component.ComponentVersion;
import oracle.sysman.ccr.ocmSDK.component.InvalidComponentVersionException;

public class DiagVersionChecker
{
  // Logger reference
  private static Logger s_log = Logger.getInstance(DiagVersionChecker.class);

  /**
   * For version check it compares a given range of values (minVer - maxVer) with the given version. The check is performed assuming min <= version < max.
   * 
   * @param minVer
   *          minVer the minimum version allowed
   * @param maxVer
   *          the maximum version allowed
   * @param version
   *          the given version
   * @return true/false
   */
  public static boolean isInRangeCheck(String minVer, String maxVer, String version)
  {

    boolean result = true;
    try
    {
      if (minVer != null)
      {
        result &= (ComponentVersion.compare(version, minVer) >= 0);
      }
      if (maxVer != null)
      {
        result &= (ComponentVersion.compare(version, maxVer) < 0);
      }
    }
    catch (InvalidComponentVersionException icvex)
    {
      result = false;
      s_log.debug(new StringBuffer("Range check error comparing [").append(minVer).append(",").append(version).append(
          ",").append(maxVer).append("]").toString());
    }
    return result;
  }
}
