/*
 * Contract for one diagnostic check: get/set pairs for its description, key list, platform, query
 * and version parts, plus the plain string properties NAME and EXTENSIBLEKEYS.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

public abstract interface DiagnosticCheck
{
  public abstract Description getDescription();

  public abstract void setDescription(Description description);

  /**
   * This and NAME carry raw strings rather than typed binding objects.
   */
  public abstract String getEXTENSIBLEKEYS();

  public abstract void setEXTENSIBLEKEYS(String value);

  public abstract KeyList getKeyList();

  public abstract void setKeyList(KeyList keyList);

  public abstract String getNAME();

  public abstract void setNAME(String name);

  public abstract PlatformCheck getPlatformCheck();

  public abstract void setPlatformCheck(PlatformCheck platformCheck);

  public abstract QueryDescriptor getQueryDescriptor();

  public abstract void setQueryDescriptor(QueryDescriptor queryDescriptor);

  public abstract VersionCheck getVersionCheck();

  public abstract void setVersionCheck(VersionCheck versionCheck);
}
