/*
 * Works out which target properties the diagnostic checks need and where they are found. It draws
 * on three sources: the targets loaded by TargetManager, the diagcheck wallet, and per-type check
 * metadata parsed through DiagParser. findMissingProperties and getPropertiesForTarget call
 * DiagParser.getDiagGroups right after a non-null parseDiagMetadata for the type. From every check
 * in those groups they take the INSTANCE-scope property names. The three find...Errors methods
 * read a whitespace-separated error file from the previous-state directory, preferring its backup
 * copy, and key their results by "type##name".
 */
package oracle.sysman.ccr.collector.diagcheck;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.cmd.CommandException;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.TargetManager;
import oracle.sysman.ccr.collector.util.UplinkHomeConfig;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;
import oracle.sysman.gcagent.addon.ocheck.DiagParser;
import oracle.sysman.gcagent.addon.ocheck.DiagParserException;
import oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.DiagnosticCheck;
import oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.Property;
import oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup.DiagGroup;
import oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup.DiagMetadata;

public class ConfigDiagcheckProps
{
  /**
   * Metadata directory under the Oracle home; parseDiagMetadata passes it, together with the
   * excludes directory, to DiagParser on every parse.
   */
  private static String s_diagcheckDir;
  private static String s_diagcheckExclDir;
  private static Logger s_log = null;
  private static MessageBundle s_bundle = null;
  private static final String DIAGCHECK_ERR_FILE = "diagchecks.err";
  private static final String DIAGCHECK_ERR_FILE_BACKUP = "diagchecks.err.bak";
  /**
   * Third-column code in the error file that marks a missing-property error; it is compared as
   * text, so the column must read "0".
   */
  private static final String ERR_MISSING_PROPS =
    Integer.toString(0);
  /**
   * Third-column code for an authentication error ("2"); the file codes differ from the bit flags
   * below, since file code 0 maps to flag 1 and file code 2 maps to flag 2.
   */
  private static final String ERR_AUTHENTICATION =
    Integer.toString(2);

  /**
   * Bit flags OR-ed together by findAuthAndMissingPropsErrors, so a target with both kinds of
   * error lines ends with the value 3.
   */
  public static final int DIAGCHECK_MISSING_PROPS_ERROR = 1;
  public static final int DIAGCHECK_AUTH_ERROR          = 2;

  static
  {
    s_diagcheckDir =
      FileSpec.catfile(new String[]
                       {Collector.getOracleHome(), UplinkPath.DIAGCHECKS_PATH});

    // Excludes directory under the Oracle home config path, handed to DiagParser alongside
    // s_diagcheckDir.
    s_diagcheckExclDir =
      FileSpec.catfile(new String[]
                       { Collector.getOracleHome(),
                        UplinkPath.CONFIG_PATH,
        "diagcheck_excludes"});

    // Logging is initialised from the home config only when nothing has configured it yet, and
    // this runs before the logger below is obtained.
    if (!Logger.isLoggingConfigured())
      configLogging();
 

    s_log    = Logger.getInstance(ConfigDiagcheckProps.class);
    s_bundle = MessageBundle.getInstance(DiagcheckMsgID.FACILITY);
  }

  /**
   * Check if the property of the target exists. The property may come from
   * the target property list in targets.xml file or from the local wallet file.
   *
   * @param  targetType The target type
   * @param  targetName The target name
   * @param  propName   The property name
   *
   * @return true if the property exists in targets.xml or in the wallet file;
   * false otherwise.
   * @exception DiagcheckException
   */
  public static boolean checkProperty(String  targetType,
                                      String  targetName,
                                      String  propName)
    throws DiagcheckException, CommandException
  {
    boolean isExist       = false;
    // The wallet is fetched on every call, though it is consulted only when the target list lacks
    // the property.
    DiagcheckWallet d_wallet = DiagcheckWallet.getInstance();

    //check target property list.
    TargetManager tm = TargetManager.getInstance();
    // Targets are processed on each call before the lookup by name and type.
    tm.processTargets();

    Target d_target = tm.getTargetByNameType(targetName,
                                             targetType);

    // A missing target and a target without the property both fall through to the wallet; when
    // both sources hold the property, the target list answers first and the wallet is not read.
    if ((d_target != null) &&
        (d_target.getTargetProperty(propName) != null))
    {
      isExist = true;

      s_log.debug(
        "Found property [" + targetType + ", " +
        targetName + ", " + propName + " in targets.xml");
      return isExist;
    }

    //then check wallet file
    isExist = d_wallet.isPropertyExist(targetType, targetName, propName);

    s_log.debug("Property [" + targetType + ", " +
                targetName + ", " + propName +
                "] exists in diagcheck wallet file:" +
                isExist);

    return isExist;
  }  
  
  /**
   * Feeds the UplinkHomeConfig properties to Logger.init; it is called only from the static
   * initializer when logging is not yet configured.
   */
  private static void configLogging()
  {

    Logger.init((UplinkHomeConfig.getInstance()).getProperties());
  }

  /**
   * Returns "type##name" mapped to an Integer mask of DIAGCHECK_AUTH_ERROR and
   * DIAGCHECK_MISSING_PROPS_ERROR. For example, the lines "db orcl 0" and "db orcl 2" give
   * "db##orcl" -> 3. Lines with any other code add nothing for a new key.
   */
  public static HashMap findAuthAndMissingPropsErrors()
    throws DiagcheckException
  {
    HashMap  d_authAndMissingPropsErrorMap = new HashMap();

    String liner;
    String stateFile = FileSpec.catfile(new String[]
                           { Collector.getCCRConfigHome(),
                            UplinkPath.STATE_PREVIOUS_PATH,
                            DIAGCHECK_ERR_FILE});

    String backupFile = FileSpec.catfile(new String[]
                           { Collector.getCCRConfigHome(),
                            UplinkPath.STATE_PREVIOUS_PATH,
                            DIAGCHECK_ERR_FILE_BACKUP});
    String finalFile = null;
    BufferedReader reader = null;

    File backupDF = new File(backupFile);

    // The backup file wins whenever it exists; when neither file exists, an empty map is returned
    // and nothing is read.
    if (backupDF.exists())
       finalFile = backupFile;
    else 
    {
      File df = new File(stateFile);

      if (df.exists())
         finalFile = stateFile;
      else return d_authAndMissingPropsErrorMap;
    }

    try
    {
      int    d_errCode      = 0;

      reader = new BufferedReader(new FileReader(finalFile));

      String[]      d_strArray;
      StringTokenizer toks      = null;

      // Reading stops at the first empty line as well as at end of file, so any lines after a
      // blank one are ignored.
      while((liner = reader.readLine()) != null && 
             liner.length() != 0)
      {
        d_strArray = new String[3];
        toks = new StringTokenizer(liner);
        int count =0;
        while (toks.hasMoreTokens())
        {
          // Only the first three tokens are kept, so "host h1 2 extra" yields type "host", name
          // "h1" and code "2".
          if (count < 3)
          {
            d_strArray[count] = toks.nextToken();
            count++;
          }
          else
            break;
        }

        // Lines with fewer than three tokens are logged and skipped rather than failing the whole
        // read.
        if (count < 3)
        {
          s_log.debug( "Invalid line read: " + liner);
        }
        else
        {
          d_errCode = 0;

          // The existing mask is read back so that a second line for the same target adds its flag
          // instead of replacing the first one.
          if (d_authAndMissingPropsErrorMap.containsKey(d_strArray[0]+"##"+d_strArray[1]))
          {
              d_errCode = ((Integer)d_authAndMissingPropsErrorMap.get(d_strArray[0]+"##"+d_strArray[1])).intValue();
          }

          if (d_strArray[2].equalsIgnoreCase(ERR_AUTHENTICATION))
          {
            d_authAndMissingPropsErrorMap.put(d_strArray[0]+"##"+d_strArray[1], new Integer(d_errCode | DIAGCHECK_AUTH_ERROR));
          }
          else if (d_strArray[2].equalsIgnoreCase(ERR_MISSING_PROPS))
          {
            d_authAndMissingPropsErrorMap.put(d_strArray[0]+"##"+d_strArray[1], new Integer(d_errCode | DIAGCHECK_MISSING_PROPS_ERROR));
          }

        }
      }

      reader.close();
    }
    catch (FileNotFoundException e)
    {
      // A file that disappears between the exists check and the open is only logged here, and the
      // map built so far is returned; the other two readers raise DiagcheckException instead.
      s_log.debug( "File not found: " + finalFile, e);
    }
    catch (IOException e)
    {
      throw new DiagcheckException("IOException while examing diagcheck error file: " +
                                   finalFile,
                                   e);
    }

    return d_authAndMissingPropsErrorMap;
  }

  /**
   * Returns "type##name" mapped to the code string "2" for each target with an authentication
   * line. It uses the same file choice, blank-line stop and three-token rule as
   * findAuthAndMissingPropsErrors. Repeated lines for a target simply put the same value again.
   */
  public static HashMap findAuthErrors()
    throws DiagcheckException
  {
    HashMap  d_authErrorMap = new HashMap();

    String liner;
    String stateFile = FileSpec.catfile(new String[]
                           { Collector.getCCRConfigHome(),
                            UplinkPath.STATE_PREVIOUS_PATH,
                            DIAGCHECK_ERR_FILE});

    String backupFile = FileSpec.catfile(new String[]
                           { Collector.getCCRConfigHome(),
                            UplinkPath.STATE_PREVIOUS_PATH,
                            DIAGCHECK_ERR_FILE_BACKUP});
    String finalFile = null;
    BufferedReader reader = null;

    File backupDF = new File(backupFile);

    if (backupDF.exists())
       finalFile = backupFile;
    else
    {
      File df = new File(stateFile);

      if (df.exists())
         finalFile = stateFile;
      else return d_authErrorMap;
    }

    try
    {
      reader = new BufferedReader(new FileReader(finalFile));

      String[]      d_strArray;
      StringTokenizer toks      = null;

      while((liner = reader.readLine()) != null &&
             liner.length() != 0)
      {
        d_strArray = new String[3];
        toks = new StringTokenizer(liner);
        int count = 0;
        while (toks.hasMoreTokens())
        {
          if (count < 3)
          {
            d_strArray[count] = toks.nextToken();
            count++;
          }
          else
            break;
        }

        if (count < 3)
        {
          s_log.debug( "Invalid line read: " + liner);
        }
        else
        {
          if (d_strArray[2].equalsIgnoreCase(ERR_AUTHENTICATION))
          {
            d_authErrorMap.put(d_strArray[0]+"##"+d_strArray[1], d_strArray[2]);
          }
        }
      }

      reader.close();
    }
    catch (FileNotFoundException e)
    {
      // Unlike findAuthAndMissingPropsErrors, a file that cannot be opened after the exists check
      // is reported to the caller.
      throw new DiagcheckException("File not found: " + finalFile,
                                   e);
    }
    catch (IOException e)
    {
      throw new DiagcheckException("IOException while examing diagcheck error file: " +
                                   finalFile,
                                   e);
    }

    return d_authErrorMap;
  }

  /**
   * Find missing properties for a target type or a particular target which
   * will be used to run diagcheck.
   *
   * @param   targetType
   * @param   targetName
   * @return  the map key is target type and value is a map with key=target
   *          name; value=list of missing properties names
   * @throws  DiagcheckException
   * @throws  CommandException
   */
  public static HashMap findMissingProperties(String targetType,
                                              String targetName)
    throws DiagcheckException, CommandException
  {
    // Result is type -> (target name -> list of missing property names); types and targets with
    // nothing missing get no entry, so an empty map means nothing is missing.
    HashMap d_missingPropertiesMap = new HashMap();

    // A name without a type is rejected. A type alone covers every instance of that type, and
    // neither argument covers every known type.
    if ((targetName != null) && (targetType ==null))
       throw new DiagcheckException(
              "Invalid arguments. targetType: " + targetType +
              "targetName: " + targetName);

    DiagcheckWallet d_wallet = DiagcheckWallet.getInstance();
    TargetManager tm = TargetManager.getInstance();
    tm.processTargets();

    String[] d_targetType;
    Target[] d_targets = null;


    // When targetName is given, targetType is non-null by the check above, so the loop runs for
    // that single type.
    if(targetType == null)
      d_targetType = tm.getTargetTypes();
    else d_targetType = new String[]{targetType};
 
    for (int i=0; i < d_targetType.length; i++)
    {
      String curType = d_targetType[i];
      d_targets = null;

      if (targetName == null)
      {
         d_targets = tm.getTargetInstances(curType);
         if ((d_targets == null) || (d_targets.length == 0))
                continue;
      }
      else
      {
        // The named target must exist under the type; otherwise TARGET_NOT_EXIST is raised with
        // "[type, name]" as its argument.
        Target currentTarget = tm.getTargetByNameType(targetName,
                                      curType);
        if (currentTarget == null)
        {
          String eMsg = s_bundle.getMessage(DiagcheckMsgID.TARGET_NOT_EXIST,
                                       false,
                                       new String[]{"[" + curType +
                                       ", " + targetName + "]"});
          throw new DiagcheckException(eMsg);
        }
        d_targets = new Target[1];
        d_targets[0] = currentTarget;
      }

      List d_propList = new ArrayList();
      HashMap d_missingNamePropsMap = new HashMap();

      // A type whose metadata cannot be parsed is skipped and gets no entry, even if its targets
      // lack properties.
      DiagMetadata d_diagMeta = parseDiagMetadata(curType);

      if( d_diagMeta == null)
                continue;

      //get all required properties for the current target type
      List                     d_diagGroups = DiagParser.getDiagGroups();
      DiagGroup                d_diagGroup = null;
      DiagnosticCheck          d_diagCheck = null;
      Iterator                 d_diagCheckIter = null;

      for (Iterator g_iter   = d_diagGroups.iterator();
                    g_iter.hasNext();)
      {
                d_diagGroup = (DiagGroup)g_iter.next();
                d_diagCheckIter = DiagParser.getDiagChecks(d_diagGroup).iterator();

        while (d_diagCheckIter.hasNext())
        {
          d_diagCheck = (DiagnosticCheck)d_diagCheckIter.next();
          List propertyList = d_diagCheck.getQueryDescriptor().getProperty();
          for (Iterator piter = propertyList.iterator(); piter.hasNext();)
          {
            Property p = (Property) piter.next();
            // Only INSTANCE-scope values are kept, each once; two checks that both use "port" add
            // it a single time.
            if( p.getSCOPE().equalsIgnoreCase("INSTANCE")  &&
                (!d_propList.contains(p.getValue())))
            {
               d_propList.add(p.getValue());
            }
          }
        }
      }

      for (int tc=0; tc < d_targets.length; tc++)
      {
        Target t = d_targets[tc];
        String tName = t.getTargetName();
        List missingProperties = new ArrayList();

        //get all missing properties
        for (int pc=0; pc < d_propList.size(); pc++)
        {
                        // A disabled target breaks out before any property is tested, so its list
                        // stays empty and it is left out of the result.
                        if (t.isDisabled())
                                break;

          String propName = (String)d_propList.get(pc);

          // A property counts as present if the target list or the wallet entry for (type, name,
          // property) has it; only when both lack it is it reported missing.
          if  (t.getTargetProperty(propName) == null)
          {
             if (!d_wallet.isPropertyExist(curType, tName, propName))
             {
               missingProperties.add(propName);
             }

          }
        }

        if (!missingProperties.isEmpty())
            d_missingNamePropsMap.put(tName, missingProperties);
      }

      if (d_missingNamePropsMap.size() != 0)
          d_missingPropertiesMap.put(curType, d_missingNamePropsMap);
    }

    return d_missingPropertiesMap;
  }

  /**
   * Same file choice and line rules as findAuthErrors, but collects lines whose code is "0" and
   * stores that string as the value.
   */
  public static HashMap findMissingPropsErrors()
    throws DiagcheckException
  {
    HashMap  d_missingPropsErrorMap = new HashMap();

    String liner;
    String stateFile = FileSpec.catfile(new String[]
                           { Collector.getCCRConfigHome(),
                            UplinkPath.STATE_PREVIOUS_PATH,
                            DIAGCHECK_ERR_FILE});

    String backupFile = FileSpec.catfile(new String[]
                           { Collector.getCCRConfigHome(),
                            UplinkPath.STATE_PREVIOUS_PATH,
                            DIAGCHECK_ERR_FILE_BACKUP});
    String finalFile = null;
    BufferedReader reader = null;

    File backupDF = new File(backupFile);

    if (backupDF.exists())
       finalFile = backupFile;
    else
    {
      File df = new File(stateFile);

      if (df.exists())
         finalFile = stateFile;
      else return d_missingPropsErrorMap;
    }

    try
    {
      reader = new BufferedReader(new FileReader(finalFile));

      String[]      d_strArray;
      StringTokenizer toks      = null;

      while((liner = reader.readLine()) != null &&
             liner.length() != 0)
      {
        d_strArray = new String[3];
        toks = new StringTokenizer(liner);
        int count =0;
        while (toks.hasMoreTokens())
        {
          if (count < 3)
          {
            d_strArray[count] = toks.nextToken();
            count++;
          }
          else
            break;
        }

        if (count < 3)
        {
          s_log.debug( "Invalid line read: " + liner);
        }
        else
        {
          if (d_strArray[2].equalsIgnoreCase(ERR_MISSING_PROPS))
          {
            d_missingPropsErrorMap.put(d_strArray[0]+"##"+d_strArray[1], d_strArray[2]);
          }
        }
      }

      reader.close();
    }
    catch (FileNotFoundException e)
    {
      // Reported the same way as in findAuthErrors when the chosen file cannot be opened after the
      // exists check.
      throw new DiagcheckException("File not found: " + finalFile,
                                   e);
    }
    catch (IOException e)
    {
      throw new DiagcheckException("IOException while examing diagcheck error file: " +
                                   finalFile,
                                   e);
    }

    return d_missingPropsErrorMap;
  }

  /**
   * Get all properties with the same target type and target name.
   * @param  targetType
   * @param  targetName
   * @return map with key = property name and value=property value. This map
   *         includes all properties required for diagcheck from the property
   *         list of the target.
   * @throws DiagcheckException
   */
  public static HashMap getPropertiesForTarget(String targetType,
                                               String targetName)
    throws DiagcheckException
  {
    // Returns an empty map for a null or empty type or name, and also when the type's metadata
    // cannot be parsed.
    HashMap d_propMap = new HashMap();

    if ((targetType == null) || (targetName == null) ||
        (targetType.length() == 0) || (targetName.length() == 0))
      return d_propMap;

    DiagcheckWallet d_wallet = DiagcheckWallet.getInstance();

    List d_propList = new ArrayList();
    DiagMetadata d_diagMeta = parseDiagMetadata(targetType);

    if (d_diagMeta == null)
        return d_propMap;

    //get all required properties for the current target type
    List                     d_diagGroups = DiagParser.getDiagGroups();
    DiagGroup                d_diagGroup = null;
    DiagnosticCheck          d_diagCheck = null;
    Iterator                 d_diagCheckIter = null;

    for (Iterator g_iter   = d_diagGroups.iterator();
                  g_iter.hasNext();)
    {
             d_diagGroup = (DiagGroup)g_iter.next();
             d_diagCheckIter = DiagParser.getDiagChecks(d_diagGroup).iterator();

      while (d_diagCheckIter.hasNext())
      {
        d_diagCheck = (DiagnosticCheck)d_diagCheckIter.next();
        List propertyList = d_diagCheck.getQueryDescriptor().getProperty();
        for (Iterator piter = propertyList.iterator(); piter.hasNext();)
        {
          Property p = (Property) piter.next();
          // No duplicate check here; a repeated name is looked up again and put under the same
          // key, so the map is unchanged.
          if( p.getSCOPE().equalsIgnoreCase("INSTANCE"))
            d_propList.add(p.getValue());
        }
      }
    }

    // Values come only from the wallet, not from the target's own property list; names the wallet
    // lacks are left out of the map.
    for(Iterator iter = d_propList.iterator();
                 iter.hasNext();)
    {
      String pname = (String)iter.next();
      String pval = d_wallet.getProperty(targetType, targetName, pname);
      if (pval != null)
         d_propMap.put(pname, pval);

      // Only the value's length is logged (0 when absent), so property values never reach the
      // debug log.
      if (s_log.isEnabledFor(Logger.DEBUG))
         s_log.debug("In getPropertiesForTarget propName=" + pname +
      ";valLen=" +
                     ((pval != null) ? pval.length() : 0));
    }

    return d_propMap;
  }

  /**
   * Returns null after logging a DiagParserException at debug level; both callers treat null as
   * "no metadata" and skip the type.
   */
  private static DiagMetadata parseDiagMetadata(String targetType)
  {
    DiagMetadata d_diagMeta = null;

    try
    {
      d_diagMeta = DiagParser.parseDiagMetadata(s_diagcheckDir,
                                                s_diagcheckExclDir,
                                                targetType);
    }
    catch (DiagParserException e)
    {
      if (s_log.isEnabledFor(Logger.DEBUG))
      {
        s_log.debug("Failed to parse diagcheck metadata for target type " +
                         targetType + ": " + e.getMessage());
      }
    }

    return d_diagMeta;
  }
}
