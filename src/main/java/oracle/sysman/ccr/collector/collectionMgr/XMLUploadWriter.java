package oracle.sysman.ccr.collector.collectionMgr;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.security.DigestException;
import java.security.NoSuchAlgorithmException;
import java.text.FieldPosition;
import java.text.MessageFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.cmd.CommandQualifier;
import oracle.sysman.ccr.collector.collectionMgr.cmdb.CmdbInstanceDataParser;
import oracle.sysman.ccr.collector.collectionMgr.cmdb.GUID;
import oracle.sysman.ccr.collector.collectionMgr.cmdb.Instance;
import oracle.sysman.ccr.collector.collectionMgr.cmdb.Instances;
import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.fetchlets.MetricValue;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
import oracle.sysman.ccr.collector.gcontext.GCContextManager;
import oracle.sysman.ccr.collector.security.AnonAuthenticationKey;
import oracle.sysman.ccr.collector.security.AuthenticationFailure;
import oracle.sysman.ccr.collector.security.AuthenticationKey;
import oracle.sysman.ccr.collector.security.CSIAuthenticationKey;
import oracle.sysman.ccr.collector.security.CSIV2AuthenticationKey;
import oracle.sysman.ccr.collector.security.EmailAuthenticationKey;
import oracle.sysman.ccr.collector.security.SecurityMgr;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.TargetManager;
import oracle.sysman.ccr.collector.targets.TargetsMsgID;
import oracle.sysman.ccr.collector.targets.metadata.CCRMetadataVer;
import oracle.sysman.ccr.collector.targets.metadata.ColumnDescriptor;
import oracle.sysman.ccr.collector.targets.metadata.TableDescriptor;
import oracle.sysman.ccr.collector.timezone.Timezone;
import oracle.sysman.ccr.collector.util.AgentConfig;
import oracle.sysman.ccr.collector.util.Hostname;
import oracle.sysman.ccr.collector.util.UplinkHomeConfig;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.UplinkPath;
import oracle.sysman.ccr.util.Utils;
import oracle.sysman.ccr.util.XMLOps;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class is responsible for winding up all the metric collection results and producing the upload XML file
 *
 */
public class XMLUploadWriter
  implements UploadTags
{
  // States if upload does not have encrypted password or does not have collector filter
  private boolean m_bCollectorFiltered = true;
  private boolean m_isGC = false;

  private CollectionResultList m_resultMap    = null;
  private OutputStreamWriter   m_printWriter  = null;

  private static final Logger s_log =
    Logger.getInstance(XMLUploadWriter.class);

  private static SimpleDateFormat s_dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  private static String XMLPATTERN = "[&<>'\"]";
  private static Locale s_locale = Locale.US;

  public static final String ADHOC_COLLECTION_PROTOCOL_VERSION = "11.0.0.0.0";

  private static String s_protocolVersion = null;
  private static boolean s_protocolVersionSet = false;

  private static final String ASSOCIATED_TARGETS_TABLE = "MGMT_TARGETS";
  private static final String UNASSOCIATED_TARGETS_TABLE = "MGMT_VAGUE_TARGETS";
  private static final String IS_GC_FOR_GC = "TRUE";
  private static final String IS_GC_FOR_GC_FORCED = "GC_FORCE";
  private static String s_emdUrl = null;
  static final String DATE_VAR = "%DATE%";
  private static final String EMD_URL_QUALIFIER = "emdurl";


  //HashMap containing the (digest, text) pairs for long text content
  private HashMap m_longText = new HashMap();

  private ArrayList m_cmdbInstanceTypes = new ArrayList();

  /**
   * Used only by the static conversion. m_resultMap stays null until convertToAgentFormat builds
   * it, and not-filtered mode lets appendOldTargetGuidToExtraAttribute run on the import path.
   */
  private XMLUploadWriter(OutputStreamWriter printWriter, CollectionResultList result)
  {
    m_resultMap = result;
    m_bCollectorFiltered = false;
    m_isGC = false;
    m_printWriter = printWriter;
  }

  protected XMLUploadWriter(String filename, CollectionResultList result)
                       throws FileNotFoundException, IOException
  {
    this(filename, result, false, false);
  }

  /**
   * XMLUploadWriter constructor
   *
   * \@param  filename           Name of the Collector file
   * \@param  result             Collection of which metrics were run
   * \@param  collectionFiltered true if upload is not filtered (does not have password or does not have collectin filter)
   *
   */
  public XMLUploadWriter(String filename, CollectionResultList result, boolean collectionFiltered)
                 throws FileNotFoundException, IOException
  {
    this(filename, result, collectionFiltered, false);
  }

  /**
   * XMLUploadWriter constructor
   *
   * \@param  filename           Name of the Collector file
   * \@param  result             Collection of which metrics were run
   * \@param  collectionFiltered true if upload is not filtered (does not have password or does not have collectin filter)
   *
   */
  public XMLUploadWriter(String filename, CollectionResultList result, boolean collectionFiltered, boolean isGC)
    throws FileNotFoundException, IOException
  {
    init( filename, result, collectionFiltered, isGC );
  }

  /**
   * Nothing is added unless this writer was created for GC or the harvester source is null. Source
   * "GC" gives "TRUE", or "GC_FORCE" when forced. Any other source "X" gives "X", or "X_FORCE"
   * when forced.
   */
  private void appendIsGCAttributeToExtraAttribute(StringBuffer extraAttributes)
  {
    if (m_isGC == true)
    {
      boolean forceUpload = GCContextManager.getGCContext().isForceUpload();

      String harvesterSourceValue = GCContextManager.getGCContext().getHarvesterSource();

      String attributeValue = null;

      if (harvesterSourceValue != null)
      {
        if (harvesterSourceValue.equals("GC"))
        {
          attributeValue = XMLUploadWriter.IS_GC_FOR_GC;

          if (forceUpload == true)
          {
            attributeValue = XMLUploadWriter.IS_GC_FOR_GC_FORCED;
          }
        }
        else
        {
          attributeValue = harvesterSourceValue;

          if (forceUpload == true)
          {
            attributeValue = harvesterSourceValue + "_FORCE";
          }
        }
      }

      if (attributeValue!= null)
      {
        UploadTags.IS_GC_FORMAT.format(new String[] {attributeValue}, extraAttributes, null);
      }
    }
  }

  /**
   * Skipped when the upload is filtered. The attribute is added only when an old GUID exists and
   * differs from the current one. Parse or read failures are logged, and the upload continues
   * without the attribute.
   */
  private void appendOldTargetGuidToExtraAttribute(StringBuffer extraAttributes)
  {
    if (m_bCollectorFiltered)
    {
      return;
    }
    Target targetObject = m_resultMap.getTargetInstance();

    try
    {
      String oldTargetGuid = targetObject.generateOldTargetGuid();
      String newTargetGuid = targetObject.getGUID();
      if (oldTargetGuid == null)
        return;
      if (oldTargetGuid.equals(newTargetGuid))
        return;
      if (s_log.isDebugEnabled())
      {
        s_log.debug("m_bCollectorFiltered: " + m_bCollectorFiltered);
        s_log.debug("oldTargetGuid: " + oldTargetGuid);
      }

      if (oldTargetGuid != null)
      {
        UploadTags.OLD_TARGET_GUID.format( new String[] {oldTargetGuid}, extraAttributes, null );
      }
    }
    catch (ParserConfigurationException e1)
    {
      s_log.error(TargetsMsgID.OLD_TARGET_GUID_ERR, new String[] {"Parsing error while trying to get the old target guid.", e1.getMessage()});
    }
    catch (SAXException e1)
    {
      s_log.error(TargetsMsgID.OLD_TARGET_GUID_ERR, new String[] {"SAXException while trying to get the old target guid.", e1.getMessage()});
    }
    catch (IOException e1)
    {
      s_log.error(TargetsMsgID.OLD_TARGET_GUID_ERR, new String[] {"IOException while trying to get the old target guid.", e1.getMessage()});
    }

    return;
  }

  /**
   * Returns the opening tag of a row
   *
   * @return the row start tag
   */
  private String beginRow()
  {
    return BEGIN_ROW;
  }

  /**
   * Extract the package, type and model from the details returned from CMDB and store them in "m_cmdbInstanceTypes'.
   *
   * \@param  result             Collection result containg the details of CMDB configuration item.
   * \@param  metadataVersion    Metadata version in which the collection result is returned.
   *
   */
  private void collectCmdbInstanceData(CollectionResult result, String metadataVersion)
  {
    MetricResult collectionResult = result.getCollectionResult();
    if (collectionResult == null)
    {
      return;
    }

    MetricValue value = collectionResult.getValue();
    if( value == null )
    {
      return;
    }

    String valueText = value.getContents();

    CmdbInstanceDataParser cmdbInstanceParser = new CmdbInstanceDataParser(valueText, metadataVersion);

    try
    {
      cmdbInstanceParser.parseInstanceData();

      m_cmdbInstanceTypes.add(cmdbInstanceParser.getInstanceTypes());
    }
    catch (SAXException e)
    {
      Target targetObject = m_resultMap.getTargetInstance();
      s_log.error(CollectionMgrMsgID.ERROR_PARSING_CMDB_INSTANCE_DATA, new String[]{result.getMetricCollectionName(), targetObject.getTargetName(), targetObject.getTargetType(), e.getMessage()});
    }
    catch (IOException e)
    {
      Target targetObject = m_resultMap.getTargetInstance();
      s_log.error(CollectionMgrMsgID.ERROR_PARSING_CMDB_INSTANCE_DATA, new String[]{result.getMetricCollectionName(), targetObject.getTargetName(), targetObject.getTargetType(), e.getMessage()});
    }
  }

  /**
   * Convert an XML source in Live Link format to a Live Link Collector upload file
   * written to the given output stream.
   *
   * \@param  inputSource        Source XML file in Live Link file format
   * \@param  out                Output stream of Live Link Collector upload file. Management Agent upload uses "UTF-8" encoding
   * \@param  targetMapper       Optional target mapping that specifies the mapping of dependency source and destination
   *                             (target id, type, name) and operatingSystem name
   *                             This may be null.
   *
   * \@return always null
   */

  public static Object[] convertToAgentFormat(org.xml.sax.InputSource inputSource, OutputStreamWriter out, TargetMapper targetMapper)
    throws IOException, SAXException
  {
    // The supplied writer is closed by the conversion, which also flushes it.
    XMLUploadWriter xmlUploadWriter = new XMLUploadWriter(out, null);
    xmlUploadWriter.convertToAgentFormat(inputSource, targetMapper);

    return ( null );
  }

  private void convertToAgentFormat(org.xml.sax.InputSource inputSource, TargetMapper targetMapper)
    throws IOException, SAXException
  {
    CmdbInstanceDataParser cmdbInstanceParser = new CmdbInstanceDataParser(null, "1");
    cmdbInstanceParser.parseInstanceData(inputSource);

    // now extract the instance data for the target identified during conversion
    m_cmdbInstanceTypes.add(cmdbInstanceParser.getInstanceTypes());

    String targetName      = cmdbInstanceParser.getTargetName();
    String targetType      = cmdbInstanceParser.getTargetType();
    String collectionGroup = cmdbInstanceParser.getCollectionGroupName();
    String targetHost      = cmdbInstanceParser.getHostName();
    String targetHome      = cmdbInstanceParser.getInstallLocation();
    String configHome      = cmdbInstanceParser.getConfigLocation();
    String orgId           = cmdbInstanceParser.getOrgId();
    String collectionTS    = cmdbInstanceParser.getCollectionTS();
    String timeZone        = cmdbInstanceParser.getTimezone();

    if( (collectionGroup == null) || (collectionGroup.length() == 0) )
    {
      collectionGroup = "defaultCollectionGroup";
    }

    String targetGuid = null;
    // The mapper is consulted only when host, install location and org id are all absent from the
    // source. It must return at least seven values in the order GUID, name, type, host, home,
    // config home, org id. A null first value leaves GUID generation to the default path.
    if ( (targetMapper != null) && (targetHost == null) && (targetHome == null) && (orgId == null) )
    {
      // Translate this target to new identity with customer's org id
      String mappedId[] = targetMapper.map( new String[] {targetName, targetType, targetHost, targetHome, configHome, orgId} );
      if (mappedId != null)
      {
        int cnt = 0;
        targetGuid = mappedId[cnt++];  //optional
        targetName = mappedId[cnt++];
        targetType = mappedId[cnt++];
        targetHost = mappedId[cnt++];
        targetHome = mappedId[cnt++];
        configHome = mappedId[cnt++];
        orgId      = mappedId[cnt++];
      }
    }

    Target targetObject = new Target( targetName, targetType, false, targetName, true, null,
                                      (targetHome == null ? "" : targetHome), configHome,
                                      true, (targetHost == null ? "" : targetHost), timeZone,
                                      "1" );

    // Determine the timezone (region) for the collection timestamp from the target.
    // An unsupported timezone is rejected.
    String tzone = targetObject.getTimeZone();
    // A missing timezone is accepted. Rejection happens only when a timezone was given and the
    // target could not resolve it to a supported region.
    if (timeZone != null && timeZone.length() > 0 && tzone == null)
    {
      s_log.error( TargetsMsgID.INVALID_COLLECTION_TIMEZONE, new String[]{timeZone, targetName, targetType, Timezone.getTimezonesFilename()} );
      throw new SAXException( "Timezone " + timeZone + " is not supported. See " + Timezone.getTimezonesFilename()
                              + " for a list of suppored timezones.");
    }

    // If mapper was invoked and the translation was able to return a GUID, use it;
    // otherwise, generate the GUID in the default way
    if (targetGuid != null)
    {
      targetObject.setGUID(targetGuid);
    }
    else
    {
      targetObject.generateGUIDForImport(orgId, targetHost);
    }

    // This must be set before the preamble is built, because appendOldTargetGuidToExtraAttribute
    // reads the target from m_resultMap.
    m_resultMap = new CollectionResultList( targetObject, collectionGroup, "1" );

    // The import writes no metric rowsets, only preamble, mapping, CMDB instances and long text,
    // and then closes the caller's writer.
    write( getUploadPreambleForImport(targetObject, collectionGroup, targetHost, targetHome, collectionTS, tzone) );
    write( getTargetMapping(targetObject, orgId, tzone) );
    writeCmdbInstanceData();
    writeLongText();
    // Write out end tag for upload
    write(endUpload());
    m_printWriter.close();
  }

  /**
   * Returns the closing tag of a row
   *
   * @return the row end tag
   */
  private String endRow()
  {
    return END_ROW;
  }

  /**
   * Returns the closing tag of a rowset
   *
   * @return the rowset end tag
   */
  private String endRowSet()
  {
    return END_ROWSET;
  }

  /**
   * Returns the upload end tag
   *
   * @return the upload end tag
   */
  private String endUpload()
  {
    return END_UPLOAD;
  }

  /**
   * Invalid CDATA characters are filtered before the special-character test, so the choice between
   * plain and CDATA form is made on the filtered value.
   */
  private void formatColumnValue(
    String         col,
    String         value,
    StringBuffer   buffer,
    FieldPosition  fp
  )
  {
    if( XMLOps.hasInvalidCDATA( value ) )
    {
      value = XMLOps.filterInvalidCDATA( value );
      s_log.warn( CollectionMgrMsgID.INVALID_CHARS );
    }

    // Values with special characters are written as CDATA
    if(XMLOps.hasSpecialChars(value) )
    {
      UploadTags.ROW_CDATA_FORMAT.format( new String[] {col, value}, buffer, fp );
    }
    else
    {
      UploadTags.ROW_FORMAT.format( new String[] {col, value}, buffer, fp );
    }
  }

  private String getAnnotationRowset(String annotation)
  {
    StringBuffer    buffer        = new StringBuffer();
    FieldPosition   fp            = new FieldPosition (1);

    buffer.append( LIVELINK_SNAPSHOT_ANNOTATION_ROWSET_HDR );
      buffer.append( beginRow() );

        MessageFormat rowFormat = null;

        if( XMLOps.hasInvalidCDATA( annotation ) )
        {
          annotation = XMLOps.filterInvalidCDATA( annotation );
          s_log.warn( CollectionMgrMsgID.INVALID_CHARS );
        }

        if( XMLOps.hasSpecialChars( annotation ) )
        {
          rowFormat = UploadTags.ROW_CDATA_FORMAT;
        }
        else
        {
          rowFormat = UploadTags.ROW_FORMAT;
        }
        rowFormat.format( new String[] {"ANNOTATION", annotation}, buffer, fp );

      buffer.append( endRow() );
    buffer.append(endRowSet());

    if( s_log.isDebugEnabled() )
    {
      s_log.debug( "Writing annotation rowset for \""+annotation+"\"" );
    }
    return( buffer.toString() );
  }

  /**
   * Returns the rowset start tag for a single collection result
   *
   * @param metadataVersion metadata version of the collection
   * @param result          the collection result
   * @return String that represents the rowset start tag
   */
  private String getBeginMetricRowset( String metadataVersion, CollectionResult result )
  {
    // CMDB configuration items keep their table name as given and add package, type and model
    // attributes. Other tables are upper-cased.
    StringBuffer buffer                   = new StringBuffer();
    TableDescriptor tableDescriptor = result.getMetricTableDescriptor();
    String tableName = tableDescriptor.getTableName();
    String incremental = "FALSE";

    if( result.isIncrementalMetric() )
    {
      incremental = "TRUE";
    }
    FieldPosition   fp = new FieldPosition (1);
    String protocolVersion  = getProtocolVersion();

    if( tableDescriptor.isCmdbConfigurationItem() )
    {
      String cmdbPackageName = tableDescriptor.getCmdbPackageName();
      String cmdbTypeName = tableDescriptor.getCmdbTypeName();
      String cmdbModelType = tableDescriptor.getCmdbModelType();

      CMDB_BEGIN_ROWSET_FORMAT.format( new String[] {protocolVersion, tableName, metadataVersion, incremental, 
                                                     cmdbPackageName, cmdbTypeName, cmdbModelType},
                                       buffer, fp );

      if (s_log.isDebugEnabled())
      {
        s_log.debug("Writing metricRowset for CMDB configuration item " + cmdbPackageName + "/"
                    + cmdbTypeName + "/" + cmdbModelType);
      }
    }
    else
    {
      if( CollectionResult.s_isOCheckCollection )
      {
        OCHECK_BEGIN_ROWSET_FORMAT.format(
          new String[] {protocolVersion, tableName.toUpperCase(s_locale), metadataVersion, incremental},
          buffer, fp );
      }
      else
      {
        // A fixed US locale keeps upper-casing independent of the default locale, for example
        // under a Turkish default where "i" would not become "I".
        BEGIN_ROWSET_FORMAT.format(
          new String[] {protocolVersion, tableName.toUpperCase(s_locale), metadataVersion, incremental},
          buffer, fp );
      }

      if( s_log.isDebugEnabled() )
      {
        s_log.debug( "Writing metricRowset for table "+tableName.toUpperCase(s_locale) );
      }
    }

    return( buffer.toString() );
  }

  private static String getEmdUrl()
  {
    if (s_emdUrl != null)
    {
      return s_emdUrl;
    }

    if  (UplinkPath.gridAgentMode())
    {
      CommandQualifier emdUrlQualifier = Collector.getQualifier(EMD_URL_QUALIFIER);
      if (emdUrlQualifier != null)
      {
        s_emdUrl = emdUrlQualifier.getQualifierValue();
        return s_emdUrl;
      }

      s_emdUrl = AgentConfig.getInstance().getProperties().getProperty("EMD_URL");
      if (s_emdUrl != null)
        return s_emdUrl;
    }

    s_emdUrl = "http://" + Hostname.getHostname() + "/ccr";
    return s_emdUrl;
  }

  // Returns the target mapping rowset for the collected target, using the customer org id
  private String getLiveLinkTargetMapping() {
    String orgId = null;

    if (UplinkPath.isGCMode())
    {
      orgId = GCContextManager.getGCContext().getOrgId();
    }
    else
    {
      orgId = SecurityMgr.getInstance().getCustomerOrgId();
    }
    Target targetObject = m_resultMap.getTargetInstance();

    return getTargetMapping(targetObject, orgId, targetObject.getTimeZone());
  }

  /**
   * Computed once per JVM. In OMS mode it is the fixed ad hoc version "11.0.0.0.0", otherwise the
   * collector metadata version. Later mode changes are not seen.
   */
  public static String getProtocolVersion()
  {
    if(!s_protocolVersionSet)
    {
      synchronized(XMLUploadWriter.class) {
      if(!s_protocolVersionSet)
      {
        if (UplinkPath.omsMode() == true)
        {
          s_protocolVersion = ADHOC_COLLECTION_PROTOCOL_VERSION;
        }
        else
        {
          s_protocolVersion = CCRMetadataVer.getMetadataVer();
        }
        s_protocolVersionSet = true;
      }}
    }

    return s_protocolVersion;
  }

  /**
   * Builds the target mapping rowset. A null or empty org id is written as "0", and the GUID is
   * empty when the collector is disconnected.
   */
  private String getTargetMapping(Target targetObject, String orgId, String timeZone)
  {
    StringBuffer    rowBuffer     = new StringBuffer();
    StringBuffer    cfgHomeBuffer = new StringBuffer();
    StringBuffer    buffer        = new StringBuffer();
    StringBuffer    uniqueIdBuffer= new StringBuffer();
    FieldPosition   mappingFp     = new FieldPosition( 1 );
    FieldPosition   rowFp         = new FieldPosition( 1 );
    FieldPosition   cfgHomeFp     = new FieldPosition( 1 );
    FieldPosition   fullPathFp    = new FieldPosition( 1 );
    FieldPosition   uniqueIdFp    = new FieldPosition( 1 );

    // Org id defaults to "0"
    if( ( orgId == null ) || ( orgId.length() == 0 ) )
    {
      orgId = "0";
    }

    String  oracleHomePath  = null;
    String  hostName        = null;
    String  guid            = "";      // Avoid null guid, just in case

    // Proxy targets and grid agent mode report the target's own host and home. Otherwise the GC
    // context or the local host and collector home are used.
    if (targetObject.isProxyTarget() || UplinkPath.gridAgentMode())
    {
      hostName = targetObject.getTargetHost();
      oracleHomePath = targetObject.getTargetHome();
    }
    else
    {
      if (UplinkPath.isGCMode())
      {
        hostName = GCContextManager.getGCContext().getHostName();
        oracleHomePath = GCContextManager.getGCContext().getOracleHome();
      }
      else
      {
        hostName = Hostname.getHostname();
        oracleHomePath = Collector.getOracleHome();
      }
    }
    String  configHomePath = targetObject.getConfigHome();
    String  fullPath       = targetObject.getFullPath();

    if(!Collector.isDisconnected())
    {
      guid = targetObject.getGUID();
    }

    // Default case is the vague targets table
    String tableName      =  UNASSOCIATED_TARGETS_TABLE;

    // OMS mode or Agent in Grid mode: insert the target into the CMDB targets table
    if (UplinkPath.omsMode() || UplinkPath.gridAgentMode()
        )
    {
        tableName = "MGMT_CMDB_TARGETS";
    }
    else
    // If user is authenticated with Customer Configuration Repository (CSI) then associated target with hostnode,
    // otherwise write into mgmt_vague_targets,
    {
      // In GC mode the target is associated only when the context is authenticated and holds a
      // unique CSI; otherwise it stays in the vague table.
      if (UplinkPath.isGCMode())
      {
        if (GCContextManager.getGCContext().isAuthenticated())
        {
          if (GCContextManager.getGCContext().hasUniqueCSI())
          {
            tableName = ASSOCIATED_TARGETS_TABLE;
          }
        }
      }
      else
      {
        try
        {
          // CSI keys always associate. An email key associates only with a unique CSI. An
          // anonymous key, a null key or an authentication failure leaves the vague table.
          AuthenticationKey authKey = SecurityMgr.getInstance().getAuthenticationKey();

          if (authKey instanceof AnonAuthenticationKey)
          {
            tableName = UNASSOCIATED_TARGETS_TABLE;
          }
          else if (authKey != null)
          {
            if (authKey instanceof CSIV2AuthenticationKey ||
                authKey instanceof CSIAuthenticationKey)
            {
              tableName = ASSOCIATED_TARGETS_TABLE;
            }
            else if (authKey instanceof EmailAuthenticationKey)
            {
              if (authKey.holdsUniqueCSI())
              {
                tableName = ASSOCIATED_TARGETS_TABLE;
              }
            }
          }
        }
        catch( AuthenticationFailure af )
        {
          tableName = UNASSOCIATED_TARGETS_TABLE;
        }
      }
    }

    StringBuffer fullPathBuffer = new StringBuffer("");

    if( ( fullPath != null ) && ( fullPath.length() > 0 ) )
    {
      LIVELINK_FULL_PATH_FORMAT.format( new String[] {fullPath}, fullPathBuffer, fullPathFp );
    }

    LIVELINK_TARGET_ROW_FORMAT.format( new String[] {guid, orgId, hostName, targetObject.getTargetName(), targetObject.getTargetType(),
                                                     oracleHomePath, (timeZone == null ? "" : timeZone), fullPathBuffer.toString()},
                                       rowBuffer, rowFp );

    // Config home is not set for targets of type oracle_home
    if( ( (configHomePath != null) && (configHomePath.length() > 0) )
        && (!targetObject.getTargetType().equals("oracle_home")) )
    {
      LIVELINK_ORACLE_CFGHOME_FORMAT.format( new String[] {configHomePath}, cfgHomeBuffer, cfgHomeFp );
    }
    else
    {
      cfgHomeBuffer.append("");
    }

    String uniqueId = targetObject.getUniqueId();
    if( ( uniqueId != null) && (uniqueId.length() > 0) )
    {
      LIVELINK_UNIQUE_ID_FORMAT.format( new String[] {uniqueId}, uniqueIdBuffer, uniqueIdFp );
    }
    else
    {
      uniqueIdBuffer.append("");
    }

    LIVELINK_MAPPING_FORMAT.format( new String[] {getProtocolVersion(), tableName, rowBuffer.toString(), cfgHomeBuffer.toString(), uniqueIdBuffer.toString()},
                                    buffer, mappingFp );

    if( s_log.isDebugEnabled() )
    {
      s_log.debug( "Writing targetMapping for ("+targetObject.getTargetName()+", "+targetObject.getTargetType()+")" );
    }

    return( buffer.toString() );
  }

  /**
   * Returns the upload preamble tag for the collected target
   *
   * @return String that represents the upload start tag
   */
  private String getUploadPreamble()
  {
    StringBuffer    buffer             = new StringBuffer();
    StringBuffer    optionalAttributes = new StringBuffer();
    FieldPosition   optionalFp         = new FieldPosition( 1 );
    FieldPosition   fp                 = new FieldPosition( 1 );
    String          optionalAttributesString = "";

    String collectionTimeGMT = null;

    // With generateTemplate set, the "%DATE%" placeholder is written in place of the real
    // collection time.
    if( (UplinkHomeConfig.getInstance()).getProperty("generateTemplate", false) )
    {
      collectionTimeGMT = DATE_VAR;
    }
    else
    {
      Date collectionTimestamp = m_resultMap.getCollectionTimestamp();
      collectionTimeGMT = s_dateFormat.format( collectionTimestamp );
    }

    Target targetObject = m_resultMap.getTargetInstance();
    String proxyHost   = "";
    String proxyHome   = "";
    String proxyInfo   = "";
    String guid        = "";      // Avoid null guid, just in case

    if( targetObject.isProxyTarget() )
    {
      proxyInfo    = (new Boolean(targetObject.isProxyTarget())).toString();
      proxyHost    = targetObject.getTargetHost();
      proxyHome    = targetObject.getTargetHome();
      UploadTags.PROXY_OPTIONAL_ATTRIBUTES.format( new String[] {proxyInfo, proxyHost, proxyHome}, optionalAttributes, optionalFp );
    }

    if(!Collector.isDisconnected())
    {
      guid = targetObject.getGUID();
    }

    String isOnTarget = Collector.getGridAgentOnTarget();

    // The timestamp uses the pattern "yyyy-MM-dd HH:mm:ss" followed by a space and the target's
    // timezone.
    String collectionTimeStamp = collectionTimeGMT + " " + targetObject.getTimeZone();

    // OCM_CROSS_HOST: "TRUE" marks a cross-host installation
    String ocmCrossHost = targetObject.getTargetProperty("OCM_CROSS_HOST");
    String isCrossHost = (ocmCrossHost != null && ocmCrossHost.equalsIgnoreCase("TRUE")) ? "TRUE" : "FALSE";

    appendIsGCAttributeToExtraAttribute(optionalAttributes);
    appendOldTargetGuidToExtraAttribute(optionalAttributes);
    
    optionalAttributesString = optionalAttributes.toString();

    // The multiplexed attribute is placed ahead of the proxy, GC and old-GUID attributes.
    if( targetObject.isMultiplexed() )
    {
      optionalAttributesString = MULTIPLEXED_TRUE_ATTR + optionalAttributesString;
    }
    
    // For Operational data collection
    if( CollectionResult.s_isOCheckCollection )
    {
      // The OCHECK preamble also carries the metadata version but has no cross-host flag.
      OCHECK_UPLOAD_FORMAT.format( new String[] {getProtocolVersion(), getEmdUrl(), collectionTimeStamp, guid,
                                                m_resultMap.getCollectionName(), m_resultMap.getMetadataVersion(),
                                                (new Boolean(m_bCollectorFiltered)).toString(), isOnTarget, optionalAttributesString},
                                   buffer, fp );
    }
    else
    {
      AGENT_UPLOAD_FORMAT.format( new String[] {getProtocolVersion(), getEmdUrl(), collectionTimeStamp,
                                                guid, m_resultMap.getCollectionName(),
                                                (new Boolean(m_bCollectorFiltered)).toString(),
                                                isOnTarget, isCrossHost, optionalAttributesString},
                                  buffer, fp );
    }

    if( s_log.isDebugEnabled() )
    {
      s_log.debug( "Writing upload tag for ("+targetObject.getTargetName()+", "+targetObject.getTargetType()+") collection "+m_resultMap.getCollectionName() );
    }

    return( buffer.toString() );
  }

  private String getUploadPreambleForImport(Target targetObject, String collectionName, String targetHost, String targetHome,
                                            String collectionTS, String region)
    throws SAXException
  {
    StringBuffer    buffer             = new StringBuffer();
    String          collectionTimeGMT  = null;
    String          collectionTimeWithRegion = null;
    Date collectionTimestamp           = null;
    FieldPosition   fp                 = new FieldPosition( 1 );

    // The given timestamp is used only when a region is also known. It must parse with the shared
    // pattern or the import fails. The original string is written, and the parsed Date serves only
    // to validate it.
    if( (collectionTS != null) && (region != null) )
    {
      // Validate collection timestamp
      Date timestamp = parseCollectionDate( collectionTS );
      // A timestamp that cannot be parsed is rejected
      if (timestamp == null)
      {
        s_log.error( TargetsMsgID.INVALID_COLLECTION_TS, new String[] {collectionTS, targetObject.getTargetName(), targetObject.getTargetType(), s_dateFormat.toPattern()} );
        throw new SAXException( "Failed to parse collection timestamp: " + collectionTS + " for target "
                                + targetObject.getTargetName() + " of type " + targetObject.getTargetType()
                                + ". Expexted date pattern: " + s_dateFormat.toPattern() );
      }
      collectionTimestamp = timestamp;
      collectionTimeGMT = collectionTS;
      collectionTimeWithRegion = collectionTimeGMT + " " + region;
    }
    else         // No collection timestamp given, use system's local time and default region
    {
      // Without a timestamp, the current time is used together with the default supported region.
      collectionTimestamp = new Date();
      collectionTimeGMT = s_dateFormat.format( collectionTimestamp );
      collectionTimeWithRegion = collectionTimeGMT + " " + Timezone.getInstance().getSupportedRegion();
    }

    StringBuffer extraAttributes = new StringBuffer();
    
    // An imported target is always marked as a proxy, with empty host or home when those are
    // missing.
    UploadTags.PROXY_OPTIONAL_ATTRIBUTES.format( new String[] {"true",
                                                               ( (targetHost == null) ? "" : targetHost ),
                                                               ( (targetHome == null) ? "" : targetHome )},
                                                 extraAttributes, new FieldPosition( 1 ) );

    appendIsGCAttributeToExtraAttribute(extraAttributes);
    appendOldTargetGuidToExtraAttribute(extraAttributes);

    String extraAttributesString = extraAttributes.toString();

    if( targetObject.isMultiplexed() )
    {
      extraAttributesString = MULTIPLEXED_TRUE_ATTR + extraAttributesString;
    }
    
    AGENT_UPLOAD_FORMAT.format( new String[] {getProtocolVersion(), "ad hoc collection", collectionTimeWithRegion, targetObject.getGUID(),
                                              collectionName, "false", "local", "FALSE", extraAttributesString},
                                buffer, fp );
    return( buffer.toString() );
  }

  private void init( String filename, CollectionResultList result, boolean collectionFiltered, boolean isGC )
                          throws FileNotFoundException, IOException
  {
    m_resultMap = result;
    m_bCollectorFiltered = collectionFiltered;
    m_isGC = isGC;
    openFile( filename );
  }

  /**
   * Convert an XML source in Live Link format to a Live Link upload file and write it to a file
   * so that it can be later submitted to the Live Link Connector.
   *
   * \@param args                Command line arguments. args[0] is the XML input file name and args[1] is the upload file.
   *
   */
  public final static void main(String[] args)
  {
    // At least two arguments are needed: the source XML file and the upload file. With fewer, a
    // message goes to standard error and nothing is converted.
    if( args.length >= 2 )
    {
      String sourceFileName = args[0];
      String destFileName   = args[1];
      FileInputStream xmlFileIn = null;
      // Conversion goes into memory first, so the destination file is created only after the
      // conversion has succeeded.
      ByteArrayOutputStream uploadFileOut = new ByteArrayOutputStream(1024);
      BufferedOutputStream uploadFileBufferOut = null;
      try
      {
        try
        {
          xmlFileIn = new FileInputStream( new File( sourceFileName ) );
        }
        catch( FileNotFoundException e )
        {
          throw new RuntimeException( "Source file is not found: '" + e.getMessage() + "'; " + e.toString() );
        }
        catch( SecurityException e )
        {
          throw new RuntimeException( "Security exception while opening source file: '" + e.getMessage() + "'; " + e.toString() );
        }

        org.xml.sax.InputSource inputSource = new InputSource( xmlFileIn );
        // convertToAgentFormat closes this writer, which flushes the converted bytes into
        // uploadFileOut before they are copied.
        OutputStreamWriter osw =
          new OutputStreamWriter( new BufferedOutputStream(uploadFileOut), "UTF-8" );

        // Now ready to convert the XML data to our internal representation of the live link
        XMLUploadWriter.convertToAgentFormat( inputSource, osw, null );

        // Now copy the converted data to the upload file
        ByteArrayInputStream uploadFileIn = new ByteArrayInputStream(uploadFileOut.toByteArray());
        File uploadFile = new File( destFileName );
        FileOutputStream uploadFileOutputStream  = new FileOutputStream( uploadFile );
        uploadFileBufferOut = new BufferedOutputStream( uploadFileOutputStream );
        int intNextByte = 0;
        while( (intNextByte = uploadFileIn.read()) != -1 )
        {
          uploadFileBufferOut.write(intNextByte);
        }
        uploadFileBufferOut.flush();
      }
      catch( Exception e )
      {
        throw new RuntimeException( "Caught exception in main(): " + e.getMessage() + "; " + e.toString() );
      }
      finally
      {
        try { if( uploadFileBufferOut != null ) uploadFileBufferOut.close(); } catch( Throwable t ) {}
        try { if( xmlFileIn != null ) xmlFileIn.close(); } catch( Throwable t ) {}
      }
      System.out.println( "Finished conversion: success" );
    }
    else
    {
      System.err.println( "Did not find sourceFileName and outputFileName arguments on the command line." );
    }
  }

  protected void openFile(String filename)
                throws FileNotFoundException,
                       IOException
  {
    File file = new File(filename);
    FileOutputStream uploadFileOutputStream  = new FileOutputStream( file );
    BufferedOutputStream uploadFileBufferOut = new BufferedOutputStream( uploadFileOutputStream );
    // The encoding is fixed to UTF-8 regardless of the platform default. FileOutputStream replaces
    // any existing file of that name.
    m_printWriter = new OutputStreamWriter( uploadFileBufferOut, "UTF-8");
  }

  /**
   * Returns null instead of throwing when the text does not match. Only a leading match is needed,
   * so text after a valid timestamp is ignored.
   */
  public static Date parseCollectionDate(String collectionTS)
  {
    ParsePosition pos = new ParsePosition( 0 );

    return s_dateFormat.parse( collectionTS, pos );
  }

  /**
   * Outputs the collection data "seen" at construction time to the file
   * given in the constructor and closes it
   */
  public void write()
             throws IOException, SAXException
  {
    // Write out preamble
    write(getUploadPreamble());
    // Write order is preamble, target mapping, optional annotation, metric rowsets, CMDB
    // instances, long text, end tag. Long text must come after the rowsets because m_longText is
    // filled while rows are written.
    write(getLiveLinkTargetMapping());

    if (Collector.qualifierSpecified("annotation"))
    {
      CommandQualifier annotationQualifier =
        Collector.getQualifier( "annotation" );

      String annotation = annotationQualifier.getQualifierValue();

      if (annotation != null)
      {
        write(getAnnotationRowset(annotation));
      }
    }

    // Write out data table(s)
    String metadataVer = m_resultMap.getMetadataVersion();

    // CMDB results are not written in this loop. They are parsed and held until every regular
    // rowset is out, then written merged by instance type.
    for( String metricCollectionName : (Set<String>)m_resultMap.keySet() )
    {
      CollectionResult result = m_resultMap.getResult( metricCollectionName );

      // CMDB instance data is written grouped by instance type (package, type, model),
      // so the instance data from each result is parsed out and stored in a list.
      if (result.isCmdbFormat() == true)
      {
        collectCmdbInstanceData(result, metadataVer);
        continue;
      }

      // Write out all of the collection results
      write( result, metadataVer );
    }

    // Write collected cmdb instances
    writeCmdbInstanceData();

    // Write long text
    writeLongText();

    // Write out end tag for upload
    write(endUpload());
    // Closing flushes the buffered UTF-8 stream to the file. The writer cannot be reused
    // afterwards, so this method can run only once per instance.
    m_printWriter.close();
  }

  /**
   * Writes out the supplied String to the upload file
   *
   * @param outString            String to write to the upload file
   */
  protected void write(String outString)
          throws IOException
  {
    // The whole string is written; nothing is escaped here, so callers pass already formatted XML.
    m_printWriter.write(outString, 0, outString.length());
  }

  private void write( CollectionResult result, String metadataVer )
             throws IOException
  {
    Target targetObject = m_resultMap.getTargetInstance();
    Date   collectionTimestamp = m_resultMap.getCollectionTimestamp();
    String collectionTimeGMT = s_dateFormat.format(collectionTimestamp);

    // Updated the collection time stamp with timezone domain
    String collectionTimeStamp = collectionTimeGMT + " " + targetObject.getTimeZone();
    String targetType = targetObject.getTargetType();

    String metricCollectionName = result.getMetricCollectionName();
    MetricResult metricResults = null;
    TableDescriptor tableDescriptor = result.getMetricTableDescriptor();
    Vector colDescs = tableDescriptor.getColDescs();
    FieldPosition fp = new FieldPosition(1);
    Vector valueRows = null;

    metricResults = result.getCollectionResult();

    // An absent, null or empty result writes an empty rowset for a normal metric, and nothing at
    // all for an incremental one.
    if( ( metricResults == null ) || ( (valueRows = metricResults.getValueRows()) == null ) || ( valueRows.size() == 0 ) )
    {
      if( s_log.isEnabledFor( Logger.DEBUG ) )
      {
        s_log.debug( "No metric data found for metric "+result.getMetricCollectionName() );
      }

      // An incremental metric without data writes no rowset
      if( !result.isIncrementalMetric() )
      {
        // Start new row set
        write(getBeginMetricRowset(metadataVer, result));

        // Write end of row set
        write(endRowSet());
      }

      return;
    }

    // Start new row set
    write(getBeginMetricRowset(metadataVer, result));

    // Write new row(s)
    StringBuffer buf = new StringBuffer();

    // All rows are built in one buffer and written with a single call after the loop, so the whole
    // rowset is held in memory.
    for(  int iRowIdx = 0; iRowIdx < valueRows.size(); iRowIdx++ )
    {
      ValueRow rowValues = (ValueRow)valueRows.get(iRowIdx);

      buf.append( beginRow() );

      if( tableDescriptor.isCmdbConfigurationItem() )
      {
        // Each CMDB row gets a freshly generated GUID, so uploading the same data twice yields
        // different row ids.
        UploadTags.ROW_FORMAT.format( new String[] {UploadTags.CMDB_IVID_PROPERTY, GUID.generateGuid() }, buf, fp );
      }

      // For OCHECK collections we include the guid
      if( CollectionResult.s_isOCheckCollection )
      {
        String guid = "";
        guid = targetObject.getGUID();
        UploadTags.ROW_FORMAT.format( new String[] {UploadTags.OCHECK_TARGETGUID, guid }, buf, fp );
      }

      for(  int iColumnIdx = 0; iColumnIdx < colDescs.size(); iColumnIdx++ )
      {
        ColumnDescriptor columnDescriptor = (ColumnDescriptor)colDescs.get( iColumnIdx );
        if (! columnDescriptor.isEnabled())
          continue;

        String columnName = columnDescriptor.getColumnName();
        // Values are read by descriptor position, not by a count of enabled columns. A disabled
        // column still holds its slot in the row, so skipping it keeps the later columns aligned.
        String colValue = rowValues.getValue( iColumnIdx );
        // Key example: type "host", collection "CPU" and column "Speed" give
        // "ccr.metric.host.cpu.speed".
        String colNameKey = "ccr.metric." + targetType.toLowerCase() + "." +
          metricCollectionName.toLowerCase() + "." + columnName.toLowerCase();
        // A column disabled through TargetManager is still written, but as an empty-value element,
        // so the row keeps the same column set.
        if (TargetManager.s_disabledColumns.containsKey(colNameKey))
        {
          colValue = null;
        }
        // Column names are upper-cased, except for CMDB configuration items
        if (! tableDescriptor.isCmdbConfigurationItem())
        {
          // Upper-cased with the same fixed locale as the table names, so column and table names
          // match.
          columnName = columnName.toUpperCase( s_locale );
        }

        if( (colValue == null) || (colValue.length() == 0) )
        {
          UploadTags.ROW_NOVALUE_FORMAT.format( new String[] {columnName}, buf, fp );

          continue;
        }

        // A long-text column is written as its digest, and the text itself goes once into the
        // long-text rowset. Identical text in many rows or columns therefore shares one digest and
        // one copy. If the digest cannot be computed, the value is written inline as an ordinary
        // column.
        if( columnDescriptor.isLongText() )
        {
          // Column contains long text
          String digest = null;
          try
          {
            // generate the message digest for column value and replace the
            // column value with digest in the row

            digest = Utils.getDigest(colValue);
            // The first text stored under a digest is kept, and later equal digests reuse it.
            if (!m_longText.containsKey(digest))
            {
              // add digest and its corresponding value to the long text lookup
              m_longText.put(digest, colValue);
            }
            UploadTags.ROW_FORMAT.format( new String[] {columnName, digest}, buf, fp );
          } catch (NoSuchAlgorithmException ex)
          {
            formatColumnValue( columnName, colValue, buf, fp );
          } catch (DigestException ex)
          {
            formatColumnValue( columnName, colValue, buf, fp );
          }
        } else if (columnDescriptor.isToBeReadFromFile() &&
            (this.getClass().equals(XMLUploadWriter.class)) )
        {
          // The column value carries a file path followed by a "$FileDigest=" marker, and
          // everything before the last marker is taken as the path. For example,
          // "/u01/cfg/a.xml$FileDigest=ab12" reads "/u01/cfg/a.xml". This branch runs only when
          // the runtime class is exactly XMLUploadWriter. Subclasses fall through to
          // formatColumnValue and write the raw value. A missing or unreadable file does not stop
          // the upload; an "ERROR: ..." text is written as the column content instead.
          String fileName = colValue.substring(0, colValue.lastIndexOf("$FileDigest="));
          String fileContent = null;
          try {
            if (fileName == null)
              fileContent = "ERROR: File name is NULL";
            else
              fileContent = Utils.getFileContent(new File(fileName));
          } catch (FileNotFoundException ex) {
            fileContent = "ERROR: File " + fileName + " was not found";
          } catch (IOException ex) {
            fileContent = "ERROR: File " + fileName + " could not be read";
          }
          UploadTags.ROW_CDATA_FORMAT.format( new String[] {columnName, fileContent}, buf, fp );
        }
        else
        {
          formatColumnValue( columnName, colValue, buf, fp );
        }
      }

      // For OCHECK collections we include the collection time
      if( CollectionResult.s_isOCheckCollection )
      {
        UploadTags.ROW_FORMAT.format( new String[] {UploadTags.OCHECK_COLLECTIONTS, collectionTimeStamp}, buf, fp );
      }

      buf.append( endRow() );
    }

    // Dump the row array
    write( buf.toString() );

    // Write end of row set
    write(endRowSet());
  }

  /**
   * Instance types from all results are merged so that each type appears as one rowset. A type
   * with a null instance list writes no rowset at all.
   */
  private void writeCmdbInstanceData() throws IOException
  {
    // Merge the instance types collected from all results so that
    // instances belonging to the same type are written as one ROWSET.

    ArrayList instanceTypes = Instances.mergeInstanceTypes(m_cmdbInstanceTypes);

    for (int index = 0; index < instanceTypes.size(); index++)
    {
      Instances instances = (Instances)instanceTypes.get(index);

      ArrayList instanceList = instances.getInstances();

      if (instanceList == null)
      {
        continue;
      }

      // Write the begin and end of the rowset
      write(instances.getInstanceTypeStart());

      for (int i=0; i<instanceList.size(); i++)
      {
        Instance instance = (Instance)instanceList.get(i);

        write(instance.generateUploadXml());
      }

      write(instances.getInstanceTypeEnd());
    }
  }

  /**
   * One row per stored digest, with the digest under DIGEST and the text under PREFIX. Row order
   * follows HashMap iteration and is unspecified.
   */
  private void writeLongText() throws IOException
  {
    if (m_longText.size() == 0)
    {
      // if there is no long text, don't take time to create the string buffer
      return;
    }

    StringBuffer buf = new StringBuffer();
    FieldPosition fp = new FieldPosition(1);

    // opening line of rowset
    UploadTags.LONG_TEXT_ROWSET_HDR.format( new String[] {getProtocolVersion()}, buf, fp );

    Iterator digestItr = m_longText.keySet().iterator();
    String thisDigest, thisLongText;
    MessageFormat msgFormat;
    
    while (digestItr.hasNext())
    {
      thisDigest = (String)digestItr.next();
      thisLongText = (String)m_longText.get(thisDigest);
      buf.append(beginRow());
      UploadTags.ROW_FORMAT.format( new String[] {"DIGEST", thisDigest}, buf, fp );
      msgFormat = null;

      if( XMLOps.hasInvalidCDATA( thisLongText ) )
      {
        thisLongText = XMLOps.filterInvalidCDATA( thisLongText );
        s_log.warn( CollectionMgrMsgID.INVALID_CHARS );
      }

      if( XMLOps.hasSpecialChars( thisLongText ) )
      {
        msgFormat = UploadTags.ROW_CDATA_FORMAT;
      }
      else
      {
        msgFormat = UploadTags.ROW_FORMAT;
      }

      msgFormat.format( new String[] {"PREFIX", thisLongText}, buf, fp );
      buf.append( endRow() );
    }

    // needs end rowset
    buf.append( endRowSet() );
    write( buf.toString() );
  }
}
