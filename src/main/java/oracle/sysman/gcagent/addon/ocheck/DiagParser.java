package oracle.sysman.gcagent.addon.ocheck;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.UnmarshalException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.Validator;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;
import oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.DiagnosticCheck;
import oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.DiagnosticChecks;
import oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.Key;
import oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck.Property;
import oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup.DiagGroup;
import oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup.DiagMetadata;
import oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup.TargetVersionRule;

/**
 * All state is static and serves one target type at a time. parseDiagMetadata must run first: it
 * sets the XML directory and the metadata that getDiagGroups and getDiagChecks use. Without it,
 * getDiagGroups fails on null metadata.
 */
public class DiagParser
{
  private static Logger          s_log                     = Logger.getInstance(DiagParser.class);
  private static MessageBundle   s_dbundle                 = MessageBundle.getInstance("oracle.sysman.gcagent.addon.ocheck.DiagChecker");

  private static String          s_xmlFilesDirPath         = null;
  private static String          s_targetType              = null;
  static DiagExclusions          s_diagExclusions          = null;
  private static final String    DIAGMETADATA              = "DiagMetadata.xml";

  private static DiagMetadata    s_diagMetadata            = null;

  // Hashmap containing diag checks, should be reinitialized for each target
  // type
  // the key is the group name, the value - the list of checks in that group
  @SuppressWarnings("unchecked")
  private static HashMap         s_diagnosticCheckMap      = new HashMap();

  public static String           s_version                 = null;

  /*
   * method for debugging
   */
  public static void main(String args[])
  {
    try
    {
      List diagGroupList = null;
      List diagChecksList = null;
      // Debug entry point. args[0] is the checks path, args[1] the config path and args[2] the
      // target type.
      parseDiagExclusions(FileSpec.catfile(new String[]
      { Collector.getCCRConfigHome(), UplinkPath.CONFIG_PATH, DiagExclusions.DIAG_EXCL_DIR }), args[2]);

      parseDiagMetadata(args[0], args[1], args[2]);

      diagGroupList = getDiagGroups();

      for (Iterator iterator = diagGroupList.iterator(); iterator.hasNext();)
      {
        DiagGroup diagGroup = (DiagGroup) iterator.next();
        diagChecksList = getDiagChecks(diagGroup);
      }

      // A second parse for the same target type reuses the cached metadata and check lists instead
      // of reading the files again.
      parseDiagMetadata(args[0], args[1], args[2]);

      diagGroupList = getDiagGroups();
      diagChecksList = new ArrayList();

      for (Iterator iterator = diagGroupList.iterator(); iterator.hasNext();)
      {
        DiagGroup diagGroup = (DiagGroup) iterator.next();
        diagChecksList.addAll(getDiagChecks(diagGroup));
      }

      for (Iterator iterator = diagChecksList.iterator(); iterator.hasNext();)
      {
        DiagnosticCheck diagnosticCheck = (DiagnosticCheck) iterator.next();

        System.out.println(diagnosticCheck.getNAME() + " "
            + s_diagExclusions.isCheckExcluded(diagnosticCheck.getNAME()));

        System.out.println(diagnosticCheck.getQueryDescriptor().getFETCHLETID());

        for (Iterator iterator1 = diagnosticCheck.getQueryDescriptor().getProperty().iterator(); iterator1.hasNext();)
        {
          Property property = (Property) iterator1.next();
          System.out.println("VALUES" + property.getNAME() + " " + property.getSCOPE() + " " + property.getValue());
        }

        for (Iterator iterator1 = diagnosticCheck.getKeyList().getKey().iterator(); iterator1.hasNext();)
        {
          Key key = (Key) iterator1.next();
          System.out.println("KEYS" + key.getValue());
        }

      }
    }
    catch (DiagParserException ex)
    {
      System.err.println(ex.getMessage());
    }
  }

  /**
   * Constructor.
   */
  public DiagParser()
  {}

  /**
   * Returns the DiagnosticChecks for this group.
   * 
   * @param group
   *          the input diagnostic groups
   * 
   * @return List the diagnostic checks associated with this group
   */
  public static List getDiagChecks(DiagGroup group)
  {
    String name = group.getNAME();
    String fileName = group.getFILENAME();
    String filePath = FileSpec.catfile(new String[]
    { s_xmlFilesDirPath, fileName });

    if(s_log.isEnabledFor(Logger.DEBUG))s_log.debug(new StringBuffer("getDiagChecks ").append(filePath).toString());

    File file = null;
    List retChecks = null;

    // Results are cached by group name until the target type changes. A missing or unparsable file
    // is cached as an empty list, so it is not retried and it warns only once.
    if (s_diagnosticCheckMap.get(name) == null)
    {
      retChecks = new ArrayList();
      file = new File(filePath);

      if (!file.exists())
      {
        s_log.warn(DiagCheckerMsgID.MISSING_DIAGCHECK_FILE, new String[]
        { s_targetType, name, fileName });
      }
      else
      {
        try
        {
          retChecks = unmarshallXMLDocumentDiagChecks(file);
        }
        catch (DiagParserException dpex)
        {
          s_log.warn(DiagCheckerMsgID.PARSING_ERROR_DIAGCHECKS, new String[]
          { s_targetType, name, fileName, dpex.getMessage() });
        }
      }

      s_diagnosticCheckMap.put(name, retChecks);

    }
    else
    {
      retChecks = (List) s_diagnosticCheckMap.get(name);
    }
    return retChecks;
  }

  /**
   * Returns the DiagGroups of the parsed metadata, without duplicates.
   * 
   * @return List the list of diagnostic groups
   */
  public static List getDiagGroups()
  {

    DiagMetadata diagMetadata = getDiagMetadata();

    List diagGroups = diagMetadata.getDiagGroup();
    // Deduplicates the list owned by the cached metadata in place, so later calls get the already
    // reduced list.
    removeDuplicateWithOrder(diagGroups);
    return diagGroups;
  }

  /**
   * Returns the parsed DiagMetadata.
   * 
   * @return DiagMetadata
   */
  @SuppressWarnings("unchecked")
  public static DiagMetadata getDiagMetadata()
  {
    return s_diagMetadata;
  }

  /**
   * Parses the DiagExclusions.
   * 
   * @param diagChecksCfgPath
   *          the diagChecksCfgPath
   * @param targetType
   *          the target type
   * 
   * @return diagExclusions
   */
  public static DiagExclusions parseDiagExclusions(String diagChecksCfgPath, String targetType)
  {
    s_diagExclusions = new DiagExclusions(diagChecksCfgPath, targetType);
    return s_diagExclusions;
  }

  /**
   * Parses the DiagMetadata for the given target type.
   * 
   * @param diagChecksPath
   *          the diagnostic checks path
   * @param diagChecksCfgPath
   *          the diagnostic checks configuration path
   * @param targetType
   *          the target type
   * 
   * @return DiagMetadata the diagnostic meta data, or null if the target type directory does not exist
   */

  @SuppressWarnings("unchecked")
  public static DiagMetadata parseDiagMetadata(String diagChecksPath, String diagChecksCfgPath, String targetType)
      throws DiagParserException
  {

    String filePath = FileSpec.catfile(new String[]
    { diagChecksPath, targetType, DIAGMETADATA });

    s_xmlFilesDirPath = FileSpec.catfile(new String[]
    { diagChecksPath, targetType });

    File dir = new File(s_xmlFilesDirPath);

    // A missing target type directory returns null and leaves the cached type, metadata and checks
    // as they were.
    if (!dir.exists())
      return null;

    FileReader diagMetaDataReader = null;
    try
    {
      // The file is opened and closed only so that a missing file becomes a DiagParserException
      // with a message naming the target type and path.
      diagMetaDataReader = new FileReader(filePath);
      diagMetaDataReader.close();
    }
    catch (FileNotFoundException fnfex)
    {
      String message = s_dbundle.getMessage(DiagCheckerMsgID.MISSING_DIAGMETA_FILE, false, new String[]
      { targetType, filePath });
      throw new DiagParserException(message);
    }
    catch (IOException ioex)
    {
      // The reader only checks that the file can be opened
    }

    // The caches are reset only when the target type differs, ignoring case. For the same type,
    // metadata and check lists are not reread even if the files changed.
    if (s_targetType == null || (!s_targetType.equalsIgnoreCase(targetType)))
    {
      s_diagMetadata = null;
      s_diagnosticCheckMap.clear();
    }
    s_targetType = targetType;

    if (s_diagMetadata == null)
      s_diagMetadata = unmarshallXMLDocumentDiagMetadata(new File(filePath));

    if (s_log.isEnabledFor(Logger.DEBUG))
    {
      s_log.debug(new StringBuffer(" REFERENCE s_diagMetadata ").append(s_diagMetadata).toString());

      s_log.debug(new StringBuffer(" REFERENCE s_diagnosticCheckMap ").append(s_diagnosticCheckMap).toString());

      s_log.debug(new StringBuffer(" CFG PATH ").append(diagChecksCfgPath).toString());
    }
    return s_diagMetadata;
  }

  /**
   * Static method to remove the duplicates.
   * 
   * @param list
   *          the input list
   * 
   */
  public static void removeDuplicateWithOrder(List list)
  {
    // set of data where values have been encountered
    Set set = new HashSet();
    // List to hold the result
    List output = new ArrayList();

    // The first group with a given NAME wins and order is kept. For example, A, B, A(second)
    // becomes A, B.
    for (Iterator iterator = list.iterator(); iterator.hasNext();)
    {
      DiagGroup diagGroup = (DiagGroup) iterator.next();
      // If the value has not been encountered earlier, it is added to
      // output
      if (set.add(diagGroup.getNAME()))
        output.add(diagGroup);
    }
    // Clear the original list
    list.clear();
    list.addAll(output);

  }

  // JAXB

  /**
   * Static method to unmarshal and validate the XML file.
   * 
   * @param modelsFile
   *          the XML file to be validated
   * @return List the validated DiagnosticCheck objects
   * @exception DiagParserException
   */

  private static List unmarshallXMLDocumentDiagChecks(File modelsFile) throws DiagParserException
  {
    DiagnosticChecks diagnosticChecks = null;
    JAXBContext jc = null;
    try
    {
      // A new context is built on each call. A validation failure surfaces as a JAXBException
      // subclass and becomes a DiagParserException.
      jc = JAXBContext.newInstance("oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck");
      Unmarshaller u = jc.createUnmarshaller();
      diagnosticChecks = (DiagnosticChecks) u.unmarshal(modelsFile);

      String diagCheckSchemaPath = FileSpec.catfile(new String[]
      { Collector.getOracleHome(), UplinkPath.DIAGCHECKS_PATH, "DiagCheck.xsd" });

      // Validation against DiagCheck.xsd under the Oracle home happens after unmarshalling, so
      // invalid content is rejected before its checks are returned.
      Validator validator = jc.createValidator();
      validator.setProperty("schema-location", diagCheckSchemaPath);
      validator.validateRoot(diagnosticChecks);
      List diagnosticCheckList = diagnosticChecks.getDiagnosticCheck();
      if (s_log.isEnabledFor(Logger.DEBUG))
      {
        for (Iterator iterator = diagnosticCheckList.iterator(); iterator.hasNext();)
        {
          DiagnosticCheck diagnosticCheck = (DiagnosticCheck) iterator.next();
          s_log.debug(new StringBuffer("unmarshalXMLDocumentDiagChecks").append(diagnosticCheck.getNAME()).toString());
        }
      }
      return diagnosticCheckList;
    }
    catch (UnmarshalException ex)
    {
      s_log.debug(ex, ex);
      throw new DiagParserException(ex.getMessage());
    }
    catch (JAXBException je)
    {
      // JAXBException will be thrown if JAXB does not know how to create a
      // JAXBContext for the specified package name.
      s_log.debug(je, je);
      throw new DiagParserException(je.getMessage());
    }

  }

  /**
   * Static method to unmarshal and validate the XML file.
   * 
   * @param modelsFile
   *          the XML file to be validated
   * @return DiagMetadata the validated DiagMetadata object
   * @exception DiagParserException
   */
  private static DiagMetadata unmarshallXMLDocumentDiagMetadata(File modelsFile) throws DiagParserException
  {
    try
    {
      JAXBContext jc = JAXBContext.newInstance("oracle.sysman.gcagent.addon.ocheck.jaxb.diaggroup");
      Unmarshaller unmarshaller = jc.createUnmarshaller();

      // The metadata is only unmarshalled and validated when nothing is cached. s_diagMetadata is
      // assigned only after validation succeeds.
      if (s_diagMetadata == null)
      {
        DiagMetadata diagMetadata = (DiagMetadata) unmarshaller.unmarshal(modelsFile);

        String diagGroupSchemaPath = FileSpec.catfile(new String[]
        { Collector.getOracleHome(), UplinkPath.DIAGCHECKS_PATH, "DiagMetadata.xsd" });

        Validator validator = jc.createValidator();
        validator.setProperty("schema-location", diagGroupSchemaPath);
        validator.validateRoot(diagMetadata);
        s_diagMetadata = diagMetadata;
      }
      List diagGroupList = s_diagMetadata.getDiagGroup();
      TargetVersionRule targetVersionRule = s_diagMetadata.getTargetVersionRule();
      // s_version is refreshed on every call, including when the cached metadata is reused.
      s_version = s_diagMetadata.getVERSION();
      if (targetVersionRule != null)
      {
        String cfgPath = targetVersionRule.getCONFIGPATH();
      }
    }
    catch (UnmarshalException ex)
    {
      // Both error paths report the failure through the message bundle with the current target
      // type, not the file path.
      String message = s_dbundle.getMessage(DiagCheckerMsgID.PARSING_ERROR_DIAGMETA, false, new String[]
      { s_targetType, ex.getMessage() });
      throw new DiagParserException(message);
    }
    catch (JAXBException je)
    {
      String message = s_dbundle.getMessage(DiagCheckerMsgID.PARSING_ERROR_DIAGMETA, false, new String[]
      { s_targetType, je.getMessage() });
      throw new DiagParserException(message);
    }
    return s_diagMetadata;
  }

}
