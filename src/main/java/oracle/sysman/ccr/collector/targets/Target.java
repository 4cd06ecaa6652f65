/*
 * Holds one monitored target, built either from the SAX attributes of a Target XML element or from
 * explicit values, together with its instance properties, environment values and associations, and
 * writes it back out as XML. Both constructors fill the fields and then call postCreation, which
 * checks that a name and type exist, adds default instance properties, fixes the time zone and, in
 * GC mode only, computes the GUID property. The GUID is an uppercase hex MD5 over org id, host,
 * name, home and type; generateOldTargetGuid builds a throwaway proxy Target from pre-upgrade
 * values to reproduce the GUID that target used to have. Element properties go through
 * addProperty(Attributes) after the attribute constructor has run, because their handling depends
 * on the proxy flag that ON_HOST sets. storeAssocsByTargetKeys turns the association map from
 * association instances into target-key vectors, and getAssocTarget relies on that having
 * happened.
 */
package oracle.sysman.ccr.collector.targets;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.collectionMgr.XMLUploadWriter;
import oracle.sysman.ccr.collector.gcontext.GCContextManager;
import oracle.sysman.ccr.collector.security.SecurityMgr;
import oracle.sysman.ccr.collector.targets.metadata.DynamicProperties;
import oracle.sysman.ccr.collector.targets.metadata.TargetMetadata;
import oracle.sysman.ccr.collector.timezone.Timezone;
import oracle.sysman.ccr.collector.util.Hostname;
import oracle.sysman.ccr.collector.util.OutOfPlaceUpgradeClient;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.UplinkPath;
import oracle.sysman.ccr.util.XMLOps;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Target implements Serializable
{
	private static final long serialVersionUID = -7196199441270915507L;
    private transient Logger m_log = Logger.getInstance(Target.class);
    private transient MessageBundle m_bundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.targets.Targets");

    /**
     * Instance properties keyed by name, each value a TargetProperty; later puts under the same
     * name replace earlier ones.
     */
    private transient HashMap m_hashProperties = null;
    /**
     * Plain String values keyed by name; getTargetProperty falls back to this map when no instance
     * property matches, and equals compares it too.
     */
    public transient HashMap m_env = null;
    /**
     * Keyed by association id; the values are TargetAssocTargetInstance objects until
     * storeAssocsByTargetKeys replaces them with four-element target-key Vectors.
     */
    public transient HashMap m_hashTargetAssocs = null;

    private String m_strUniqueId = null;
    private String m_strTargetName = null;
    private String m_strTargetType = null;
    private String m_strTimeZone = null;
    private String m_strDisplayName = "";
    private String m_strOnHost = "";
    private boolean m_bDisabled = false;
    private String m_strVersion = "";
    /**
     * Set from the NO_EMD_URL attribute or the bOnHost argument, and used only by equals.
     */
    private boolean m_bOnHost = false;
    private String m_oracleHome = null;
    private String m_configHome = null;
    private String m_hostName = null;
    private boolean m_isProxyTarget = false;
    /**
     * Chooses config home over oracle home in getTargetHomeForGUID; it is cleared when the config
     * home is empty, the type is oracle_home or an ON_HOST attribute makes the target a proxy.
     */
    private boolean m_useCfgHomeForGUID = true;
    /**
     * Filled only by the attribute constructor, from Collector.getFullPath.
     */
    private String m_fullPath = null;

    /**
     * Stays null until generateTargetGUIDProperty, generateGUIDForImport or setGUID runs; getGUID
     * throws while it is null.
     */
    private String m_strGUID = null;

    public static final String HOST_TARGET = "host";
    private static final String RAC_DATABASE = "rac_database";
    private static final String WEBSPHERE_TARGET = "ibm";
    private static final String BEA_TARGET = "bea";
    private static final String IAS_FARM_TARGET = "oracle_ias_farm";
    private static final String IAS_CLUSTER_TARGET = "oracle_ias_cluster";
    private static final String CLUSTER_TARGET = "cluster";
    private static final String ORACLE_HOME_TARGET = "oracle_home";

    /**
     * Written by a CCR_COLLECTION_TIMESTAMP_OVERRIDE property or by
     * setCollectionTimestampOverride; both timestamp getters return this one field.
     */
    private transient Date m_dateCollection = null;

    public static final String INSTANCE_PROP_ORACLE_HOME = "OracleHome";
    public static final String INSTANCE_PROP_IS_PROXY_TARGET = "IsProxyTarget";
    public static final String INSTANCE_PROP_OCM_PROXY_HOST = "OcmProxyHost";
    public static final String INSTANCE_PROP_OCM_PROXY_ORACLE_HOME = "OcmProxyOracleHome";
    public static final String INSTANCE_PROP_OCM_PROXY_CONFIG_HOME = "OcmProxyConfigHome";
    public static final String INSTANCE_PROP_OCM_CROSS_HOST = "OCM_CROSS_HOST";
    public static final String INSTANCE_PROP_IS_REMOTE = "IS_REMOTE";
    public static final String INSTANCE_PROP_MULTIPLEXED = "MULTIPLEXED";
    private static final String GUID_PROP = "GUID";
    private static final String CCR_COLLECTION_TIMESTAMP_OVERRIDE = "CCR_COLLECTION_TIMESTAMP_OVERRIDE";
    public static final String ATTR_UNIQUE_ID = "UNIQUE_ID";
    public static final String ATTR_TYPE = "TYPE";
    public static final String ATTR_NAME = "NAME";
    public static final String ATTR_DISPLAY_NAME = "DISPLAY_NAME";
    public static final String ATTR_ON_HOST = "ON_HOST";
    public static final String ATTR_NO_EMD_URL = "NO_EMD_URL";
    public static final String ATTR_TIMEZONE_REGION = "TIMEZONE_REGION";
    public static final String ATTR_DISABLED = "DISABLED";
    public static final String ATTR_VERSION = "VERSION";
    public static final String TARGET = "Target";

    public Target(String strName, String strType, boolean bDisabled, String strDisplayName, boolean bOnHost, String hostName, String oracleHome, String configHome, boolean isProxyTarget, String strOnHost, String strTimeZone, String strVersion) throws SAXException
    {
        // Passes no unique id and no property map, so only the default properties and any proxy
        // host property end up in the map.
        this(strName, strType, bDisabled, strDisplayName, bOnHost, hostName, oracleHome, configHome, isProxyTarget, strOnHost, strTimeZone, strVersion, null, null);
    }

    /**
     * The props entries are stored as TargetProperty before anything else, bypassing
     * setCollectionTimestamp, so a timestamp override passed this way does not set
     * m_dateCollection. Default properties added later in postCreation overwrite entries with the
     * same names.
     */
    public Target(String strName, String strType, boolean bDisabled, String strDisplayName, boolean bOnHost, String hostName, String oracleHome, String configHome, boolean isProxyTarget, String strOnHost, String strTimeZone, String strVersion, String uniqueId, Map props) throws SAXException
    {
        m_hashProperties = new HashMap();
        m_env = new HashMap();
        m_hashTargetAssocs = new HashMap();
        if(props!=null) {
        	for(Iterator itr= props.keySet().iterator();itr.hasNext();) {
        		String key = (String)itr.next();
        		String val = (String)props.get(key);
        		m_hashProperties.put(key, new TargetProperty(key,val));
        	}
        }
        m_strTargetName = strName;
        m_strTargetType = strType;
        m_bDisabled = bDisabled;
        m_strDisplayName = strDisplayName;
        m_bOnHost = bOnHost;
        m_hostName = hostName;

        m_useCfgHomeForGUID = true;
        // The config home is used for the GUID only when it is non-empty and the type is not
        // oracle_home, compared ignoring case.
        if (configHome == null || configHome.length() == 0 || m_strTargetType.equalsIgnoreCase(ORACLE_HOME_TARGET))
            m_useCfgHomeForGUID = false;

        m_oracleHome = oracleHome;
        m_configHome = configHome;
        m_isProxyTarget = isProxyTarget;

        m_strOnHost = strOnHost;

        // For a proxy with on-host "HostA" the host becomes "hosta", so the GUID key does not
        // change with the case of the on-host text; with a null on-host the hostName argument is
        // kept as given.
        if (m_isProxyTarget)
        {
            //for proxy targets, set the host name to the on host value.
            //also, if the on host is null, then use the hostname instead
            //need to lower case the on host variable as this is used in the GUID
            m_hostName = m_strOnHost == null ? m_hostName : m_strOnHost.toLowerCase();
            //propagate hostname to instance properties
            addProperty(Target.INSTANCE_PROP_OCM_PROXY_HOST,m_hostName);
        }

        m_strVersion = strVersion;
        m_strUniqueId = uniqueId;
        // An empty unique id is turned into null so that generateGuid and getUniqueId treat "" the
        // same as no unique id.
        if (m_strUniqueId == null || m_strUniqueId.equals(""))
            m_strUniqueId = null;

        // The false flag makes postCreation map strTimeZone to a supported region instead of using
        // the collector's region.
        postCreation(false, strTimeZone);
    }

    public Target(Attributes attrs) throws SAXException
    {
        m_hashProperties = new HashMap();
        m_env = new HashMap();
        m_hashTargetAssocs = new HashMap();

        // Homes, full path and host start from the running collector and this machine; attributes
        // and later properties may replace them.
        m_oracleHome = Collector.getOracleHome();
        m_configHome = Collector.getConfigHome();
        // m_useCfgHomeForGUID keeps its initial true only when the collector has a non-empty
        // config home.
        if (m_configHome == null || m_configHome.length() == 0)
            m_useCfgHomeForGUID = false;

        m_fullPath = Collector.getFullPath();
        m_hostName = Hostname.getHostname();

        //Process the attributes
        for (int i = 0; i < attrs.getLength(); i++)
        {
            // Names are matched exactly and case-sensitively; an unknown attribute only produces a
            // warning, so parsing goes on.
            String attrName = attrs.getQName(i);
            if (attrName.equals(ATTR_NAME))
            {
                m_strTargetName = attrs.getValue(i);
            }
            else if (attrName.equals(ATTR_TYPE))
            {
                m_strTargetType = attrs.getValue(i);
                if (m_strTargetType.equalsIgnoreCase(ORACLE_HOME_TARGET))
                    m_useCfgHomeForGUID = false;
            }
            else if (attrName.equals(ATTR_DISABLED))
            {
                // Boolean.valueOf yields true only for "true" in any case; any other text, such as
                // "yes", gives false.
                m_bDisabled = Boolean.valueOf(attrs.getValue(i)).booleanValue();
            }
            else if (attrName.equals(ATTR_DISPLAY_NAME))
            {
                m_strDisplayName = attrs.getValue(i);
            }
            else if (attrName.equals(ATTR_NO_EMD_URL))
            {
                m_bOnHost = Boolean.valueOf(attrs.getValue(i)).booleanValue();
            }
            else if (attrName.equals(ATTR_ON_HOST))
            {
                // ON_HOST makes this a proxy target: the config home is dropped, so the GUID uses
                // the oracle home until an OcmProxyConfigHome property arrives, and the host
                // becomes the lower-cased on-host value.
                m_strOnHost = attrs.getValue(i);
                m_isProxyTarget = true;
                m_configHome = null;
                m_useCfgHomeForGUID = false;
                m_hostName = attrs.getValue(i).toLowerCase();
                //propagate hostname to instance properties
                addProperty(Target.INSTANCE_PROP_OCM_PROXY_HOST,m_hostName);

            }
            else if (attrName.equals(ATTR_TIMEZONE_REGION))
            {
                // This value is replaced by setTimeZone when postCreation runs with the true flag.
                m_strTimeZone = attrs.getValue(i);
            }
            else if (attrName.equals(ATTR_VERSION))
            {
                m_strVersion = attrs.getValue(i);
            }
            else if (attrName.equals(ATTR_UNIQUE_ID))
            {
                m_strUniqueId = attrs.getValue(i);
                // An empty UNIQUE_ID becomes null so that it does not drive the GUID.
                if (m_strUniqueId.equals("")) m_strUniqueId = null;
            }
            else if (m_log.isEnabledFor(Logger.WARN))
                m_log.warn(TargetsMsgID.UNSUPPORTED_TARGET_ATTR, new String[]{attrName});
        }
        // The true flag makes postCreation take the collector's supported region, not
        // TIMEZONE_REGION.
        postCreation(true, null);
    }

    /**
     * Writes NAME, TYPE, DISPLAY_NAME, IsProxyTarget and IS_REMOTE as properties; the booleans are
     * stored as "true" or "false", and a null display name is stored as a property with a null
     * value.
     */
    void addDefaultInstanceProperties()
    {
    	//Add default instance properties
    	addProperty(Target.ATTR_NAME, getTargetName());
    	addProperty(Target.ATTR_TYPE, getTargetType());
        addProperty(Target.ATTR_DISPLAY_NAME, getDisplayName());
        addProperty(Target.INSTANCE_PROP_IS_PROXY_TARGET,new Boolean(m_isProxyTarget).toString());

        boolean remoteGridAgent = Collector.isRemoteGridAgentMode();
        addProperty(Target.INSTANCE_PROP_IS_REMOTE,new Boolean(remoteGridAgent).toString());

    }

    void addProperty(String name, String value)
    {
        // Replaces any property of the same name and then checks whether this name is the
        // collection timestamp override.
        m_hashProperties.put(name, new TargetProperty(name, value));
        setCollectionTimestamp(name, value);
    }

    void addProperty(Attributes attrs) throws SAXException
    {
        // Handles one property element read from XML; proxy targets keep the host that came from
        // ON_HOST, while proxy and grid-agent home properties redirect the homes used by the GUID
        // and target key. Any GUID already computed in postCreation is not recomputed here.
        TargetProperty pty = new TargetProperty(attrs);

        // Ignore the proxy host property for proxy targets
        if (m_isProxyTarget && pty.getName().equals(INSTANCE_PROP_OCM_PROXY_HOST))
        {
            if (m_log.isEnabledFor(Logger.WARN))
                m_log.warn(TargetsMsgID.PROXY_HOST_PROP_IGNORED, new String[]{m_strTargetName});
        }
        else
        {
            m_hashProperties.put(pty.getName(), pty);

            // Set the collection timestamp override if necessary
            setCollectionTimestamp(pty.getName(), pty.getValue());

            // proxy oracle home
            if (m_isProxyTarget && pty.getName().equals(INSTANCE_PROP_OCM_PROXY_ORACLE_HOME))
            {
                m_oracleHome = pty.getValue();
                // If the config home is still null (it always is right after ON_HOST), the GUID
                // uses this oracle home. If OcmProxyConfigHome was read first, the config home is
                // set and the flag stays true, so the config home still wins.
                if (m_configHome == null)
                    m_useCfgHomeForGUID = false;
            }

            // proxy config home
            if (m_isProxyTarget && pty.getName().equals(INSTANCE_PROP_OCM_PROXY_CONFIG_HOME))
            {
                m_configHome = pty.getValue();
                // A proxy config home always switches the GUID to the config home, whatever order
                // the two home properties arrive in.
                m_useCfgHomeForGUID = true;
            }
            //In grid agent mode, use the property OracleHome as the oracle home for non-proxy targets
            if (UplinkPath.gridAgentMode())
            {
                // non proxy oracle home
                if (!m_isProxyTarget && pty.getName().equals(INSTANCE_PROP_ORACLE_HOME))
                {
                    // Only in grid agent mode does a non-proxy target's OracleHome property
                    // replace the collector's oracle home, which changes getTargetHome and the
                    // target key.
                    m_oracleHome = pty.getValue();
                }

            }
        }
    }

    public void addTargetAssoc(Attributes attrs) throws SAXException
    {
        // The association is built from the element attributes; a second association with the same
        // id replaces the first in the map.
        TargetAssocTargetInstance assoc = new TargetAssocTargetInstance (attrs);

        m_hashTargetAssocs.put(assoc.getAssocId(), assoc);
    }

    /** Compare the assocs of this target and the given set of assocs.
     * @param assocs the assocs to compare against
     * @return true if no assoc is shared
     */
    public boolean assocsDisjointWith(Set assocs) {
    	// Membership is decided by the elements' equals and hashCode; a target with no
    	// associations is always disjoint and returns true.
    	Collection tats = m_hashTargetAssocs.values();
    	// We need to make a new set because retainAll is destructive
    	HashSet ourAssocs = new HashSet(tats);
    	ourAssocs.retainAll(assocs);
    	return ourAssocs.isEmpty();
    }

    public void disable(boolean bDisabled)
    {
        m_bDisabled = bDisabled;
    }

    /**
     * Two targets match when name, type, optional strings (null equal to null), both flags, every
     * instance property and every environment value match. Homes, host, proxy flag, GUID, unique
     * id and associations are not compared.
     */
    public boolean equals(Target other)
    {
        boolean isEqual = false;
        if (other == null)
            return isEqual;

        else if (other == this)
        {
            isEqual = true;
        }
        else if (m_strTargetName.equals(other.m_strTargetName) &&
                       m_strTargetType.equals(other.m_strTargetType) &&
                       sameValue(m_strDisplayName, other.m_strDisplayName) &&
                       sameValue(m_strOnHost, other.m_strOnHost) &&
                       sameValue(m_strTimeZone, other.m_strTimeZone) &&
                       sameValue(m_strVersion, other.m_strVersion) &&
                       m_bDisabled == other.m_bDisabled &&
                       m_bOnHost == other.m_bOnHost)
        {
            Set myKeySet = m_hashProperties.keySet();
            Set otherKeySet = other.m_hashProperties.keySet();
            Iterator iter = myKeySet.iterator();


            isEqual = true;
            // Equal sizes plus a match for each of this target's keys means both maps hold the
            // same key set.
            if (myKeySet.size() != otherKeySet.size())
                isEqual = false;
            else
                while (iter.hasNext() && isEqual)
                {
                    String strKey = (String)iter.next();
                    isEqual = ((TargetProperty)m_hashProperties.get(strKey)).equals((TargetProperty)other.m_hashProperties.get(strKey));
                 }

            //compare the environment variables as well
            if (isEqual)
            {
                myKeySet = m_env.keySet();
                otherKeySet = other.m_env.keySet();
                iter = myKeySet.iterator();

                if (myKeySet.size() != otherKeySet.size())
                    isEqual = false;
                else
                    while (iter.hasNext() && isEqual)
                    {
                        String strKey = (String)iter.next();
                        // A key missing from the other environment makes String.equals(null)
                        // false, so the targets differ.
                        isEqual = ((String)m_env.get(strKey)).equals((String)other.m_env.get(strKey));
                     }

            }



        }
        return isEqual;
    }

    // true when both values are null or equal
    private static boolean sameValue(String value, String other)
    {
        return value == null ? other == null : value.equals(other);
    }

    public void evaluateDynProps(Vector vecDynProps) throws SAXException
    {
        // Each DynamicProperties object is evaluated against this target in vector order, so a
        // later one sees properties set by an earlier one.
        for (int i = 0; i < vecDynProps.size(); i++)
        {
            ((DynamicProperties)vecDynProps.get(i)).evaluate(this);
        }
    }

    private String generateGUID() throws SAXException
    {
        // The org id comes from the GC context in GC mode and from the security manager otherwise;
        // a null id is later treated as "".
        String customerOrgId = null;
        if(UplinkPath.isGCMode())
        {
           customerOrgId = GCContextManager.getGCContext().getOrgId();
        }
        else
        {
           customerOrgId = SecurityMgr.getInstance().getCustomerOrgId();
        }
        return generateGuid(customerOrgId,getTargetHostForGUID());
    }

    /**
     * Uses the caller's org id and host exactly as given, skipping the host blanking of
     * getTargetHostForGUID, and stores the result as both field and GUID property.
     */
    public void generateGUIDForImport(String org_id, String hostName) throws SAXException {
        m_strGUID = generateGuid(org_id,hostName);
        m_log.debug("target GUID is "+ m_strGUID);
        addProperty(GUID_PROP, m_strGUID);
    }

    private String generateGuid(String customerOrgId,String hostName) throws SAXException {
        // Null org id and host become "", so they leave empty slots in the key instead of failing.
        String strGroupId = customerOrgId == null ? "" : customerOrgId;
        String host = hostName == null ? "" : hostName;

        String targetHome = getTargetHomeForGUID();
        if (targetHome == null)
            targetHome = "";

        String targetName = getTargetName();

        // If a uniqueId is used, then don't use target host or home.
        String uniqueId = getUniqueId();
        // With a unique id, host and home are blanked and the id takes the place of the name, so
        // the GUID no longer depends on where the target lives.
        if (uniqueId != null && uniqueId.length() > 0)
        {
            host = "";
            targetHome = "";
            targetName = uniqueId;
        }

        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            String key = strGroupId + ':' + host;
            // Only the org id, host and type are lower-cased. For org "O1", host "HostA", name
            // "db1", home "/u01/h" and type "oracle_database" the key is
            // "o1:hosta:db1:/u01/h:oracle_database"; with unique id "U9" it becomes
            // "o1::U9::oracle_database".
            key = key.toLowerCase() + ':' + targetName + ':' + targetHome + ':' + getTargetType().toLowerCase();

            if (m_log.isEnabledFor(Logger.DEBUG))
                m_log.debug("Target " + getTargetName() + "," + getTargetType() + " is using a MD5 key of: " + key);

            // The key text is turned into bytes with the platform default charset before hashing.
            byte[] data = md.digest(key.getBytes());
            StringBuffer strBuffer = new StringBuffer();

            for (int i = 0; i < data.length; i++)
            {
                // Masking with 0xFF stops sign extension, so a byte of -1 gives "ff" and not eight
                // hex digits; a byte of 10 gives "a", padded to "0a".
                String str = Integer.toHexString(data[i] & 0xFF);
                if (str.length() == 1)
                    str = "0" + str;

                strBuffer.append(str);
            }
            // The 16 MD5 bytes give 32 hex characters, uppercased, so 0x0a appears as "0A".
            return strBuffer.toString().toUpperCase();
        }
        catch (NoSuchAlgorithmException e)
        {
            // The missing algorithm is reported as a SAXException so callers deal with a single
            // exception type.
            throw new SAXException("Unable to get MD5 GUID\n" + e.getMessage());
        }
    }

    /**
     * This method is used to generate an old version of target guid for out-of-place upgrades.
     *
     * @return the old version of target guid, or null if there is no old information.
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     */
    public String generateOldTargetGuid() throws ParserConfigurationException, SAXException, IOException
    {
        // Starts from the current GUID inputs, lets the upgrade file and then OLD_* instance
        // properties replace them, and returns null when neither gives any old value.
        String host = getTargetHostForGUID();
        String targetHome = getTargetHomeForGUID();
        String targetName = getTargetName();
        String targetType = getTargetType();
        String configHome = m_configHome;
        String oracleHome = m_oracleHome;

        String uniqueId = getUniqueId();

        //OK see if theres anything to generate for
        boolean oohTarget = OutOfPlaceUpgradeClient.parseXml();
        String oohOldHost = OutOfPlaceUpgradeClient.getOldHost();
        String oohExpectedOldConfigHome = OutOfPlaceUpgradeClient.getOldOracleConfigHome();
        String oohExpectedOldOracleHome = OutOfPlaceUpgradeClient.getOldOracleHome();


        // Proxy targets and GC mode never use the upgrade file values, though OLD_* properties
        // still apply to them.
        boolean ignoreOOH = isProxyTarget() || UplinkPath.isGCMode();

        if (oohTarget  && !ignoreOOH)
        {
            if (!(oohOldHost == null || oohOldHost.equals("")))
            {
                host = oohOldHost;
            }

            // The old config home is preferred; the old oracle home is used only when no old
            // config home is present.
            if (!(oohExpectedOldConfigHome == null || oohExpectedOldConfigHome.equals("")))
            {               
                targetHome = oohExpectedOldConfigHome;
            }
            else if (!(oohExpectedOldOracleHome == null || oohExpectedOldOracleHome.equals("")))
            {
                targetHome = oohExpectedOldOracleHome;
            }
        }

        //See if the target has any old instance props
        String propOldTargetName = getTargetProperty("OLD_NAME");
        String propOldTargetUID = getTargetProperty("OLD_UNIQUE_ID");
        String propOldConfigHome = getTargetProperty("OLD_ORACLE_CONFIG_HOME");
        String propOldOracleHome = getTargetProperty("OLD_ORACLE_HOME");
        String propOldHost = getTargetProperty("OLD_HOST");

        // A value that is blank after trimming, such as "  ", counts as absent.
        boolean hasOldTargetName = propOldTargetName != null && !propOldTargetName.trim().equals("");
        boolean hasOldTargetUID = propOldTargetUID != null && !propOldTargetUID.trim().equals("");
        boolean hasOldConfigHome = propOldConfigHome != null && !propOldConfigHome.trim().equals("");
        boolean hasOldOracleHome = propOldOracleHome != null && !propOldOracleHome.trim().equals("");
        boolean hasOldHost = propOldHost != null && !propOldHost.trim().equals("");
        boolean hasOldInfo = hasOldTargetName || hasOldTargetUID || hasOldConfigHome || hasOldOracleHome || hasOldHost;

        //Check for OOH xml info
        if (!hasOldInfo)
        {
            // With no old properties and no usable upgrade file, there is no old GUID to produce.
            if (!oohTarget || ignoreOOH) return null;

            if ((oohOldHost != null && !oohOldHost.trim().equals("")) ||
                    (oohExpectedOldConfigHome != null && !oohExpectedOldConfigHome.trim().equals("")) ||
                    (oohExpectedOldOracleHome != null && !oohExpectedOldOracleHome.trim().equals("")))
            {
                //Only OOH xml info: the old GUID is generated without a unique id
                targetHome = targetHome == null ? "" : targetHome;
                // File.getPath normalises the path, so "/u01/app/" becomes "/u01/app", and an
                // empty home stays "".
                File oohTargetHome = new File(targetHome);

                // The temporary target is a proxy whose on-host is the host, so its host is
                // lower-cased and its config home is null; its GUID therefore uses this home path
                // with no unique id.
                Target oohTargetInstance = new Target(
                        targetName,
                        targetType,
                        false,
                        null,
                        false,
                        host,
                        oohTargetHome.getPath(),
                        null,
                        true,
                        host,
                        m_strTimeZone,
                        m_strVersion,
                        null,
                        null
                        );

                return oohTargetInstance.generateGUID();
            }
            else
            {
                return null;
            }
        }


        //Old instance props override the OOH values; the config home wins over the oracle home
        if (hasOldTargetName)
            targetName = propOldTargetName;

        if (hasOldTargetUID)
            uniqueId = propOldTargetUID;

        if (hasOldOracleHome)
            targetHome = propOldOracleHome;

        if (hasOldConfigHome)
            targetHome = propOldConfigHome;

        if (hasOldHost)
            host = propOldHost;

        //Use a null display name
        targetHome = targetHome == null ? "" : targetHome;
        File fileTargetHome = new File(targetHome);

        //initialize a new target element.
        Target newTarget = new Target(
                targetName,
                targetType,
                false,
                null,
                false,
                host,
                fileTargetHome.getPath(),
                null,
                true,
                host,
                m_strTimeZone,
                m_strVersion,
                uniqueId,
                null
                );

        return newTarget.generateGUID();

    }

    void generateTargetGUIDProperty() throws SAXException
    {
        //need to generate the GUID property
        m_strGUID = generateGUID();
        m_log.debug("target GUID is "+ m_strGUID);
        addProperty(GUID_PROP, m_strGUID);
    }

    public Vector getAssocTarget(String strTargetAssocId)
    {
        // The cast holds only after storeAssocsByTargetKeys has run; before that the map values
        // are association instances.
        return (Vector)m_hashTargetAssocs.get(strTargetAssocId);
    }

    private String getAttributesStr()
    {
        // Only NAME, TYPE, DISABLED and, for proxies, ON_HOST are written, so display name,
        // version, time zone and unique id do not appear in the XML attributes.
        Boolean onHost = new Boolean(m_bOnHost);
        Boolean disabled = new Boolean(m_bDisabled);
        StringBuffer strReturn = new StringBuffer();

        strReturn.append(XMLOps.makeNVPair(ATTR_NAME, m_strTargetName));
        strReturn.append(XMLOps.makeNVPair(ATTR_TYPE, m_strTargetType));
        // ON_HOST is written from m_hostName, which for proxies is the lower-cased on-host value
        // and not m_strOnHost.
        if(m_isProxyTarget)
            strReturn.append(XMLOps.makeNVPair(ATTR_ON_HOST, m_hostName));
        strReturn.append(XMLOps.makeNVPair(ATTR_DISABLED, disabled.toString()));

        // trim removes any whitespace at the ends of the joined pairs.
        return strReturn.toString().trim();
    }

    public Date getCollectionTimestamp()
    {
        return m_dateCollection;
    }

    public Date getCollectionTimestampOverride()
    {
        // Returns the same field as getCollectionTimestamp.
        return m_dateCollection;
    }

    public final String getConfigHome()
    {
        return m_configHome;
    }

    public String getDisplayName()
    {
        return m_strDisplayName;
    }

    public final String getFullPath()
    {
        return m_fullPath;
    }

    public String getGUID()
    {
        // Outside GC mode the constructors leave the GUID unset, so callers must first set or
        // generate it.
        if (m_strGUID != null)
            return m_strGUID;
        else
            throw new RuntimeException("Target is not fully instatiated!");
    }

    private String getPropertyElmtsStr()
    {
        // Property elements follow HashMap iteration order, which has no fixed sequence.
        Set mySetOfKeys = m_hashProperties.keySet();
        Iterator iter = mySetOfKeys.iterator();
        StringBuffer strReturn = new StringBuffer();

        while (iter.hasNext())
        {
            String strKey = (String)iter.next();
            //GUID should not be xml'ized
            if(!strKey.equals(GUID_PROP)){
            	// Every property except GUID is written, using each TargetProperty's own XML form.
            	strReturn.append(((TargetProperty)m_hashProperties.get(strKey)).toXML().toString());
            }
        }

        return strReturn.toString();
    }

    public HashMap getTargetAllProperties()
    {
        // Returns the internal map itself, so changes made by callers change this target's
        // properties.
        return m_hashProperties;
    }

    public final String getTargetHome()
    {
        return m_oracleHome;
    }

    private String getTargetHomeForGUID()
    {
          // Host, bea, ibm, oracle_ias_farm and oracle_ias_cluster types, compared ignoring case,
          // get an empty home in the GUID; other types use the config or oracle home as
          // m_useCfgHomeForGUID selects.
          if (getTargetType().equalsIgnoreCase(HOST_TARGET) ||
              getTargetType().equalsIgnoreCase(BEA_TARGET) ||
              getTargetType().equalsIgnoreCase(WEBSPHERE_TARGET) ||
              getTargetType().equalsIgnoreCase(IAS_FARM_TARGET) ||
              getTargetType().equalsIgnoreCase(IAS_CLUSTER_TARGET))
              {
            return "";
          }
          else
             return (m_useCfgHomeForGUID ? m_configHome : m_oracleHome);
    }

    public final String getTargetHost()
    {
        return m_hostName;
    }

    private String getTargetHostForGUID()
    {
        // The host is left out of the GUID for types whose metadata says they cross hosts, for an
        // OCM_CROSS_HOST value of "true" in any case, and for the rac_database, cluster and farm
        // or cluster types, which are matched case-sensitively here.
        TargetMetadata tm = TargetManager.getInstance().getTargetMetadata(getTargetType());
        String crossHost = getTargetProperty(INSTANCE_PROP_OCM_CROSS_HOST);
        boolean xHost = crossHost != null && crossHost.equalsIgnoreCase("TRUE");
        return (tm.targetTypeCrossesHosts()
                || xHost
                ||getTargetType().equals(RAC_DATABASE)
                ||getTargetType().equals(CLUSTER_TARGET)
                ||getTargetType().equals(IAS_FARM_TARGET)
                ||getTargetType().equals(IAS_CLUSTER_TARGET)
              )?"":m_hostName;
    }

    /**
     * @return a list formed as follows:
     * 0 = HostName
     * 1 = ORACLE_HOME
     * 2 = Type
     * 3 = Name
     */
    public Vector getTargetKey()
    {
        // The key uses the real host and home, not the blanked forms used for the GUID.
        return getTargetKey(getTargetHost(), getTargetHome(), getTargetType(), getTargetName());
    }

    /**
     * @return a list formed as follows:
     * 0 = HostName
     * 1 = ORACLE_HOME
     * 2 = Type
     * 3 = Name
     */
    public static Vector getTargetKey(String hostName, String home, String type, String name)
    {
        // Callers read the parts by position, as getTargetType(Vector) does with index 2, so the
        // order must stay host, home, type, name.
        Vector targetKey = new Vector(4);
        targetKey.addElement(hostName);
        targetKey.addElement(home);
        targetKey.addElement(type);
        targetKey.addElement(name);
        return targetKey;
    }

    public final String getTargetName()
    {
        return m_strTargetName;
    }

    public String getTargetProperty(String strPropertyName)
    {
        //Get the value of the property
        TargetProperty prop = (TargetProperty)m_hashProperties.get(strPropertyName);
        // The environment map is checked only when no instance property has this name; a property
        // whose value is null returns null without that fallback.
        if (prop == null)
        {
            String strValue = (String)m_env.get(strPropertyName);
            if(null == strValue && m_log.isEnabledFor(Logger.DEBUG))
            {
	            m_log.debug("Instance Property ("+strPropertyName+") not found for target ("+getTargetName()+","+getTargetType()+")");
            }
            return strValue;
        }
        else
        {
            return prop.getValue();
        }
    }

    public final String getTargetType()
    {
        return m_strTargetType;
    }

    /**
     * @return the type element of the given target key
     */
    public static String getTargetType(Vector targetKey)
    {
        return (String)targetKey.get(2);
    }

    public String getTimeZone()
    {
        return m_strTimeZone;
    }

    public final String getUniqueId()
    {
        return m_strUniqueId;
    }

    public boolean hasTargetAssocs()
    {
        return !m_hashTargetAssocs.isEmpty();
    }

    public boolean isDisabled()
    {
        return m_bDisabled;
    }

    public boolean isMultiplexed()
    {
        String value = getTargetProperty(INSTANCE_PROP_MULTIPLEXED);
        // True only when the property text is "true" in any case; a missing property gives false.
        return Boolean.valueOf(value).booleanValue();
    }

    public boolean isProxyTarget()
    {
        return m_isProxyTarget;
    }

    /**
     *
     * @return True if this target is running on a remote host.
     */
    public boolean isRemote()
    {
        // Remote means a non-empty on-host value; targets read from XML without ON_HOST keep the
        // initial "".
        if(m_strOnHost != null && m_strOnHost.length() > 0)
        {
            return true;
        }
        return false;
    }

    /*
    * Common code that is needed to be done after the target object is created
    * based on the attributes or created as an object instance.
    */
    private void postCreation(boolean isFromAttributes, String timeZone) throws SAXException
    {
        //check to make sure that both the NAME and TYPE attributes are found in the target
        if (m_strTargetName == null || m_strTargetType == null)
            throw new SAXException("TARGET element does not have a NAME or TYPE");

        //Add default instance properties
        addDefaultInstanceProperties();

        //targets read from attributes get the supported region, others the region matching the given time zone
        if(isFromAttributes)
        {
            // Targets read from XML always take the collector's supported region, replacing any
            // TIMEZONE_REGION attribute.
            setTimeZone();
        }
        else
            {
            if(timeZone != null)
            {
                // An explicit time zone is mapped to a supported region; a null one leaves the
                // time zone null.
                m_strTimeZone = Timezone.getInstance().findSupportedRegion(timeZone);
            }
            else
            {
                m_strTimeZone = null;
            }
            }
        //need to generate target GUID property only for GC mode
        if(UplinkPath.isGCMode())
        {
          generateTargetGUIDProperty();
        }
        //log that this target is being processed
        m_log.info(TargetsMsgID.PROCESSING_TARGET, new String[]{getTargetName(), getTargetType()});
    }

    private void setCollectionTimestamp(String strPropertyName, String strPropertyValue)
    {
        //See if the collection override attribute was found
        if (strPropertyName.equals(CCR_COLLECTION_TIMESTAMP_OVERRIDE))
        {
            //parse the date and overwrite the collection timestamp
            m_dateCollection = XMLUploadWriter.parseCollectionDate(strPropertyValue);

            // An unparsable override leaves m_dateCollection null, which also clears any earlier
            // override, and logs a warning.
            if (m_dateCollection == null)
            {
                if (m_log.isEnabledFor(Logger.WARN))
                {
                    //Invalid timestamp override
                    m_log.warn(TargetsMsgID.INVALID_COLLECTION_TS_OVERRIDE, new String[]{m_strTargetName, m_strTargetType, strPropertyValue});
                }
            }
        }
    }

    public void setCollectionTimestampOverride(Date dateCollectionTimestampOverride)
    {
        m_dateCollection = dateCollectionTimestampOverride;
    }

    public void setGUID(String strGUID)
    {
        // The given GUID is used as is and also stored as the GUID property, which
        // getPropertyElmtsStr leaves out of the XML.
        m_strGUID = strGUID;
        m_log.debug("SETGUID target GUID is "+m_strGUID);
        addProperty(GUID_PROP, m_strGUID);
    }

    private void setTimeZone()
    {
        m_strTimeZone = Timezone.getInstance().getSupportedRegion();
    }

    public void storeAssocsByTargetKeys()
    {
        // With no associations the map is left unchanged.
        if (m_hashTargetAssocs.isEmpty())
        {
            return;
        }

        HashMap assocs = new HashMap();

        // Replace each association instance by the key of its associated target
        Iterator itr = m_hashTargetAssocs.keySet().iterator();
        while(itr.hasNext()) {
        	Object key = itr.next();
        	TargetAssocTargetInstance tati = (TargetAssocTargetInstance)m_hashTargetAssocs.get(key);
        	// Each key takes this target's own host and home with the associated target's type and
        	// name. After this method the map values are Vectors, so a second call would fail on
        	// the cast above.
        	Vector targetKey = getTargetKey(getTargetHost(), getTargetHome(), tati.getTargetType(), tati.getTargetName());

        	assocs.put(tati.getAssocId(), targetKey);
            if (m_log.isEnabledFor(Logger.DEBUG))
            {
                m_log.debug("Association \"" + tati.getAssocId() + "\" stored for target (" +
                            getTargetName() + ", " + getTargetType() + "). Association = " +
                            getTargetKey().toString() + " --> " + targetKey);
            }
        }

        // The new map replaces the old one only after the loop, so the map being iterated is never
        // modified while it is read.
        m_hashTargetAssocs = assocs;
    }

    public String toString()
    {
        StringBuffer strRet = new StringBuffer();

        strRet.append("Target (name,value) = ");
        strRet.append(m_strTargetName);
        strRet.append(", ");
        strRet.append(m_strTargetType);
        strRet.append("\n");

        // One tab-indented line per property, giving its name, value and encrypted and dynamic
        // flags.
        Set myKeySet = m_hashProperties.keySet();
        Iterator iter = myKeySet.iterator();
        while (iter.hasNext())
        {
            String strKey = (String)iter.next();

            strRet.append("\t\t");
            TargetProperty prop = (TargetProperty)m_hashProperties.get(strKey);
            strRet.append("Name = ");
            strRet.append(prop.getName());
            strRet.append(", Value = ");
            strRet.append(prop.getValue());
            strRet.append(", Encrypted = ");
            strRet.append(prop.isEncrypted());
            strRet.append(", isDynamic = ");
            strRet.append(prop.isDynamic());
            strRet.append("\n");
        }

        return strRet.toString();
    }

    public String toXML()
    {
        StringBuffer strBuffer = new StringBuffer();

        // Writes the start tag with its attributes, the property elements and the end tag, then
        // the platform line separator, so each target takes its own line.
        strBuffer.append("<Target ");
        strBuffer.append(getAttributesStr());
        strBuffer.append(">");
        strBuffer.append(getPropertyElmtsStr());
        strBuffer.append(XMLOps.getEndTag(TARGET));
        strBuffer.append(System.getProperty("line.separator"));
        return strBuffer.toString();
    }
}
