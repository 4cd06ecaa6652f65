package oracle.sysman.ccr.collector.cmd;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.security.AuthenticationFailure;
import oracle.sysman.ccr.common.ConfigWriter;
import oracle.sysman.ccr.common.FileReadException;
import oracle.sysman.ccr.common.FileWriteException;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.netmgr.OCMEndPoint;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

/**
 * The registration of the collector with a customer support identifier
 * (CSI), as the content receiver hands it over (CSIRegistration client
 * action): the CSI and the registration key in the receiver's cipher form,
 * which the collector presents as it is. It is kept in the registration
 * that SecurityMgr reads, $CCR_CONFIG_HOME/config/registration.properties.
 */
public class CSIRegistrationInfo extends ConfigWriter
{
  /* the settings of the registration file, as SecurityMgr reads them */
  private static final String REGISTRATION_FILE = "registration.properties";
  private static final String ORG_ID = "ccr.customer_org_id";
  private static final String KEY = "ccr.registration_key";
  private static final String TYPE = "ccr.registration_type";
  private static final String CSI = "ccr.registration_csi";

  private CSIRegistrationInfo() throws FileReadException
  {
    super(FileSpec.catfile(new String[]{Collector.getCCRConfigHome(),
                                        UplinkPath.CONFIG_PATH, REGISTRATION_FILE}));
  }

  /**
   * Replaces the collector's registration by a CSI registration with the
   * given key; the organization id is kept.
   */
  public static CSIRegistrationInfo persist(String csi, String registrationKey)
    throws FileReadException, FileWriteException
  {
    CSIRegistrationInfo info = new CSIRegistrationInfo();
    info.setProperty(CSI, csi);
    info.setProperty(KEY, registrationKey);
    info.setProperty(TYPE, "CSI");
    info.persistProperties();
    return info;
  }

  /**
   * Registers this installation with the content receiver.
   *
   * @throws AuthenticationFailure the receiver refuses the registration
   */
  public void registerInstallation(OCMEndPoint endPoint, String hostname,
                                   String oracleHome, String configHome)
    throws AuthenticationFailure, NetworkException
  {
    if (!endPoint.registerInstallation(propertyValue(CSI), propertyValue(KEY), propertyValue(ORG_ID),
                                       hostname, oracleHome, configHome))
    {
      throw new AuthenticationFailure("The content receiver refused the registration with the CSI "
                                      + propertyValue(CSI));
    }
  }
}
