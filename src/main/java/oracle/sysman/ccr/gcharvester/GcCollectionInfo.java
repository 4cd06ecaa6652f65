/*
 * Resolves, for one EM target, the OCM-side identity and builds the OCM Target objects to collect
 * against. The constructor does this in one pass. Converged target types get their values from a
 * ConvergedTargetTypeInfo; other types use type-specific repository queries and WLUtil or IDMUtil
 * lookups. getOCMTargetInstance then turns the result into one Target per GC context, or a single
 * Target on a pre-11.1 GC. If any Target comes back without a time zone, the whole construction is
 * rerun once with GMT. The private query helpers read m_connection, m_emTargetName and
 * m_emHomePath, so they only give correct results after the constructor has assigned those fields.
 */
package oracle.sysman.ccr.gcharvester;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import oracle.jdbc.OracleConnection;
import oracle.sysman.ccr.collector.gcontext.GCContext;
import oracle.sysman.ccr.collector.gcontext.GCContextList;
import oracle.sysman.ccr.collector.gcontext.GCContextManager;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.metadata.TargetMetadataManager;
import oracle.sysman.ccr.gcharvester.gcontext.GCContextFactory;
import oracle.sysman.ccr.gcharvester.targettype.convergence.ConvergedTargetTypeInfo;
import oracle.sysman.ccr.gcharvester.targettype.convergence.ConvergenceUtil;
import oracle.sysman.ccr.gcharvester.ti.common.ConvergedTargetTypeManager;
import oracle.sysman.ccr.gcharvester.ti.common.HarvesterTargetProperies;
import oracle.sysman.ccr.gcharvester.ti.idm.IDMUtil;
import oracle.sysman.ccr.gcharvester.ti.weblogic.WLUtil;
import oracle.sysman.ccr.gcharvester.util.GCHarvesterEnv;
import oracle.sysman.ccr.gcharvester.util.GCVersion;
import oracle.sysman.ccr.util.Utils;
import oracle.sysman.eml.ecm.track.TrackUtilities;
import oracle.sysman.util.jdk.StringUtil;

import org.apache.log4j.Category;
import org.xml.sax.SAXException;

public class GcCollectionInfo
{
  /**
   * Prefix of the HarvesterException message thrown when the OCM target name ends up null or
   * empty.
   */
  static final String OCM_TARGET_NAME_IS_NULL = "Could not determine OCM target name";

  /**
   * Connection for every repository query in this class; each helper casts it to OracleConnection.
   */
  private Connection m_connection = null;

  private String m_emTargetName = null;
  private String m_emDisplayTargetName = null;
  private String m_harvesterTargetType = null;
  private String m_harvesterSnapshotType = null;
  /**
   * Forced to GMT for host and oracle_home targets; otherwise the caller's value, or GMT on the
   * retry instance.
   */
  private String m_emTargetTimezone = null;

  /**
   * Lowercased copy of the caller's host name, later replaced for VM, WebLogic and fake-host
   * converged types.
   */
  private String m_emHostName = null;
  private String m_emHomePath = null;

  /**
   * After normal construction this is never null or empty, because the constructor throws in that
   * case.
   */
  private String m_ocmTargetName = null;
  private String m_ocmTargetType = null;
  private String m_ocmSnapshotType = null;
  /**
   * Stored and returned exactly as passed in; nothing in this class reads its contents.
   */
  private ArrayList m_ocmMetricInfos = null;

  /**
   * Holds whatever setLastOhMetricIsEmpty last stored; false until then.
   */
  private boolean m_lastOhMetricIsEmpty = false;

  /**
   * Holds one Target per GC context from getOCMTargetInstance, or the GMT retry's list when the
   * first attempt produced a Target without a time zone.
   */
  private List     m_ocmTargets = null;

  private static final Category s_log = Category.getInstance(GcCollectionInfo.class.getName());

  /**
   * Passes a null OCM target name, so the name is derived from the target type instead of being
   * forced.
   */
  GcCollectionInfo(Connection p_conn
  , String p_targetName, String p_displayTargetName, String p_targetVersion
  , String p_harvesterTargetType, String p_harvesterSnapshotType
  , String p_targetTimezone
  , String p_hostName, String p_homePath, String p_homePathOverride
  , String p_ocmTargetType, String p_ocmSnapshotType, ArrayList p_ocmMetricInfos
  ) throws HarvesterException
  {
    this(p_conn
    , p_targetName, p_displayTargetName, p_targetVersion
    , p_harvesterTargetType, p_harvesterSnapshotType
    , p_targetTimezone
    , p_hostName, p_homePath, p_homePathOverride
    , p_ocmTargetType, p_ocmSnapshotType, p_ocmMetricInfos
    , null
    );
  }

  /** Use this constructor to force the OCM target name to the one given when its value is not null.
   *
   */
  GcCollectionInfo(Connection p_conn
  , String p_targetName, String p_displayTargetName, String p_targetVersion
  , String p_harvesterTargetType, String p_harvesterSnapshotType
  , String p_targetTimezone
  , String p_hostName, String p_homePath, String p_homePathOverride
  , String p_ocmTargetType, String p_ocmSnapshotType, ArrayList p_ocmMetricInfos
  , String p_ocmTargetName
  ) throws HarvesterException
  {
    // Local properties
    boolean l_withFakeOracleHome = false;
    // The fake flags tell the GC context lookup and Target creation that the host or home was
    // replaced instead of taken from the caller.
    boolean l_withFakeHost = false;
    Map l_props = null;
    Target l_ocmRefTarget = null;

    m_connection = p_conn;

    m_emTargetName = p_targetName;
    m_emDisplayTargetName = p_displayTargetName;
    m_harvesterTargetType = p_harvesterTargetType;
    m_harvesterSnapshotType = p_harvesterSnapshotType;
    // Starts from the environment setting; the converged branch forces it to true.
    boolean l_globalGCForced = GCHarvesterEnv.isGlobalGCForced();

    // Host and oracle_home targets always use GMT, and host targets get "N/A" instead of a home
    // path.
    if (("host".equals(m_harvesterTargetType))
      || ("oracle_home".equals(m_harvesterTargetType)))
    {
      m_emTargetTimezone = "GMT";
      if("host".equals(m_harvesterTargetType))
      {
        m_emHomePath = "N/A";
      }
      else
      {
        m_emHomePath  = p_homePath;
      }
    }
    else
    {
      m_emTargetTimezone = p_targetTimezone;
      m_emHomePath  = p_homePath;
    }
    // A null host name stays null here, and converged or VM branches may still fill it in.
    if (p_hostName != null)
    {
      m_emHostName = p_hostName.toLowerCase();
    }
    // Two home values are kept on purpose. l_emHomePathForGC is the caller's original path, sent
    // to the GC context lookup and cleared for oracle_vm_guest. l_homePathForGC follows any
    // substituted home used for properties and Target objects.
    String l_emHomePathForGC = p_homePath;
    String l_homePathForGC = m_emHomePath;
    String l_uniqueID = null;

    // If p_ocmTargetName is not null, use it instead of determining it.
    m_ocmTargetName = p_ocmTargetName;
    // Stored before the converged check because ConvergenceUtil.isConverged needs the OCM target
    // type.
    m_ocmTargetType = p_ocmTargetType;
    m_ocmSnapshotType = p_ocmSnapshotType;
    m_ocmMetricInfos = p_ocmMetricInfos;

    try
    {
      // The converged branch runs only on an 11.2+ GC, and it overwrites even a forced OCM target
      // name passed by the caller.
      if(!(GCVersion.pre11_2GC()) && (ConvergenceUtil.isConverged(m_harvesterTargetType
          , m_ocmTargetType, p_conn)))
      {
        ConvergedTargetTypeInfo convergedTargetTypeInfo = ConvergedTargetTypeManager
        .getConvergedTargetTypeInfo(m_harvesterTargetType);

        m_ocmTargetName = convergedTargetTypeInfo.getTargetName(m_emTargetName, p_targetVersion, p_conn);

        // For host targets, the host name is the OCM target name.
        if("host".equals(m_harvesterTargetType))
        {
          m_ocmTargetName = m_emHostName;
        }

        // The unique id feeds both getTargetProperties below and every Target built in
        // getOCMTargetInstance.
        l_uniqueID = convergedTargetTypeInfo.getUniqueId(m_emTargetName,p_conn);

        l_withFakeOracleHome
            = convergedTargetTypeInfo.hasFakeOracleHome(p_conn);

        l_withFakeHost
            = convergedTargetTypeInfo.hasFakeHost(p_conn);

        if (l_withFakeOracleHome)
        {
          // The home is substituted before getTargetProperties so the properties are computed
          // against the replacement home.
          l_homePathForGC = m_emHomePath = convergedTargetTypeInfo.getOracleHome(m_emTargetName
            , m_emHomePath, p_conn);
        }

        if (l_withFakeHost)
        {
          m_emHostName = convergedTargetTypeInfo.getHostName(m_emTargetName, m_emHostName, p_conn);
        }
        // The property lookup receives the possibly replaced home and host, so it must run after
        // both substitutions above.
        l_props = convergedTargetTypeInfo.getTargetProperties(m_emTargetName, l_homePathForGC, m_emHostName
            , l_uniqueID, p_conn);
        l_globalGCForced = true;
      }
      else
      {
        // Oracle VM types take their host from repository properties of the matching VM target
        // instead of the caller's host.
        if ("oracle_vm_server_pool".equals(m_harvesterTargetType))
        {
          m_emHostName = getOVSPHostName("initial_master_vs_name");
          m_emHomePath = "N/A";
          l_homePathForGC = "N/A";
          l_withFakeOracleHome = true;
          l_withFakeHost = true;
          // For a server pool the unique id is the value of its vsp_uuid property.
          l_uniqueID = getOVSPHostName("vsp_uuid");
        }
        else if ("oracle_vm_server".equals(m_harvesterTargetType))
        {
          m_emHostName = getVSHostName("hostname");
          m_emHomePath = "N/A";
          l_homePathForGC = "N/A";
          l_withFakeOracleHome = true;
          l_withFakeHost = true;
          // The server's unique id is the uppercased MD5 of "name:type:loadTimestamp" built by
          // getOVSUniqueIDString.
          l_uniqueID = generateMD5Hash(getOVSUniqueIDString());
        }
        else if ("oracle_vm_server_host".equals(m_harvesterTargetType))
        {
          m_emHostName = getVSHostName("hostname");
          m_emHomePath = "N/A";
          l_homePathForGC = "N/A";
          m_emTargetTimezone = "GMT";
        }
        else if ("oracle_vm_guest".equals(m_harvesterTargetType))
        {
          m_emHostName = getGuestVMHostName("initial_master_vs_name");
          l_withFakeHost = true;
          // The unique id is the home path up to its first underscore; for example "abc_def_1"
          // gives "abc". A null home path throws NullPointerException, which the Throwable catch
          // below wraps into a HarvesterException.
          l_uniqueID = m_emHomePath.split("_")[0];
          l_homePathForGC = "N/A";
          l_withFakeOracleHome = true;
          // Guests send a null EM home path to the GC context lookup, while Target objects still
          // get "N/A".
          l_emHomePathForGC = null;
        }
        else if ("weblogic_j2eeserver".equals(m_harvesterTargetType)
            || "weblogic_domain".equals(m_harvesterTargetType)
            || "weblogic_cluster".equals(m_harvesterTargetType)
            || "j2ee_application".equals(m_harvesterTargetType)
            || "oracle_ias_farm".equals(m_harvesterTargetType))
        {
          // All WebLogic-family types and oracle_ias_farm report the admin server's host; the
          // current host name is passed in as the fallback argument.
          m_emHostName
             = WLUtil.getAdminserverHost(
                           m_emTargetName, m_harvesterTargetType, m_connection, m_emHostName);
          l_withFakeHost = true;
        }

        // Only managed servers also swap their home path for the admin server's Oracle home.
        if ("weblogic_j2eeserver".equals(m_harvesterTargetType))
        {
          m_emHomePath
              = WLUtil.getAdminserverOH(
                          m_emTargetName, m_harvesterTargetType, m_connection, m_emHomePath); 
          l_homePathForGC = m_emHomePath;
          l_withFakeOracleHome = true;
        }

        // Type-specific name resolution is skipped when the caller forced a name, as the GMT retry
        // does.
        if ((null == m_ocmTargetName))
        {
          // The OCM target name depends on the target type.
          if ("oracle_home".equals(m_harvesterTargetType))
          {
            // Resolved from the host's current host_configuration snapshot by home location, using
            // the home path already settled above.
            m_ocmTargetName = getHomeName();
          }
          else if ("oracle_database".equals(m_harvesterTargetType))
          {
            m_ocmTargetName = getDBTargetName();
          }
          else if ("rac_database".equals(m_harvesterTargetType))
          {
            // For a RAC target the EM target name itself is the RAC target whose properties are
            // read.
            m_ocmTargetName = getRacTargetName(m_emTargetName);
          }
          else if ("oracle_ias".equals(m_harvesterTargetType))
          {
            m_ocmTargetName = getIasName();
          }
          else if ("host".equals(m_harvesterTargetType))
          {
            // Use the host name as OCM target name.
            m_ocmTargetName = m_emHostName;
          }
          else if("weblogic_j2eeserver".equals(m_harvesterTargetType) ||
              "weblogic_domain".equals(m_harvesterTargetType) ||
              "weblogic_cluster".equals(m_harvesterTargetType) ||
              "j2ee_application".equals(m_harvesterTargetType))
          {
            // Farms are resolved separately below even though they share the admin-host lookup
            // above.
            m_ocmTargetName
                = WLUtil.getWLServerTargetName(
                      m_emTargetName, m_harvesterTargetType, m_connection);
          }
          else if ("oracle_ias_farm".equals(m_harvesterTargetType))
          {
            m_ocmTargetName
                = WLUtil.getFarmTargetName(m_emTargetName, m_connection);
          }
          else if ("oracle_eps_server".equals(m_harvesterTargetType)
            || "oracle_federation".equals(m_harvesterTargetType) 
            || ("oracle_ldap".equals(m_harvesterTargetType) 
              && "oracle_ldap_11g_config".equals(m_harvesterSnapshotType))
            || "oracle_ovd".equals(m_harvesterTargetType))
          {
            // oracle_ldap is treated as an IDM target only for the oracle_ldap_11g_config
            // snapshot; other LDAP snapshots fall through to the EM target name.
            m_ocmTargetName = IDMUtil.getIDMTargetName(m_emTargetName, m_harvesterTargetType, m_connection);
            if (s_log.isDebugEnabled()) s_log.debug("IDM Target Name: " + m_ocmTargetName);
          }
          else
          {
            // Fallback for every other type: the EM target name is used unchanged.
            m_ocmTargetName = m_emTargetName;
          }
        }

        // A null name skips the property query, and the check below then rejects it with a
        // descriptive exception.
        if (m_ocmTargetName!= null)
        {
          l_props = HarvesterTargetProperies.getTargetProperties(m_ocmTargetName
              , m_harvesterTargetType, l_homePathForGC, m_emHostName, l_uniqueID, m_connection);        
        }
      }

      // The check covers both branches, so a converged type whose getTargetName returns empty also
      // fails here.
      if ((null == m_ocmTargetName) || ("".equals(m_ocmTargetName)))
      {
        String l_errMsg = OCM_TARGET_NAME_IS_NULL
          + " for EM target / harvester target type / harvester snapshot type = "
          + m_emTargetName + " / " + m_harvesterTargetType + " / " + m_harvesterSnapshotType;
        throw new HarvesterException(l_errMsg);
      }

      // The caller's raw host name goes to the GC context lookup and the resolved host to the
      // Target objects. An explicit home override beats the derived home, and the version passed
      // on is the OCM type's metadata version, not p_targetVersion.
      m_ocmTargets = getOCMTargetInstance(p_conn, m_emTargetName, m_harvesterTargetType
      , p_hostName, l_emHomePathForGC, m_ocmTargetName, m_ocmTargetType, m_emDisplayTargetName
      , m_emHostName, (null != p_homePathOverride) ? p_homePathOverride : l_homePathForGC
      , l_withFakeHost, l_withFakeOracleHome, m_emTargetTimezone
      , TargetMetadataManager.getTargetMetadata(m_ocmTargetType).getMetadataVersion(), l_uniqueID, l_props, l_globalGCForced);
    }
    catch (HarvesterException l_ex)
    {
      // Rethrown unchanged so the Throwable handler below does not wrap it a second time.
      throw l_ex;
    }
    catch (Throwable l_ex)
    {
      // Any other failure, including runtime errors from the lookups, becomes a HarvesterException
      // with the cause attached.
      String l_errMsg = "Failed creating Target object for " + m_emTargetName + " :"
        + l_ex.getMessage()
        ;
      s_log.error("GC OCM Harvester: " + l_errMsg, l_ex);
      throw new HarvesterException(l_errMsg, l_ex);
    }

    // A Target object without time zone means the time zone was not supported.
    // Try again with GMT time zone.
    boolean l_oneTargetNullTZ = false;
    // A single Target with a null time zone is enough to rebuild the whole list.
    for (int l_ind = 0; l_ind < m_ocmTargets.size(); l_ind++)
    {
      l_ocmRefTarget = (Target)m_ocmTargets.get(l_ind);
      if (null == l_ocmRefTarget.getTimeZone())
      {
        l_oneTargetNullTZ = true;
        break;
      }
    }
    if (l_oneTargetNullTZ)
    {
      final String l_origTimeZone = this.getTargetTimezone();
      // When the zone is already GMT a retry cannot help, so the constructor fails instead.
      final boolean l_tzIsGMT = "GMT".equals(this.getTargetTimezone());
      String l_errMsg = "Timezone " + l_origTimeZone + " not supported when creating Target object for "
          + this.getTargetName() + (l_tzIsGMT ? "" : "; trying to use GMT...");
      if (l_tzIsGMT)
      {
        // Timezone given is already GMT, raise the exception
        s_log.error("GC OCM Harvester: " + l_errMsg);
        throw new HarvesterException(l_errMsg);
      }

      // Timezone given is not GMT, retry 1 time with a GMT timezone
      s_log.warn("GC OCM Harvester: " + l_errMsg);
      if (s_log.isDebugEnabled())
      {
        l_errMsg = "Retrying Target object creation using GMT timezone for " + m_emTargetName;
        s_log.debug("GC OCM Harvester: " + l_errMsg);
      }
      // The retry reuses the resolved OCM target name and only its Target list is kept, so this
      // instance's fields keep the original time zone. The retry always runs with GMT, so a
      // further null time zone makes it throw instead of recursing again.
      m_ocmTargets = new GcCollectionInfo(p_conn, p_targetName, p_displayTargetName
          , p_targetVersion, p_harvesterTargetType, p_harvesterSnapshotType
          , "GMT", p_hostName, p_homePath, p_homePathOverride
          , p_ocmTargetType, p_ocmSnapshotType, p_ocmMetricInfos, m_ocmTargetName
          ).getOcmTargets();
    }
  }

  /**
   * Returns the same connection the repository queries used.
   */
  Connection getConnection()
  {
    return m_connection;
  }

  public String getTargetName()
  {
    return m_emTargetName;
  }

  public String getDisplayTargetName()
  {
    return m_emDisplayTargetName;
  }

  public String getTargetType()
  {
    return m_harvesterTargetType;
  }

  public String getSnapshotType()
  {
    return m_harvesterSnapshotType;
  }

  public String getTargetTimezone()
  {
    return m_emTargetTimezone;
  }

  public String getHostName()
  {
    return m_emHostName;
  }

  public String getHomePath()
  {
    return m_emHomePath;
  }

  public String getOcmTargetName()
  {
    return m_ocmTargetName;
  }

  public String getOcmTargetType()
  {
    return m_ocmTargetType;
  }

  public String getOcmSnapshotType()
  {
    return m_ocmSnapshotType;
  }

  public ArrayList getOcmMetricInfos()
  {
    return m_ocmMetricInfos;
  }

  public List getOcmTargets()
  {
    return m_ocmTargets;
  }

  void setLastOhMetricIsEmpty(boolean p_empty)
  {
    m_lastOhMetricIsEmpty = p_empty;
  }

  boolean getLastOhMetricIsEmpty()
  {
    return m_lastOhMetricIsEmpty;
  }

  /** Return the OCM Target objects, one per GC context (a single one for a pre-11.1 GC).
   */
  private List getOCMTargetInstance(Connection p_conn, String p_emTargetName
  , String p_emTargetType, String p_emHostname, String p_emHomePath
  , String p_ocmTargetName, String p_ocmTargetType, String p_displayTargetName
  , String p_ocmHostName, String p_ocmHomePath
  , boolean p_fakeHost, boolean p_fakeHome
  , String p_timeZone, String p_targetVersion, String p_uniqueID, Map p_props
  , boolean p_globalGCForced)
    throws HarvesterException, SAXException
  {
    // Builds the list in the order of the GC contexts, so index 0 corresponds to the context that
    // is current when the method returns.
    List l_rc = new ArrayList();
    // On a pre-11.1 GC a unique id cannot be carried, so a non-null one aborts collection.
    if (GCVersion.pre11_1GC())
    {
      // pre-11.1 client
      if (p_uniqueID != null)
      {
        String l_errMsg = "UNIQUE_ID not supported for GC version less then 11.1.0.1.0"
            + "Failed collection for " + p_ocmTargetName + " (" + p_ocmTargetType + ")";
        s_log.error("GC OCM Harvester: " + l_errMsg);
        throw new HarvesterException(l_errMsg);
      }
      // Only one Target is built here, and the argument that takes each context's proxy flag in
      // the newer constructor is fixed to true.
      Target l_oldRefTarget = new Target(p_ocmTargetName, p_ocmTargetType, false, p_displayTargetName
          , false, p_ocmHostName, p_ocmHomePath, null, true, p_ocmHostName, p_timeZone, p_targetVersion);
      l_rc.add(l_oldRefTarget);
    }
    else
    {
      // Every Target built below shares the same name, type, host, home, time zone, version,
      // unique id and properties; only the proxy flag varies per context.
      Target l_aRefTarget = null;

      // Get the GC contexts for the target
      GCContextList l_gcContextList=GCContextFactory.getGCContext(p_emTargetName, p_emTargetType, p_emHostname, p_emHomePath, p_ocmTargetType,
                                                                  p_ocmHostName, p_ocmHomePath, p_fakeHome, p_fakeHost, p_globalGCForced, p_conn);
    
      // A null or empty context list is rejected before registration, so GCContextManager never
      // receives an empty list from here.
      List gcContextList = l_gcContextList.gcContextList();

      if (gcContextList == null || gcContextList.isEmpty())
      {
        String l_errMsg = "GC Context is empty";
        s_log.error("GC OCM Harvester: " + l_errMsg);
        throw new HarvesterException(l_errMsg);
      }
      
      // The registered list is the same object whose current context the loop switches, so changes
      // made during the loop show through the manager.
      GCContextManager.setGCContext(l_gcContextList);

      for (int i=0;i < gcContextList.size();i++)
      {
        GCContext gcContext = (GCContext)gcContextList.get(i);

        // Set the current context before constructing target
        l_gcContextList.setCurrentGCContext(gcContext);
        // Each Target takes the proxy flag of its own context.
        boolean l_isProxy = gcContext.isProxy();
        l_aRefTarget = new Target(p_ocmTargetName, p_ocmTargetType, false, p_displayTargetName,
                                        false, p_ocmHostName, p_ocmHomePath, null, l_isProxy,
                                        p_ocmHostName, p_timeZone, p_targetVersion, p_uniqueID, p_props);
        l_rc.add(l_aRefTarget);

      }

      // Reset the current context to the first one
      l_gcContextList.setCurrentGCContext((GCContext)gcContextList.get(0));

    } // else

    // Always contains at least one Target when the method returns normally.
    return l_rc;
  }

  /**
   * Looks up the inventory container name of the Oracle home at m_emHomePath, reading the current
   * host_configuration snapshot of the host whose target name is m_emTargetName. Returns null when
   * the query yields no output list, and otherwise the first row's value.
   */
  private String getHomeName() throws HarvesterException
  {
    String l_homeName = null;

    String l_sql = "SELECT c.container_name FROM mgmt_ecm_snapshot s, mgmt_inv_container c"
      + " WHERE s.target_name = :tn AND s.target_type = 'host'"
      + " AND s.snapshot_type = 'host_configuration' AND s.is_current = 'Y'"
      + " AND c.snapshot_guid = s.snapshot_guid AND c.container_location = :hp";

    // One input row binds :tn and :hp in that order, matching the two entries of the bind-type
    // array.
    ArrayList l_inputs = new ArrayList(1);
    l_inputs.add(new Object[]{m_emTargetName, m_emHomePath});

    ArrayList l_outputs = null;
    String l_colNames = null;

    int[] l_colTypes = new int[1];
    l_colTypes[0] = 1;

    int[] l_colSizes = new int[1];
    l_colSizes[0] = 64;

    try
    {
      l_outputs = TrackUtilities.executePreparedStatement((OracleConnection)m_connection
      , l_sql, new int[]{1, 1}, l_inputs, l_colTypes, l_colSizes, false);
    }
    catch (Throwable l_ex)
    {
      String l_errMsg = "Getting home name failed: " + l_ex.getMessage();
      s_log.error("GC OCM Harvester: " + l_errMsg);
      throw new HarvesterException(l_errMsg, l_ex);
    }

    if (null != l_outputs)
    {
      Object[] l_row = null;

      // get the value
      l_row = (Object[])l_outputs.get(0);
      l_homeName = (String)l_row[0];
    }  // if

    return l_homeName;
  }

  /**
   * A database that belongs to a RAC target is named "<RAC name>_<InstanceName>"; a standalone
   * database uses its DBName in upper case. For example, RAC "orcl" with no domain or standby
   * status and instance "orcl1" gives "orcl_def_ll_cluster_name_orcl1", and a standalone DBName
   * "orcl" gives "ORCL".
   */
  private String getDBTargetName() throws HarvesterException
  {
    String l_dbName = null;
    String l_racTargetName = null;
    String l_propName = null;

    String l_targetName = getRacTargetForDbTarget();
    if (l_targetName != null) 
    {
        // The database is a member of a RAC database target
        l_propName = "InstanceName";
        l_dbName = getDbName(l_propName);
        l_targetName = getRacTargetName(l_targetName);
        // When the RAC name is null or empty, or the instance name is null, the bare instance name
        // (possibly null) is returned instead.
        if (! (((l_targetName == null) || (l_targetName.equals(""))) || (l_dbName == null)))
        {
           l_dbName = l_targetName +"_"+l_dbName;
        } 
    } else 
    {
        // A missing DBName yields null, which makes the constructor reject the target.
        l_propName = "DBName";
        l_dbName = getDbName(l_propName);
           if (l_dbName != null)
           {
              l_dbName = l_dbName.toUpperCase();
           }
    }

    return l_dbName;
  }

  /**
   * Reads one INSTANCE property of the oracle_database target named m_emTargetName; the property
   * name is bound as :pn.
   */
  private String getDbName(String p_propName) throws HarvesterException
  {
    String l_dbName = null;
    String l_sql = "SELECT p.property_value FROM mgmt_target_properties p, mgmt_targets t"
      + " WHERE t.target_name = :tn AND t.target_type = 'oracle_database' AND t.target_guid = p.target_guid"
      + " AND p.property_name = :pn AND p.property_type = 'INSTANCE'";

    ArrayList l_inputs = new ArrayList(1);
    l_inputs.add(new Object[]{m_emTargetName, p_propName});

    ArrayList l_outputs = null;
    String l_colNames = null;

    int[] l_colTypes = new int[1];
    l_colTypes[0] = 1;

    int[] l_colSizes = new int[1];
    l_colSizes[0] = 1024;

    try
    {
      l_outputs = TrackUtilities.executePreparedStatement((OracleConnection)m_connection
      , l_sql, new int[]{1, 1}, l_inputs, l_colTypes, l_colSizes, false);
    }
    catch (Throwable l_ex)
    {
      String l_errMsg = "Getting db name failed: " + l_ex.getMessage();
      s_log.error("GC OCM Harvester: " + l_errMsg);
      throw new HarvesterException(l_errMsg, l_ex);
    }

    if (null != l_outputs)
    {
      Object[] l_row = null;

      // get the value
      l_row = (Object[])l_outputs.get(0);
      l_dbName = (String)l_row[0];
    }  // if

    return l_dbName;
  }

  private String getRacTargetForDbTarget() throws HarvesterException
  {
    String l_rac = null;

    // Finds the rac_database target that lists this database as a member in the flattened
    // association table; only the first row returned is used.
    String l_sql = "select rac.target_name "
      + " from mgmt_flat_target_assoc a, mgmt_targets db, mgmt_targets rac"
      + " where db.target_name = :tn and db.target_type = 'oracle_database'"
      + " and a.assoc_target_guid  = db.target_guid and a.is_membership      = 1"
      + " and a.source_target_guid =  rac.target_guid and rac.target_type = 'rac_database'";

    ArrayList l_inputs = new ArrayList(1);
    l_inputs.add(new Object[]{m_emTargetName});

    ArrayList l_outputs = null;
    String l_colNames = null;

    int[] l_colTypes = new int[1];
    l_colTypes[0] = 1;

    int[] l_colSizes = new int[1];
    l_colSizes[0] = 1024;

    try
    {
      l_outputs = TrackUtilities.executePreparedStatement((OracleConnection)m_connection
      , l_sql, new int[]{1}, l_inputs, l_colTypes, l_colSizes, false);
    }
    catch (Throwable l_ex)
    {
      String l_errMsg = "Getting rac name for db failed: " + l_ex.getMessage();
      s_log.error("GC OCM Harvester: " + l_errMsg);
      throw new HarvesterException(l_errMsg, l_ex);
    }

    if (null != l_outputs)
    {
      Object[] l_row = null;

      // get the value
      l_row = (Object[])l_outputs.get(0);
      l_rac = (String)l_row[0];
    }  // if

    return l_rac;
  }

  /**
   * Composes the OCM RAC name as DBName[.DBDomain]_suffix from the properties of the given RAC
   * target. It returns null when the RAC has no properties or no DBName.
   */
  private String getRacTargetName(String p_racTargetName) throws HarvesterException
  {
    String l_racName = null;
    String[] l_racDbInfo = getRacDbPropertyValues(p_racTargetName);
    if (null != l_racDbInfo)
    {
      l_racName = l_racDbInfo[0];
      if (l_racName == null) 
      {
        return null;
      }

      // Check if the db version is older than 10.0.
      String l_racDbVer = l_racDbInfo[4];
      // Versions below 10.0.0.0.0 force the name to upper case; for example DBName "orcl" with
      // DBVersion "9.2.0.8.0" gives "ORCL". An empty or missing version leaves the case unchanged.
      if ((l_racName != null) 
          && (l_racDbVer != null) 
          && (l_racDbVer.length() > 0) 
          && (Utils.compareVersions(l_racDbVer, "10.0.0.0.0", 0) < 0)
      ) 
      {
        // Use UPPERCASE format for dbs older than 10.0.
        l_racName = l_racName.toUpperCase();
      }
      
      // Part 1: append domain if it exists.
      if (null != l_racDbInfo[1] && !("".equals(l_racDbInfo[1])))
      {
        // A non-empty domain is appended with a dot, for example "ORCL" and "example.com" give
        // "ORCL.example.com".
        l_racName += ("." + l_racDbInfo[1]);
      }

      // Part2: append cluster-related info.
      boolean l_dataGuardStatusExists = false;  // Whether to append the cluster name or the default one.

      // Handle Dataguard-related stuff.
      // Dataguard status is set and is not Primary.
      if ((null != l_racDbInfo[2]) && !("".equals(l_racDbInfo[2]))
        && !("".equals(l_racDbInfo[2].trim())) && !("Primary".equals(l_racDbInfo[2])))
      {
        // Any non-blank Data Guard status other than "Primary" appends the ClusterName, as in
        // "ORCL.example.com_crs1". A primary or unset status appends the fixed
        // "def_ll_cluster_name".
        l_dataGuardStatusExists = true;
      }

      // Append to existing rac name.
      if (l_dataGuardStatusExists)
      {
        // Use the cluster name to disambiguate.
        l_racName += ("_" + l_racDbInfo[3]);
      }
      else
      {
        // Use the default cluster name.
        l_racName += ("_" + "def_ll_cluster_name");
      }
    }
    return l_racName;
  }

  /**
   * Returns the five RAC properties by fixed index: 0 DBName, 1 DBDomain, 2 DataGuardStatus, 3
   * ClusterName, 4 DBVersion. A property that is missing stays null, and if a name repeats, the
   * last row wins.
   */
  private String[] getRacDbPropertyValues(String p_racTargetName) throws HarvesterException
  {
    String[] l_props = null;

    // Both columns are read: the property name selects the slot in the result array, and the value
    // fills it.
    String l_sql = "SELECT p.property_name, p.property_value FROM mgmt_target_properties p, mgmt_targets t"
      + " WHERE t.target_name = :tn AND t.target_type = 'rac_database' AND t.target_guid = p.target_guid"
      + " AND p.property_name IN ('DBName', 'DBDomain', 'DataGuardStatus', 'ClusterName', 'DBVersion')"
      + " AND p.property_type = 'INSTANCE'";

    ArrayList l_inputs = new ArrayList(1);
    l_inputs.add(new Object[]{p_racTargetName});

    ArrayList l_outputs = null;
    String l_colNames = null;

    int[] l_colTypes = new int[2];
    l_colTypes[0] = 1;
    l_colTypes[1] = 1;

    int[] l_colSizes = new int[2];
    l_colSizes[0] = 64;
    l_colSizes[1] = 1024;

    try
    {
      l_outputs = TrackUtilities.executePreparedStatement((OracleConnection)m_connection
      , l_sql, new int[]{1}, l_inputs, l_colTypes, l_colSizes, false);
    }
    catch (Throwable l_ex)
    {
      String l_errMsg = "Getting rac db properties failed: " + l_ex.getMessage();
      s_log.error("GC OCM Harvester: " + l_errMsg);
      throw new HarvesterException(l_errMsg, l_ex);
    }

    if (null != l_outputs)
    {
      // get db name
      l_props = new String[5];
      // A non-null output list always yields a five-element array, even when no row matched a
      // known property name.
      Arrays.fill(l_props, null);
      for (int i = 0; i < l_outputs.size(); i++)
      {
        Object[] l_row = (Object[])l_outputs.get(i);
        String l_propName = (String)l_row[0];
        String l_propValue = (String)l_row[1];

        if ("DBName".equals(l_propName))
        {
          l_props[0] = l_propValue;
        }
        // Handle db domain and cluster info.
        else if ("DBDomain".equals(l_propName))
        {
          l_props[1] = l_propValue;
        }
        else if ("DataGuardStatus".equals(l_propName))
        {
          l_props[2] = l_propValue;
        }
        else if ("ClusterName".equals(l_propName))
        {
          l_props[3] = l_propValue;
        }
        else if ("DBVersion".equals(l_propName))
        {
          l_props[4] = l_propValue;
        }
      }  // for all rows
    }  // if

    return l_props;
  }

  /**
   * Reads the oracle_ias Version property. Versions starting with "1.0.2." get the name "iASR1_"
   * plus the home path, for example "iASR1_/u01/ias"; any other or missing version keeps the EM
   * target name.
   */
  private String getIasName() throws HarvesterException
  {
    String l_iasVer = null;
    String l_iasName = null;
    String l_sql = "SELECT p.property_value FROM mgmt_target_properties p, mgmt_targets t"
      + " WHERE t.target_name = :tn AND t.target_type = 'oracle_ias' AND t.target_guid = p.target_guid"
      + " AND p.property_name = 'Version' AND p.property_type = 'INSTANCE'";

    ArrayList l_inputs = new ArrayList(1);
    l_inputs.add(new Object[]{m_emTargetName});

    ArrayList l_outputs = null;
    String l_colNames = null;

    int[] l_colTypes = new int[1];
    l_colTypes[0] = 1;

    int[] l_colSizes = new int[1];
    l_colSizes[0] = 1024;

    try
    {
      l_outputs = TrackUtilities.executePreparedStatement((OracleConnection)m_connection
      , l_sql, new int[]{1}, l_inputs, l_colTypes, l_colSizes, false);
    }
    catch (Throwable l_ex)
    {
      String l_errMsg = "Getting ias name failed: " + l_ex.getMessage();
      s_log.error("GC OCM Harvester: " + l_errMsg);
      throw new HarvesterException(l_errMsg, l_ex);
    }

    if (null != l_outputs)
    {
      Object[] l_row = null;

      // get the version
      l_row = (Object[])l_outputs.get(0);
      l_iasVer = (String)l_row[0];
    }  // if

    // The empty-string check is redundant with startsWith but keeps a blank version on the
    // fallback path.
    if ((null != l_iasVer) && (!"".equals(l_iasVer)) && (l_iasVer.startsWith("1.0.2.")))
    {
      // ias name format is "iASR1_" + home path
      l_iasName = "iASR1_" + m_emHomePath;
    }
    else
    {
      l_iasName = m_emTargetName;
    }

    return l_iasName;
  }
  
  /**
   * Reads an arbitrary INSTANCE property of the server pool named m_emTargetName. The constructor
   * uses it both for the master server's name and for the pool's vsp_uuid.
   */
  private String getOVSPHostName(String p_hostPropName) throws HarvesterException
  {
    String l_hostName = null;
    String l_sql = "SELECT p.property_value FROM mgmt_target_properties p, mgmt_targets t"
      + " WHERE t.target_name = :tn AND t.target_type = 'oracle_vm_server_pool' AND t.target_guid = p.target_guid"
      + " AND p.property_name = :pn AND p.property_type = 'INSTANCE'";

    ArrayList l_inputs = new ArrayList(1);
    l_inputs.add(new Object[]{m_emTargetName, p_hostPropName});

    ArrayList l_outputs = null;
    String l_colNames = null;

    int[] l_colTypes = new int[1];
    l_colTypes[0] = 1;

    int[] l_colSizes = new int[1];
    l_colSizes[0] = 1024;

    try
    {
      l_outputs = TrackUtilities.executePreparedStatement((OracleConnection)m_connection
      , l_sql, new int[]{1, 1}, l_inputs, l_colTypes, l_colSizes, false);
    }
    catch (Throwable l_ex)
    {
      String l_errMsg = "Getting host name failed for Oracle Virtual Server Pool: " + l_ex.getMessage();
      s_log.error("GC OCM Harvester: " + l_errMsg);
      throw new HarvesterException(l_errMsg, l_ex);
    }
    
    if (null != l_outputs)
    {
      Object[] l_row = null;

      // get the value
      l_row = (Object[])l_outputs.get(0);
      l_hostName = (String)l_row[0];
    }  // if
    
    return l_hostName;
  }
  
  /**
   * Reads a property of the server pool that hosts this guest VM. The pool is found in
   * mgmt_virt_vm_master by matching the VM domain name with the EM target name and the VM id with
   * a regexp_substr of the home path.
   */
  private String getGuestVMHostName(String p_hostPropName) throws HarvesterException
  {
    String l_hostName = null;
    String l_sql = "SELECT p.property_value FROM mgmt_target_properties p, mgmt_targets t"
      + " WHERE t.target_guid = (select SERVER_POOL_GUID from  mgmt_virt_vm_master where VM_DOMAIN_NAME = :tn and VM_OVM_ID = regexp_substr(:vcid , '[^_APPEND_]+') ) AND t.target_type = 'oracle_vm_server_pool' AND t.target_guid = p.target_guid"
      + " AND p.property_name = :pn AND p.property_type = 'INSTANCE'";

    ArrayList l_inputs = new ArrayList(1);
    // Three binds in order: :tn is the target name, :vcid is the home path and :pn is the property
    // name.
    l_inputs.add(new Object[]{m_emTargetName, m_emHomePath, p_hostPropName});

    ArrayList l_outputs = null;
    String l_colNames = null;

    int[] l_colTypes = new int[1];
    l_colTypes[0] = 1;

    int[] l_colSizes = new int[1];
    l_colSizes[0] = 1024;

    try
    {
      l_outputs = TrackUtilities.executePreparedStatement((OracleConnection)m_connection
      , l_sql, new int[]{1, 1, 1}, l_inputs, l_colTypes, l_colSizes, false);
    }
    catch (Throwable l_ex)
    {
      String l_errMsg = "Getting host name failed for Oracle VM Guest Virtual Machine: " + l_ex.getMessage();
      s_log.error("GC OCM Harvester: " + l_errMsg);
      throw new HarvesterException(l_errMsg, l_ex);
    }
    
    if (null != l_outputs)
    {
      Object[] l_row = null;

      // get the value
      l_row = (Object[])l_outputs.get(0);
      l_hostName = (String)l_row[0];
    }  // if
    
    return l_hostName;
  }
  
  /**
   * Reads an INSTANCE property of the oracle_vm_server target named m_emTargetName. It supplies
   * the host name for both oracle_vm_server and oracle_vm_server_host targets.
   */
  private String getVSHostName(String p_hostPropName) throws HarvesterException
  {
    String l_hostName = null;
    String l_sql = "SELECT p.property_value FROM mgmt_target_properties p, mgmt_targets t"
      + " WHERE t.target_name = :tn AND t.target_type = 'oracle_vm_server' AND t.target_guid = p.target_guid"
      + " AND p.property_name = :pn AND p.property_type = 'INSTANCE'";

    ArrayList l_inputs = new ArrayList(1);
    l_inputs.add(new Object[]{m_emTargetName, p_hostPropName});

    ArrayList l_outputs = null;
    String l_colNames = null;

    int[] l_colTypes = new int[1];
    l_colTypes[0] = 1;

    int[] l_colSizes = new int[1];
    l_colSizes[0] = 1024;

    try
    {
      l_outputs = TrackUtilities.executePreparedStatement((OracleConnection)m_connection
      , l_sql, new int[]{1, 1}, l_inputs, l_colTypes, l_colSizes, false);
    }
    catch (Throwable l_ex)
    {
      String l_errMsg = "Getting host name failed for Oracle Virtual Server : " + l_ex.getMessage();
      s_log.error("GC OCM Harvester: " + l_errMsg);
      throw new HarvesterException(l_errMsg, l_ex);
    }
    
    if (null != l_outputs)
    {
      Object[] l_row = null;

      // get the value
      l_row = (Object[])l_outputs.get(0);
      l_hostName = (String)l_row[0];
    }  // if
    
    return l_hostName;
  }
  
  /**
   * Hashes the string's bytes in the platform default charset with MD5. The digest is turned into
   * text by StringUtil.byteArrayToAsciiString and uppercased, so the same input always gives the
   * same id.
   */
  private String generateMD5Hash(String p_uniqueIDString) throws HarvesterException
  {
    MessageDigest l_hash = null;
    try
    {
      l_hash = MessageDigest.getInstance("MD5");
      // A NullPointerException here from a null input is not caught by this method, but the
      // constructor's Throwable handler wraps it.
      byte[] l_byteDigest = l_hash.digest(p_uniqueIDString.getBytes());
      return StringUtil.byteArrayToAsciiString(l_byteDigest).toUpperCase();
    }
    catch (NoSuchAlgorithmException nsae)
    {
      throw new HarvesterException("Unable to get MD5 GUID for the string: \n" + p_uniqueIDString + " " + nsae.getMessage());
    }
  }
  /**
   * Builds "targetName:targetType:loadTimestamp" as the input for the MD5 unique id of an Oracle
   * VM server.
   */
  private String getOVSUniqueIDString() throws HarvesterException
  {

    String l_loadTimeStamp = null;
    // Converting through to_char and back to a timestamp drops fractional seconds, so the hashed
    // value stays stable at one-second precision.
    String l_sql = "SELECT to_timestamp(to_char(load_timestamp,'DD/MM/YYYY HH24:MI:SS'), 'DD/MM/YYYY HH24:MI:SS') as load_timestamp FROM mgmt_targets WHERE target_name = :tn AND target_type = 'oracle_vm_server' ";

    ArrayList l_inputs = new ArrayList(1);
    l_inputs.add(new Object[]{m_emTargetName});

    ArrayList l_outputs = null;
    String l_colNames = null;

    int[] l_colTypes = new int[1];
    l_colTypes[0] = 1;

    int[] l_colSizes = new int[1];
    l_colSizes[0] = 1024;

    try
    {
      l_outputs = TrackUtilities.executePreparedStatement((OracleConnection)m_connection
      , l_sql, new int[]{1, 1}, l_inputs, l_colTypes, l_colSizes, false);
    }
    catch (Throwable l_ex)
    {
      String l_errMsg = "Getting uniqueString failed for Oracle Virtual Server : " + l_ex.getMessage();
      s_log.error("GC OCM Harvester: " + l_errMsg);
      throw new HarvesterException(l_errMsg, l_ex);
    }
    
    if (null != l_outputs)
    {
      Object[] l_row = null;

      // get the LoadTimestamp
      l_row = (Object[])l_outputs.get(0);
      l_loadTimeStamp = (String)l_row[0];
    }  // if
    
    // Without query output the last field is the literal text "null", because string concatenation
    // converts a null reference that way.
    return m_emTargetName + ":" + m_harvesterTargetType +":"+ l_loadTimeStamp;
  }
}
