package oracle.sysman.ccr.collector.collectionMgr.cmdb;

import java.util.UUID;

/**
 * Identifiers of CMDB instances (IVID): 32 upper-case hex digits.
 */
public class GUID
{
  public static String generateGuid()
  {
    return UUID.randomUUID().toString().replace("-", "").toUpperCase();
  }
}
