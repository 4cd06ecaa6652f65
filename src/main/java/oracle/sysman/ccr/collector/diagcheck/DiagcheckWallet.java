/*
 * Keeps named secrets for diagcheck in an Oracle wallet under the collector config home, keyed by
 * container name, container ID and property name. One shared instance opens the wallet lazily on
 * its first read or write. Reads only open a wallet that already exists. Writes create a missing
 * wallet with a random password, record a key for it under diagcheck.walletKey in
 * collector.properties, then open it. Once opened, the wallet stays open and later calls reuse it;
 * failures are logged as warnings and reported as null, false, an empty map or -1.
 */
package oracle.sysman.ccr.collector.diagcheck;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import oracle.security.misc.Checksum;
import oracle.security.pki.OracleSecretStore;
import oracle.security.pki.OracleWallet;
import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.util.UplinkHomeConfig;
import oracle.sysman.ccr.collector.util.UplinkHomeConfigWriter;
import oracle.sysman.ccr.common.ConfigWriter;
import oracle.sysman.ccr.common.FileReadException;
import oracle.sysman.ccr.common.FileWriteException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;
import oracle.sysman.ccr.util.crypt.Crypt;

public class DiagcheckWallet {
  /**
   * Length of the generated wallet password. A long prints as at most 20 characters (19 digits
   * plus a minus sign), so with 20 the text may be padded but is never cut.
   */
  public static final int SEED_LENGTH = 20;
  private String m_walletLoc = null;
  private OracleWallet m_wallet = null;
  /**
   * Set only after a successful open and never cleared, so openWallet does its work at most once
   * after a successful open.
   */
  private boolean m_isWalletOpen = false;
  private Logger m_log = null;

  private static final String s_walletFile = "ewallet.p12";

  /**
   * Built eagerly when the class loads, so the wallet path and logging setup happen on first use
   * of the class.
   */
  public static final DiagcheckWallet INSTANCE = new DiagcheckWallet();

  /**
   * Logging is configured before the logger is fetched, so the logger uses the collector
   * properties when logging was not set up elsewhere.
   */
  private DiagcheckWallet() {
    m_walletLoc = FileSpec.catfile(new String[] { Collector.getCCRConfigHome(), UplinkPath.DIAGCHECK_WALLET_PATH });
    m_wallet = new OracleWallet();
    configLogging();
    m_log = Logger.getInstance(DiagcheckWallet.class);
  }

  private static void
    configLogging()
  {
    if (!Logger.isLoggingConfigured())
    {
      Logger.init(UplinkHomeConfig.getInstance().getProperties());
    }
  }

  /**
   * Creates and saves a new wallet with a fresh random password, then stores a checksum of it
   * under diagcheck.walletKey and persists collector.properties. Returns the plain password so the
   * caller can open the wallet without reading the property back. If creating or saving the wallet
   * fails, nothing is written to the properties; if the property write fails, the saved wallet
   * stays on disk.
   */
  private char[]
    createWallet()
      throws DiagcheckException
  {
    // Generate password used to encrypt wallet
    char[] pcOut = generateRandomKey();

    // Encrypt password before saving it onto disk
    byte[] pcOutMd5 = null;
    try
    {
      m_wallet.create(pcOut);
      m_wallet.saveAs(m_walletLoc);
      pcOutMd5 = Checksum.MD5((new String(pcOut)).getBytes(), null);
    }
    catch(Exception e)
    {
      throw new DiagcheckException("Failed to encrypt wallet password", e);
    }

    // Store encrypted password to collector.properties as a property
    String pcOutMd5String = Crypt.byteArrayToAsciiString(pcOutMd5);
    try
    {
      ConfigWriter walletKeyCfgWriter = UplinkHomeConfigWriter.getInstance();
      walletKeyCfgWriter.setProperty("diagcheck.walletKey", pcOutMd5String);
      walletKeyCfgWriter.persistProperties();
    }
    catch(FileReadException e)
    {
      throw new DiagcheckException("Failed to open collector.properties file", e);
    }
    catch(FileWriteException e)
    {
      throw new DiagcheckException(
        "Failed to write diagcheck wallet key to collector.properties file", e);
    }

    return pcOut;
  }

  private static char[]
    generateRandomKey()
  {
    String sRandomKey = null;
    SecureRandom secRand = new SecureRandom();
    // Adds the current time in milliseconds to a random long; overflow wraps, so the sum can be
    // negative. A 19-digit sum such as 1234567890123456789 is then padded to
    // "12345678901234567890".
    long ranLong = (new Date()).getTime() + secRand.nextLong();
    Long ranKey = new Long(ranLong);
    if(null != ranKey)
    {
      sRandomKey = ranKey.toString();
    }

    if(null != sRandomKey)
    {
      sRandomKey = getFixedLengthStr(sRandomKey, SEED_LENGTH);
    }
    return sRandomKey.toCharArray();
  }

  /**
   * Cuts str to desiredLength or pads it on the right with '0'; a string of equal length is
   * returned as is. For example ("123", 5) gives "12300" and ("1234567", 5) gives "12345". str
   * must not be null.
   */
  private static String
    getFixedLengthStr(String str, int desiredLength)
  {
    String outString = str;
    StringBuffer sb = new StringBuffer();

    if(str.length() > desiredLength)
    {
      outString = str.substring(0, desiredLength);
    }
    else if(str.length() < desiredLength)
    {
      sb.append(str);
      while(sb.length() < desiredLength)
      {
        sb.append("0");
      }
      outString = sb.toString();
    }
    return outString;
  }

  public static DiagcheckWallet
    getInstance()
  {
    return(INSTANCE);
  }

  /**
   * Looks up each name under its alias and maps the name to the secret's text. Names with no
   * stored secret are left out, and a read error on one name is logged and skipped. Returns an
   * empty map for null or empty container values, or when the wallet is missing or cannot be
   * opened. propertyNames must not be null.
   */
  public HashMap
    getProperties(String containerName, String containerOrigID, List propertyNames)
  {
    HashMap map = new HashMap();
    OracleSecretStore secretStore = null;
    if (containerName == null || containerOrigID == null ||
        containerName.length() == 0 || containerOrigID.length() == 0)
    {
      return(map);
    }

    // Passing true makes this fail rather than create a wallet when none exists.
    if (openWallet(true) != 0)
    {
      return(map);
    }

    try
    {
      secretStore = m_wallet.getSecretStore();
    }
    catch(Exception e)
    {
      m_log.warn(DiagcheckMsgID.WALLET_ERR_READ, new String[] { e.getMessage() });
      return(map);
    }

    // Read each property .....
    String propertyName = null;
    for(Iterator it = propertyNames.iterator(); it.hasNext(); )
    {
      propertyName = (String) it.next();

      // According to ocmb property schema container name is a type and container origId is a name
      StringBuffer sb = new StringBuffer(containerName);
      // Alias format shared by every read and write method: type "host", ID "db1" and name "pwd"
      // give "host##db1##pwd".
      sb.append("##").append(containerOrigID).append("##").append(propertyName);
      String key = sb.toString();

      try
      {
        if(secretStore.containsAlias(key))
        {
          char[] wltPropValue = secretStore.getSecret(key);
          map.put(propertyName, new String(wltPropValue));
        }
      }
      catch(Exception e)
      {
        m_log.warn(DiagcheckMsgID.WALLET_ERR_READ, new String[] { e.getMessage() });
      }
    }
    return(map);
  }

  /**
   * Unlike the other accessors, the container values are not checked. String.valueOf and append
   * turn nulls into "null", so the lookup simply misses. Returns null when the alias is absent or
   * on any error.
   */
  public String getProperty(String containerName, String containerOrigID, String propertyName)
  {
    String returnVal = null;
    OracleSecretStore secretStore;
    try
    {
      if (openWallet(true) != 0)
      {
        return(null);
      }

      StringBuffer sb = new StringBuffer(String.valueOf(containerName));
      sb.append("##").append(containerOrigID).append("##").append(propertyName);

      secretStore = m_wallet.getSecretStore();
      if(secretStore.containsAlias(sb.toString()))
      {
        char[] wltPropValue = secretStore.getSecret(sb.toString());
        returnVal = new String(wltPropValue);
      }
    }
    catch(Exception e)
    {
      m_log.warn(DiagcheckMsgID.WALLET_ERR_READ, new String[] { e.getMessage() });
    }
    return(returnVal);
  }

  /** This method checks if a named property exists in the wallet */
  public boolean isPropertyExist(String containerName, String containerOrigID, String propertyName)
  {
    if (containerName == null || containerOrigID == null ||
        containerName.length() == 0 || containerOrigID.length() == 0)
    {
      if (m_log.isDebugEnabled())
      {
        m_log.debug("isPropertyExist: null or empty targetType/targetName");
      }
      return(false);
    }

    try
    {
      if (openWallet(true) != 0)
      {
        return(false);
      }
      StringBuffer sb = new StringBuffer(containerName);
      sb.append("##").append(containerOrigID).append("##").append(propertyName);

      OracleSecretStore secretStore = m_wallet.getSecretStore();
      return(secretStore.containsAlias(sb.toString()));
    }
    catch(Exception e)
    {
      m_log.warn(DiagcheckMsgID.WALLET_ERR_READ, new String[] { e.getMessage() });
      return(false);
    }
  }

  /**
   * Opens the wallet once and returns 0, or logs the cause and returns -1. With readOnlyOK false,
   * a missing wallet is created and opened with the password createWallet returns; otherwise the
   * password is derived from the diagcheck.walletKey property. Once the wallet is open, calls
   * return 0 at once.
   */
  private int
    openWallet(boolean readOnlyOK)
  {
    char[] pcKey = null;

    if(!m_isWalletOpen)
    {
      if(!walletExists())
      {
        if (!readOnlyOK)
        {
          try
          {
            pcKey = createWallet();
          }
          catch(DiagcheckException e)
          {
            m_log.warn(DiagcheckMsgID.WALLET_ERR_CREATE, new String[] { e.getMessage() });
            return(-1);
          }
        }
        else
        {
          if (m_log.isDebugEnabled())
          {
            m_log.debug("Wallet does not exist");
          }
          return(-1);
        }
      }

      // pcKey is still null only when the wallet already existed, so the password must come from
      // collector.properties.
      if(null == pcKey)
      {
        ConfigWriter walletKeyCfgWriter = null;
        try
        {
          walletKeyCfgWriter = UplinkHomeConfigWriter.getInstance();
        }
        catch(FileReadException fio)
        {
          m_log.warn(DiagcheckMsgID.WALLET_ERR_KEY_READ, new String[] { fio.getMessage() });
          return(-1);
        }

        String walletKey = walletKeyCfgWriter.propertyValue("diagcheck.walletKey");
        if(null == walletKey)
        {
          m_log.warn(DiagcheckMsgID.WALLET_ERR_KEY_MISSING);
          return(-1);
        }

        // Get the decrypted password needed to open the wallet
        try
        {
          pcKey = new String(Checksum.SHA(Crypt.asciiStringToByteArray(walletKey), null)).toCharArray();
        }
        catch(Exception e)
        {
          m_log.warn(DiagcheckMsgID.WALLET_ERR_KEY_READ, new String[] { e.getMessage() });
          return(-1);
        }
      }
      try
      {
        // Uses the same directory that createWallet saved to; walletExists looks for ewallet.p12
        // inside it.
        m_wallet.open(m_walletLoc, pcKey);
      }
      catch(IOException e)
      {
        m_log.warn(DiagcheckMsgID.WALLET_ERR_OPEN, new String[] { e.getMessage() });
        return(-1);
      }
      // pcKey is never null at this point, because every branch above either sets it or returns.
      // It is zeroed right after the open.
      m_isWalletOpen = true;

      // Discard sensitive material
      Arrays.fill(pcKey, '\0');
    }
    return(0);
  }

  /**
   * Writes each entry under the container's aliases, replacing existing values, then saves the
   * wallet once. Values must be char[], and each is zeroed after it is stored, so the caller's
   * arrays are cleared. A failure on one entry is logged and the loop goes on, and the method
   * still returns 0 if the final save succeeds. It returns -1 for invalid input, a failed open or
   * a failed save. Passing false lets a missing wallet be created.
   */
  public int setProperties(String containerName, String containerOrigID, HashMap properties)
  {
    int returnValue = -1;
    OracleSecretStore secretStore = null;

    if (containerName == null || containerOrigID == null ||
        containerName.length() == 0 || containerOrigID.length() == 0 ||
        properties == null || properties.isEmpty())
    {
      if (m_log.isDebugEnabled())
      {
        m_log.debug("setProperties: null or empty targetType/targetName or empty porperty list");
      }
      return(returnValue);
    }

    if (openWallet(false) != 0)
    {
      return(returnValue);
    }

    try
    {
      secretStore = m_wallet.getSecretStore();
    }
    catch(Exception e)
    {
      m_log.warn(DiagcheckMsgID.WALLET_ERR_READ, new String[] { e.getMessage() });
      return(returnValue);
    }

    // Write each property .....
    String propertyName = null;
    char[] propertyValue = null;
    for(Iterator it = properties.keySet().iterator(); it.hasNext(); )
    {
      propertyName = (String) it.next();
      propertyValue = (char[])properties.get(propertyName);

      // According to ocmb property schema container name is a type and container origId is a name
      StringBuffer sb = new StringBuffer(containerName);
      sb.append("##").append(containerOrigID).append("##").append(propertyName);
      String key = sb.toString();

      try
      {
        if(secretStore.containsAlias(key) && m_log.isDebugEnabled())
        {
          m_log.debug("Property value for " + key + " already exists. Overwrite the old value");
        }
        secretStore.setSecret(key, propertyValue);
      }
      catch(Exception e)
      {
        m_log.warn(DiagcheckMsgID.WALLET_ERR_WRITE, new String[] { e.getMessage() });
      }

      // Discard sensitive material
      Arrays.fill(propertyValue, '\0');
    }

    try
    {
      // The store is put back before the single save, so all changes made in the loop reach disk
      // together.
      m_wallet.setSecretStore(secretStore);
      m_wallet.save();
      returnValue = 0;
    }
    catch(Exception e)
    {
      m_log.warn(DiagcheckMsgID.WALLET_ERR_WRITE, new String[] { e.getMessage() });
    }
    return returnValue;
  }

  /**
   * Stores one secret and saves the wallet, returning 0 on success and -1 otherwise. propertyValue
   * is zeroed after setSecret even if the save then fails; an exception before that point leaves
   * it unchanged.
   */
  public int setProperty(String containerName, String containerOrigID, String propertyName, char[] propertyValue)
  {
    int returnValue = -1;

    if (containerName == null || containerOrigID == null ||
        containerName.length() == 0 || containerOrigID.length() == 0)
    {
      if (m_log.isDebugEnabled())
      {
        m_log.debug("setProperty: null or empty targetType/targetName");
      }
      return(returnValue);
    }

    try
    {
      if (openWallet(false) != 0)
      {
        return(returnValue);
      }
      OracleSecretStore secretStore = m_wallet.getSecretStore();
      // According to ocmb property schema container name is a type and container origId is a name
      StringBuffer sb = new StringBuffer(containerName);
      sb.append("##").append(containerOrigID).append("##").append(propertyName);
      String key = sb.toString();
      if(secretStore.containsAlias(key) && m_log.isDebugEnabled())
      {
        m_log.debug("Property value for " + key + " already exists.Overwrite the old value");
      }
      secretStore.setSecret(key, propertyValue);

      // Discard sensitive material
      Arrays.fill(propertyValue, '\0');

      m_wallet.setSecretStore(secretStore);
      m_wallet.save();
      returnValue = 0;
    }
    catch(Exception e)
    {
      m_log.warn(DiagcheckMsgID.WALLET_ERR_WRITE, new String[] { e.getMessage() });
    }
    return returnValue;
  }
  /**
   * Checks for the wallet file itself, not only its directory.
   */
  private boolean
    walletExists()
  {
    String walletLocation = FileSpec.catfile(new String[] { m_walletLoc, s_walletFile });
    File wltFile = new File(walletLocation);
    return(wltFile.exists());
  }
}
