/*
 * Holds the fixed tag text and java.text.MessageFormat templates from which the upload XML is
 * built. An UPLOAD header (agent or OCHECK form) opens the document, and optional leading-space
 * attribute fragments are spliced into its last placeholder. One or more ROWSET blocks follow.
 * Each block holds rows framed by BEGIN_ROW and END_ROW, whose columns come from the ROW
 * templates, and END_ROWSET closes the block. END_UPLOAD must come last so the closing tags match
 * their openers.
 */
package oracle.sysman.ccr.collector.collectionMgr;

import java.text.MessageFormat;

//
// Container for XML tags that will be used during the generation
// of the upload xml file
//
public interface UploadTags
{
  /**
   * These names are the same ones spelled as attributes in PROXY_OPTIONAL_ATTRIBUTES.
   */
  public static final String UPLOAD_ATTR_IS_PROXY          = "PROXY";
  public static final String UPLOAD_ATTR_PROXY_HOST        = "PHOST";
  public static final String UPLOAD_ATTR_PROXY_HOME        = "PHOME";
  public static final String UPLOAD_ATTR_PROXY_CFGHOME     = "PCFGHOME";
  
  /**
   * Placeholder {2} fills both MERGE_TIMESTAMP and COLLECTION_TIMESTAMP, so the two always match.
   * {8} follows OCM_CROSS_HOST with no space, so each fragment placed there carries its own
   * leading space. A Number argument is formatted with locale grouping, so 1234 becomes "1,234".
   */
  public static final MessageFormat AGENT_UPLOAD_FORMAT = new MessageFormat("<UPLOAD OMS_PROTOCOL_VERSION=\"{0}\" UPLOAD_TYPE=\"uploadonfetch\" EMD_URL=\"{1}\" MERGE_TIMESTAMP=\"{2}\" CONFIG=\"TRUE\" TARGET_GUID=\"{3}\" COLLECTION_TIMESTAMP=\"{2}\" COLLECTION_NAME=\"{4}\" PRELOAD_PROC=\"ECM_LL.LL_PRELOAD_CALLBACK\" POSTLOAD_PROC=\"ECM_LL.LL_POSTLOAD_CALLBACK\" COLLECTOR_DIFF=\"{5}\" ON_TARGET=\"{6}\" OCM_CROSS_HOST=\"{7}\"{8}>\n");
  /**
   * Unlike the agent header, this one adds VERSION as {5}, so the later indexes shift by one, and
   * a space already precedes {8}.
   */
  public static final MessageFormat OCHECK_UPLOAD_FORMAT = new MessageFormat("<UPLOAD OMS_PROTOCOL_VERSION=\"{0}\" UPLOAD_TYPE=\"uploadonfetch\" EMD_URL=\"{1}\" MERGE_TIMESTAMP=\"{2}\" TARGET_GUID=\"{3}\" COLLECTION_TIMESTAMP=\"{2}\" COLLECTION_NAME=\"{4}\" VERSION=\"{5}\" PRELOAD_PROC=\"ECM_LL.OCHECK_PRELOAD_CALLBACK\" POSTLOAD_PROC=\"ECM_LL.OCHECK_POSTLOAD_CALLBACK\" COLLECTOR_DIFF=\"{6}\" ON_TARGET=\"{7}\" {8}>\n");
  /**
   * Each fragment here starts with a space so it can be joined directly after the previous
   * attribute.
   */
  public static final MessageFormat IS_GC_FORMAT = new MessageFormat(" IS_GC=\"{0}\"");
  public static final MessageFormat OLD_TARGET_GUID = new MessageFormat(" OLD_TARGET_GUID=\"{0}\"");
  public static final String MULTIPLEXED_TRUE_ATTR    = " MULTIPLEXED=\"TRUE\"";
  public static final MessageFormat PROXY_OPTIONAL_ATTRIBUTES = new MessageFormat(" PROXY=\"{0}\" PHOST=\"{1}\" PHOME=\"{2}\"");  

  /**
   * Slots {2}, {3} and {4} take whole pre-formatted element lines, and an empty string drops one.
   */
  public static final MessageFormat LIVELINK_MAPPING_FORMAT = new MessageFormat("<ROWSET OMS_PROTOCOL_VERSION=\"{0}\" SINGLE_ROW=\"TRUE\" TABLE=\"{1}\">\n  <ROW>\n{2}{3}{4}  </ROW>\n</ROWSET>\n");
  /**
   * {0} fills both TARGET_GUID and TARGET_NAME with the same value, and {7} sits after the
   * timezone element, before the line break.
   */
  public static final MessageFormat LIVELINK_TARGET_ROW_FORMAT = new MessageFormat("      <TARGET_GUID>{0}</TARGET_GUID>\n      <TARGET_NAME>{0}</TARGET_NAME>\n      <ORG_ID>{1}</ORG_ID>\n      <HOST_NAME>{2}</HOST_NAME>\n      <AGENT_TARGET_NAME>{3}</AGENT_TARGET_NAME>\n      <TARGET_TYPE>{4}</TARGET_TYPE>\n      <ORACLE_HOME>{5}</ORACLE_HOME>\n      <TIMEZONE_REGION>{6}</TIMEZONE_REGION>{7}\n");
  /**
   * These lines use the same six-space indent and trailing newline as the target row, so they
   * stack inside it.
   */
  public static final MessageFormat LIVELINK_ORACLE_CFGHOME_FORMAT = new MessageFormat("      <ORACLE_CONFIG_HOME>{0}</ORACLE_CONFIG_HOME>\n");
  public static final MessageFormat LIVELINK_FULL_PATH_FORMAT = new MessageFormat("      <FULL_PATH>{0}</FULL_PATH>\n");
  public static final MessageFormat LIVELINK_UNIQUE_ID_FORMAT = new MessageFormat("      <UNIQUE_ID>{0}</UNIQUE_ID>\n");
  
  public static final String LIVELINK_SNAPSHOT_ANNOTATION_ROWSET_HDR = "<ROWSET TABLE=\"MGMT_ECM_SNAPSHOT_ANNOTATION\">\n";

  public static final MessageFormat OCHECK_BEGIN_ROWSET_FORMAT = new MessageFormat("<ROWSET OMS_PROTOCOL_VERSION=\"{0}\" TABLE=\"{1}\" META_VER=\"{2}\" INCREMENTAL=\"{3}\">\n");
  /**
   * This differs from the OCHECK rowset header only by CONFIG="TRUE".
   */
  public static final MessageFormat BEGIN_ROWSET_FORMAT = new MessageFormat("<ROWSET OMS_PROTOCOL_VERSION=\"{0}\" TABLE=\"{1}\" META_VER=\"{2}\" INCREMENTAL=\"{3}\" CONFIG=\"TRUE\">\n");
  /**
   * This adds the package, type and model names as {4} to {6}.
   */
  public static final MessageFormat CMDB_BEGIN_ROWSET_FORMAT = new MessageFormat("<ROWSET OMS_PROTOCOL_VERSION=\"{0}\" TABLE=\"{1}\" META_VER=\"{2}\" INCREMENTAL=\"{3}\" PACKAGE_NAME=\"{4}\" TYPE_NAME=\"{5}\" MODEL_TYPE=\"{6}\" CONFIG=\"TRUE\">\n");
  public static final MessageFormat LONG_TEXT_ROWSET_HDR = new MessageFormat("<ROWSET OMS_PROTOCOL_VERSION=\"{0}\" TABLE=\"MGMT_LONG_TEXT\">\n");
  public static final String       BEGIN_ROW           = "  <ROW>\n";
  /**
   * {0} is both the opening and the closing tag name. {1} is inserted as given, with no escaping.
   */
  public static final MessageFormat ROW_FORMAT         = new MessageFormat("    <{0}>{1}</{0}>\n");
  /**
   * CDATA keeps markup characters in the value literal, provided the value never contains "]]>".
   */
  public static final MessageFormat ROW_CDATA_FORMAT = new MessageFormat("    <{0}><![CDATA[{1}]]></{0}>\n");
  /**
   * This writes a self-closing element for a column with no value.
   */
  public static final MessageFormat ROW_NOVALUE_FORMAT = new MessageFormat("    <{0}/>\n");
  public static final String       END_ROW             = "  </ROW>\n";
  public static final String       END_ROWSET          = "</ROWSET>\n";
  public static final String       END_UPLOAD          = "</UPLOAD>\n";
  /**
   * These are property and table names for CMDB rows, kept with the tag constants for the same
   * upload.
   */
  public static final String CMDB_IVID_PROPERTY                  = "IVID";
  public static final String CMDB_PARENTIVID_PROPERTY            = "cmdbParentIVID";
  public static final String CMDB_PARENT_PROPERTY                = "cmdbParentPropertyName";
  public static final String CMDB_PARENT_PACKAGE_NAME                = "cmdbParentPackageName";
  public static final String CMDB_PARENT_TYPE_NAME                = "cmdbParentTypeName";
  public static final String CMDB_POSITION_PROPERTY            = "cmdbPosition";
  public static final String CMDB_TABLE_NAME                     = "CMDB";
  public static final String OCHECK_COLLECTIONTS                 = "COLLECTION_TIME";
  public static final String OCHECK_TARGETGUID                   = "TARGET_GUID";
  

  
}
