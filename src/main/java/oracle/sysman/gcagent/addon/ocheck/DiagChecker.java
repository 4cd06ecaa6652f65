package oracle.sysman.gcagent.addon.ocheck;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.collectionMgr.CollectionResultList;
import oracle.sysman.ccr.collector.fetchlets.FetchletException;
import oracle.sysman.ccr.collector.fetchlets.FetchletMsgID;
import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.TargetManager;
import oracle.sysman.ccr.collector.util.AgentConfig;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;
import oracle.sysman.gcagent.addon.fetchlet.FetchletDiagException;
import oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.DiagnosticCheck;
import oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.PlatformChoice;
import oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.Property;
import oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.VerRange;
import oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup.DiagGroup;
import oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup.DiagMetadata;
import oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup.TargetVersionRule;
import oracle.sysman.gcagent.addon.ocheck.ocm.OCMConfigReader;
import oracle.sysman.gcagent.addon.ocheck.ocm.OCMExecuteFetchlet;
import oracle.sysman.gcagent.addon.ocheck.ocm.OCMResultOperations;

/**
 * Runs the diagnostic checks of a target: the checks of its type
 * (DiagParser) that are not excluded (DiagExclusions) and whose version
 * range and platform apply, each through the fetchlet its query names. The
 * data rows and, for a check that fails, an error row go to the result;
 * missing properties and failed logins are written to the error file that
 * status_diagchecks reads ($CCR_CONFIG_HOME/state/previous/diagchecks.err,
 * one line "type name code" each, code 0 missing properties, 2 authentication).
 * A collection first moves the error file of the last one to
 * diagchecks.err.bak, which is read while the collection runs and removed
 * when it ends.
 */
public class DiagChecker
{
  private static Logger        s_log            = Logger.getInstance(DiagChecker.class);
  private static MessageBundle s_dbundle        = MessageBundle.getInstance(DiagCheckerMsgID.FACILITY);

  private static final String  DIAGCHECK_ERR_FILE        = "diagchecks.err";
  private static final String  DIAGCHECK_ERR_FILE_BACKUP = "diagchecks.err.bak";
  private static final String  SCOPE_INSTANCE   = "INSTANCE";
  private static final String  ENV_PREFIX       = "ENV";
  private static final int     ERR_CHECK_FAILED = 1;
  private static final String  NEWLINE          = System.getProperty("line.separator");
  private static final Pattern s_varExpression  = Pattern.compile("%([^%]+)%");

  private volatile boolean     m_stopped        = false;
  private String               m_metadataVersion = null;
  private StringBuffer         m_timingData     = new StringBuffer();
  private volatile String      m_currentCheck   = null;
  private volatile long        m_currentStart   = 0;

  public DiagChecker()
  {}

  /**
   * Runs the checks of the target named by the NAME property.
   *
   * @param diagDir       the folder of the checks, one subfolder per type
   * @param diagCfgDir    the folder of the exclusion files
   * @param targetType    the target type
   * @param props         the target's properties and credentials
   * @param execFetchlet  runs the fetchlet of a check
   * @param resultOp      adds the rows of a check to the result
   * @return the rows of all checks
   */
  public MetricResult evalChecks(String diagDir, String diagCfgDir, String targetType, Properties props,
      OCMExecuteFetchlet execFetchlet, OCMResultOperations resultOp) throws DiagCheckerException, DiagParserException
  {
    String targetName = props.getProperty("NAME");
    MetricResult result = new MetricResult();

    DiagExclusions exclusions = DiagParser.parseDiagExclusions(diagCfgDir, targetType);
    DiagMetadata diagMetadata = DiagParser.parseDiagMetadata(diagDir, diagCfgDir, targetType);
    if (diagMetadata == null || exclusions.isExcludeAll())
      return result;
    m_metadataVersion = diagMetadata.getVERSION();
    String version = getTargetVersion(diagMetadata.getTargetVersionRule(), targetType, targetName, props);

    Set checkNames = new HashSet();
    Set errorCodes = new HashSet();
    for (Iterator groups = DiagParser.getDiagGroups().iterator(); groups.hasNext() && !m_stopped;)
    {
      DiagGroup group = (DiagGroup) groups.next();
      if (exclusions.isGroupExcluded(group.getNAME()))
        continue;
      for (Iterator checks = DiagParser.getDiagChecks(group).iterator(); checks.hasNext() && !m_stopped;)
      {
        DiagnosticCheck check = (DiagnosticCheck) checks.next();
        String name = check.getNAME();
        if (exclusions.isCheckExcluded(name))
          continue;
        if (!checkNames.add(name))
        {
          s_log.warn(DiagCheckerMsgID.DUPLICATE_CHECK, new String[] { name, targetType });
          continue;
        }
        if (!isVersionApplicable(check, version) || !isPlatformApplicable(check))
          continue;

        m_currentStart = System.currentTimeMillis();
        m_currentCheck = name;
        try
        {
          MetricResult rawResult = execFetchlet.executeFetchlet(check.getQueryDescriptor().getFETCHLETID(),
                                                                getCheckProperties(check, props));
          if (rawResult != null)
            resultOp.addDataRows(result, rawResult, name);
        }
        catch (FetchletException e)
        {
          int code = ERR_CHECK_FAILED;
          if (e instanceof FetchletDiagException)
          {
            code = ((FetchletDiagException) e).getCode();
            errorCodes.add(Integer.valueOf(code));
          }
          String msg = s_dbundle.getMessage(DiagCheckerMsgID.DCHECK_EXCEPTION, false,
                                            new String[] { name, targetName, e.getMessage() });
          s_log.warn(DiagCheckerMsgID.DCHECK_EXCEPTION, new String[] { name, targetName, e.getMessage() });
          resultOp.addExceptionRow(result, name, code, targetName, msg);
        }
        m_timingData.append(name).append(": ").append(System.currentTimeMillis() - m_currentStart).append(" ms").append(NEWLINE);
        m_currentCheck = null;
      }
    }
    writeErrors(targetType, targetName, errorCodes);
    return result;
  }

  /** Stops the checks: no further check is started. */
  public void stopChecks()
  {
    m_stopped = true;
  }

  /** Returns the time each check took, and how long the running one runs. */
  public String getTimingDataStr()
  {
    StringBuffer lines = new StringBuffer(m_timingData.toString());
    String current = m_currentCheck;
    if (current != null)
      lines.append(current).append(": running for ").append(System.currentTimeMillis() - m_currentStart).append(" ms");
    return lines.toString();
  }

  /** Returns the VERSION of the checks' metadata. */
  public String getMetadataVersion()
  {
    return m_metadataVersion;
  }

  /**
   * Returns the version of the target, read as the TargetVersionRule says:
   * VERSION_PROP names the property that holds it; CONFIG_PATH, when given,
   * names the collection and metric ("collection/metric") whose column it is
   * in the target's last collected configuration, else it is a property of
   * the target.
   */
  private String getTargetVersion(TargetVersionRule rule, String targetType, String targetName, Properties props)
      throws DiagCheckerException
  {
    if (rule == null || rule.getVERSIONPROP() == null)
      return null;
    String cfgPath = rule.getCONFIGPATH();
    if (cfgPath == null)
      return props.getProperty(rule.getVERSIONPROP());

    String[] path = cfgPath.split("/");
    Target target = TargetManager.getInstance().getTargetByNameType(targetName, targetType);
    if (path.length != 2 || target == null)
      throw new DiagCheckerException(s_dbundle.getMessage(DiagCheckerMsgID.INVALID_VERSION_CFGPATH, false,
                                                          new String[] { cfgPath, targetType }));
    String serFile = FileSpec.catfile(new String[] { AgentConfig.getRootStateDir(), UplinkPath.STATE_UPLOAD_PATH,
                                                     CollectionResultList.getSerializedObjectFilename(target, path[0]) });
    return OCMConfigReader.getTargetVersion(serFile, target, serFile, path[1], rule.getVERSIONPROP());
  }

  private boolean isVersionApplicable(DiagnosticCheck check, String version)
  {
    if (check.getVersionCheck() == null)
      return true;
    if (version == null)
      return false;
    for (Iterator iter = check.getVersionCheck().getVerRange().iterator(); iter.hasNext();)
    {
      VerRange range = (VerRange) iter.next();
      if (DiagVersionChecker.isInRangeCheck(range.getSTARTVER(), range.getENDVER(), version))
        return true;
    }
    return false;
  }

  private boolean isPlatformApplicable(DiagnosticCheck check)
  {
    if (check.getPlatformCheck() == null)
      return true;
    Target[] hosts = TargetManager.getInstance().getTargetInstances("host");
    if (hosts == null || hosts.length == 0)
      return false;
    String platformId = String.valueOf(OCMConfigReader.getPlatformId(FileSpec.catfile(new String[] {
        AgentConfig.getRootStateDir(), UplinkPath.STATE_UPLOAD_PATH, hosts[0].getGUID() })));
    for (Iterator iter = check.getPlatformCheck().getPlatformChoice().iterator(); iter.hasNext();)
    {
      if (platformId.equals(((PlatformChoice) iter.next()).getPLATFORM().trim()))
        return true;
    }
    return false;
  }

  /**
   * Returns the properties of the check's fetchlet: the collector's
   * environment (ENV*), the values of its properties, for an INSTANCE
   * property the target's property (or credential) it names, with %name%
   * replaced by the target's property.
   */
  private Properties getCheckProperties(DiagnosticCheck check, Properties props) throws FetchletDiagException
  {
    Properties checkProps = new Properties();
    for (Enumeration e = props.propertyNames(); e.hasMoreElements();)
    {
      String name = (String) e.nextElement();
      if (name.startsWith(ENV_PREFIX))
        checkProps.put(name, props.getProperty(name));
    }

    List missing = new ArrayList();
    for (Iterator iter = check.getQueryDescriptor().getProperty().iterator(); iter.hasNext();)
    {
      Property prop = (Property) iter.next();
      String value = prop.getValue();
      if (SCOPE_INSTANCE.equalsIgnoreCase(prop.getSCOPE()))
        value = props.getProperty(value);
      if (value == null)
      {
        if (!prop.isOPTIONAL())
          missing.add(prop.getValue());
        continue;
      }
      Matcher m = s_varExpression.matcher(value);
      StringBuffer replaced = new StringBuffer();
      while (m.find())
      {
        String var = props.getProperty(m.group(1));
        m.appendReplacement(replaced, Matcher.quoteReplacement(var != null ? var : m.group()));
      }
      m.appendTail(replaced);
      checkProps.put(prop.getNAME(), replaced.toString());
    }
    if (!missing.isEmpty())
      throw new FetchletDiagException(MessageBundle.format(FetchletMsgID.MISSING_PROPERTIES, null) + " " + missing, 0);
    return checkProps;
  }

  /**
   * Writes a line for each missing-properties or authentication error of the
   * target to the error file.
   */
  private static synchronized void writeErrors(String targetType, String targetName, Set errorCodes)
  {
    String dir = FileSpec.catfile(new String[] { Collector.getCCRConfigHome(), UplinkPath.STATE_PREVIOUS_PATH });
    File errFile = new File(dir, DIAGCHECK_ERR_FILE);
    File backupFile = new File(dir, DIAGCHECK_ERR_FILE_BACKUP);
    FileWriter writer = null;
    try
    {
      new File(dir).mkdirs();
      // the first checks of a collection keep the errors of the last one aside
      if (!backupFile.exists() && !(errFile.exists() ? errFile.renameTo(backupFile) : backupFile.createNewFile()))
        throw new IOException("cannot create " + backupFile);
      writer = new FileWriter(errFile, true);
      for (Iterator iter = errorCodes.iterator(); iter.hasNext();)
        writer.write(targetType + " " + targetName + " " + iter.next() + NEWLINE);
    }
    catch (IOException e)
    {
      s_log.warn(DiagCheckerMsgID.DIAGERR_WRITE_FAILURE, new String[] { errFile.getPath(), e.getMessage() });
    }
    finally
    {
      try
      {
        if (writer != null)
          writer.close();
      }
      catch (IOException e)
      {
      }
    }
  }
}
