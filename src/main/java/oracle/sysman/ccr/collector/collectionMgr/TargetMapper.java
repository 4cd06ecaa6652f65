package oracle.sysman.ccr.collector.collectionMgr;

/**
 * Maps the identity of a target imported from CMDB instance data to the
 * identity it is uploaded with (convertToAgentFormat).
 */
public interface TargetMapper
{
  /**
   * @param targetId { target name, type, host, home, config home, org id }
   * @return { GUID (or null), target name, type, host, home, config home,
   *         org id }, or null to keep the identity
   */
  public String[] map(String[] targetId);
}
