package oracle.sysman.ccr.gcharvester;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.servlet.ServletContext;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;
import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.gcharvester.registration.RegistrationUtil;
import oracle.sysman.ccr.gcharvester.targettype.convergence.ConvergenceUtil;
import oracle.sysman.ccr.gcharvester.upload.GCUploadManager;
import oracle.sysman.ccr.gcharvester.upload.UploadCallBack;
import oracle.sysman.ccr.gcharvester.util.GCHarvesterEnv;
import oracle.sysman.ccr.gcharvester.util.GCVersion;
import oracle.sysman.ccr.gcharvester.util.HarvesterUtil;
import oracle.sysman.ccr.gcharvester.util.OCMConfigureUtil;
import oracle.sysman.ccr.scheduler.Scheduler;
import oracle.sysman.eml.ecm.track.TrackUtilities;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

/**
 * Holds only static members; performOCMCollections is the job entry point and getQuery the other
 * method with package access, while the rest are private steps or private reads used by those
 * steps.
 */
public class HarvesterJobUtils
{
  /**
   * Messages logged through this category carry the "GC OCM Harvester: " prefix, added by hand at
   * each call, except the version banner in performOCMCollections; keep the prefix on new messages
   * so they match the existing ones.
   */
  private static final Category s_log = Category.getInstance(HarvesterJobUtils.class.getName());

  /**
   * Name of the numeric property read by getResyncNumberFromRepository; both variants of the
   * RESYNC_CODE block add one to its num_value during every resync, and the SQL comment there says
   * the counter is kept for older code.
   */
  private static final String RESYNC_SEQ_NUM_PROP_NAME = "resync_seq_num";
  /**
   * Name of the timestamp property that records how far history-based updates have got:
   * RESYNC_CODE sets it to ten minutes before the resync, HISTORY_POPULATE_CODE reads it as the
   * start of its window and moves it to the window end, and initOrResyncIfNeeded deletes it after
   * a failed resync so the next run resyncs again.
   */
  static final String CHANGES_TS_PROP_NAME = "changes_ts";
  /**
   * Name of the property holding the time of the last full resync, stored by RESYNC_CODE as
   * SYSTIMESTAMP converted to GMT; getChangesTSFromRepository reads it back as text and
   * initOrResyncIfNeeded compares it with the full-collection date obtained from GCInit.
   */
  static final String LAST_FULL_RESYNC_TS = "last_full_resync_ts_gmt";

  /**
   * Parse pattern for both timestamps compared in initOrResyncIfNeeded; the repository side is
   * formatted in SQL as 'YYYY-MM-DD HH24:MI:SS' followed by ' GMT', which fits this pattern, and
   * the trailing z field makes the parser use the zone written in the text instead of the JVM
   * default zone.
   */
  static final String TIMESTAMP_PATTERN = "yyyy-MM-dd HH:mm:ss z";

  /**
   * SimpleDateFormat keeps mutable state while parsing and is not thread-safe, so each thread gets
   * its own instance from this ThreadLocal instead of sharing one static formatter across
   * concurrent jobs.
   */
  private static ThreadLocal s_formatter = new ThreadLocal() {
      // ThreadLocal calls this once per thread, on that thread's first get(), so a formatter is
      // only built by threads that actually parse a timestamp.
      protected synchronized Object initialValue() {
        return  new SimpleDateFormat(TIMESTAMP_PATTERN);
      }
    };

  // number of staged targets processed per batch
  private static final int NUM_OF_TARGET_IN_BATCH = 256;

  // number of consecutive failures of the same kind tolerated before giving up
  private static final int NUM_OF_TGT_EXCEPTIONS_TO_IGNORE = 10;

  // length of the error message prefix used as error signature
  private static final int MSG_PREFIX_LENGTH = 15;
  
  /**
   * Return codes of performOCMCollections; interface fields are implicitly public static final, so
   * these act as int constants. SUCCESS is returned only after the whole upload stage completes,
   * while the other three report a run that stopped before any data files were generated.
   */
  public interface JobResultStatus
  {
    // processing went OK
    public int SUCCESS = 0;
  
    // old OMS version
    public int OLD_OMS_VERSION = 1;

    // disconnected mode
    public int OCM_IN_DISCONNECTED_MODE = 2;

    // stopped mode
    public int OCM_IS_STOPPED = 3;
  }

  // Timestamp is expected to be in form "yyyy-MM-dd HH:mm:ss z"
  private static Timestamp convertStringToTS( String timestampString, String errorStringSuffix ) throws HarvesterException
  {
    // Parses with the calling thread's formatter into a Timestamp holding the same epoch
    // milliseconds. A null or empty string is treated as no timestamp and returns null without
    // parsing, and a ParseException becomes a logged HarvesterException whose text names the input
    // and the caller-supplied suffix, so the log shows which of the two compared values was
    // malformed.
    if ( timestampString == null || timestampString.length() == 0 )
    {
      return ( null );
    }

    Timestamp ts = null;
    try
    {
      // Uses current settings for Locale & TimeZone
      SimpleDateFormat formatter = (SimpleDateFormat)s_formatter.get();
      // DateFormat.parse(String) accepts extra text after the parsed part but throws
      // ParseException when a field of the pattern, including the zone, cannot be read from the
      // start of the string.
      Date date = formatter.parse( timestampString );
      // The Timestamp is built from epoch milliseconds, so it is an absolute instant; comparing
      // two such values with after() does not depend on the default zone once each zone was taken
      // from its text.
      ts = new Timestamp( date.getTime() );
    }
    catch ( ParseException e )
    {
      // The suffix tells which input failed, for example the OMS resync file or the repository
      // parameter; a null suffix is left out so the message still reads as one sentence.
      String errorString = "Internal Error: failed to parse timestamp "
        + "\"" + timestampString + "\" "
        + ( ( errorStringSuffix == null ) ? "" : errorStringSuffix ) + ": "
        + e.getMessage();
      s_log.error( "GC OCM Harvester: " + errorString );
      throw new HarvesterException( errorString );
    }

    return ( ts );
  }

  /**
   * Reads one property value from mgmt_ocm_upl_props by name; type picks the column and is also
   * passed to TrackUtilities as the result type code (1 str_value, 2 num_value, 4 ts_value). The
   * value is the first column of the first row; with required false a missing row yields null,
   * with required true it becomes a HarvesterException. Any other type code is rejected before a
   * query is run.
   */
  private static Object getProperty( OracleConnection connection, String name, int type, boolean required )
    throws HarvesterException
  {
    // Bind rows for TrackUtilities are a list with one Object[] per row; here a single row holds
    // the name, matched to the bind type code 1 passed below.
    ArrayList propName = new ArrayList( 1 );
    propName.add( new Object[] {name} );

    // Get the value from the table
    String query = null;
    switch ( type )
    {
    case 1: // string value
      query = "SELECT str_value FROM mgmt_ocm_upl_props WHERE NAME = ?";
      break;
    case 2: // number value
      query = "SELECT num_value FROM mgmt_ocm_upl_props WHERE NAME = ?";
      break;
    case 4: // timestamp value
      query = "SELECT ts_value FROM mgmt_ocm_upl_props WHERE NAME = ?";
      break;
    // Type codes other than 1, 2 and 4 have no column here and fail with a logged
    // HarvesterException before any database work.
    default:
      String errMsg = "Internal Error: Unsupported type of OCM upload property: " + type;
      s_log.error( "GC OCM Harvester: " + errMsg );
      throw new HarvesterException( errMsg );
    }

    ArrayList propValue;
    try
    {
      // The final false leaves the transaction uncommitted, as this is only a read; any exception
      // from the call, SQL or otherwise, is wrapped together with the property name so the log
      // shows which lookup failed.
      propValue = TrackUtilities.executePreparedStatement( connection, query,
                                                       new int[] {1},
                                                       propName,
                                                       new int[] {type},
                                                       new int[] {0}, 
                                                       false );
    }
    catch( Exception e )
    {
      String errMsg = "Failed to get OCM upload property " + name +
        " from EM repository: " + e.getMessage();
      s_log.error( "GC OCM Harvester: " + errMsg );
      throw new HarvesterException( errMsg, e );
    }
    
    // a missing required property is treated as a repository failure
    if ( required && ( propValue == null || propValue.isEmpty() ) )
    {
      String errMsg = "Failed to get OCM upload property from EM repository: "
        + "property " + name + " is not found.";
      s_log.error( "GC OCM Harvester: " + errMsg );
      throw new HarvesterException( errMsg );
    }

    // When the property is not required, a null list and an empty list both give null; otherwise
    // the value is element 0 of the first row, typed by the column chosen above.
    return ( ( propValue == null || propValue.isEmpty() ) ? null : ((Object[])propValue.get( 0 ))[0] );
  }

  /**
   * Required read of resync_seq_num; the cast expects TrackUtilities to return number columns as
   * Integer, the same expectation getMaxStagingIndex has, and a missing property surfaces as the
   * HarvesterException from getProperty rather than as a null during unboxing.
   */
  private static int getResyncNumberFromRepository( OracleConnection connection )
    throws HarvesterException
  {
    return ( ((Integer)getProperty( connection, RESYNC_SEQ_NUM_PROP_NAME, 2, true )).intValue() ); 
  }

  // [0] = non-null if changes_ts is set
  // [1] = last_full_resync_ts_gmt as string
  private static String[] getChangesTSFromRepository( OracleConnection connection )
    throws HarvesterException
  {
    ArrayList props;
    try
    {
      // Each property is read through a scalar subquery selected FROM DUAL, so the query returns
      // exactly one row even when a property row is missing: the column is then null, just as when
      // the row exists with a null ts_value. Column 1 only reports presence as 'a', while column 2
      // is formatted in the database into the text form that TIMESTAMP_PATTERN parses. The
      // property names are concatenated constants, so no bind parameters are needed.
      props = TrackUtilities.executePreparedStatement( connection,
                   "  SELECT \n" +
                   "    (SELECT CASE WHEN ts_value IS NULL THEN NULL ELSE 'a' END\n" +
                   "       FROM mgmt_ocm_upl_props\n" +
                   "      WHERE NAME = '" + HarvesterJobUtils.CHANGES_TS_PROP_NAME + "') s1,\n" +
                   "    (SELECT CASE WHEN ts_value IS NULL THEN NULL ELSE\n" +
                   "              to_char(ts_value, 'YYYY-MM-DD HH24:MI:SS') || ' GMT' \n" +
                   "            END\n" +
                   "       FROM mgmt_ocm_upl_props\n" +
                   "      WHERE NAME = '" + HarvesterJobUtils.LAST_FULL_RESYNC_TS + "') s2 \n" + 
                   "    FROM DUAL\n",
                   null, null,
                   new int[] {1, 1},
                   new int[] {1, 100},
                   false
                 );
    }
    catch( Exception e )
    {
      String errMsg = "Failed to get last OCM collection timestamps from repository: " +
        e.getMessage();
      s_log.error( "GC OCM Harvester: " + errMsg );
      throw new HarvesterException( errMsg, e );
    }

    // The DUAL query yields one row when it succeeds, so an empty result means the read itself
    // went wrong and is reported as an error rather than read as missing properties.
    if ( props == null || props.isEmpty() )
    {
      String errMsg = "Failed to get last OCM collection timestamps from repository: " +
        "empty set of results returned.";
      s_log.error( "GC OCM Harvester: " + errMsg );
      throw new HarvesterException( errMsg );
    }
    
    // only the presence of the first timestamp matters; the second one
    // is returned as a string.
    return ( new String[] {
        ( ((Object[])props.get( 0 ))[0] == null ) ? null : "a",
        (String)((Object[])props.get( 0 ))[1] } );
  }

  /**
   * Runs one harvester job: initialise the environment, try to switch the collector to
   * authenticated and to connected mode, stop early if the scheduler is stopped, update metadata,
   * process registrations, resync or apply history and periodic updates, then generate data files.
   * It returns a JobResultStatus code and throws HarvesterException when a step inside the try
   * block fails. The finally cleanup runs only for runs that reach the metadata check; the
   * disconnected and stopped exits happen before the try block and skip it.
   */
  static int performOCMCollections( OracleConnection connection,
                                    ServletContext servletContext )
    throws HarvesterException
  {
    // log harvester metadata version for reference
    if ( s_log.isDebugEnabled() )
    {
      s_log.debug("*************************************************************************************************") ;
      s_log.debug("Harvester Metadata Version: Major 4 Minor 0");
      s_log.debug("**************************************************************************************************") ;
    }

    // Outer class to handle all Gc Collections
    GcCollectionMgr appCollectionMgr = new GcCollectionMgr();

    // Set up environment for later use      
    GCHarvesterEnv.init( connection );

    // If we are in unauthenticated mode, get EM and Metalink
    // credentials from EM repository (if any) and reconfigure OCM collector
    // to use those credentials.
    if ( OCMConfigureUtil.ocmInUnauthMode() && !Scheduler.isStopped() )
    {
      try
      {
        // A null result leaves the collector configuration untouched; a GCConfigureCCRException
        // here is only logged, so the run continues in unauthenticated mode instead of stopping.
        // The whole step is skipped while the scheduler is stopped.
        String[] baseCredentials = GCConfigureCCR.getEMMetalinkCredentials( connection );
        if ( baseCredentials != null )
        {
          GCConfigureCCR.configCCR( connection, true, baseCredentials );
        }
      }
      catch( GCConfigureCCRException e )
      {
        s_log.error( "GC OCM Harvester: "
                     + "Error while configuring CCR to authenticated mode using "
                     + "credentials from EM Repository:  "
                     + e.getMessage() );
      }
    }
    
    // See if OCM is in disconnected mode. If so, reconfigure it immediately.
    if ( Collector.isDisconnected() )
    {
      // Unlike the credentials step above, a failure here ends the run with
      // OCM_IN_DISCONNECTED_MODE before any metadata or tracking-table work, and before the try
      // block, so no upload wait or staging-table truncation happens for this exit.
      try
      {
        s_log.info( "GC OCM Harvester: "
                    + "OCM is in disconnected mode. "
                    + "Trying to Configure it..." );

        GCConfigureCCR.configCCR( connection );

        s_log.info( "GC OCM Harvester: "
                    + "CCR configured to connected mode." );
      }
      catch( GCConfigureCCRException e )
      {
        s_log.error( "GC OCM Harvester: "
                      + "Error while configuring CCR: "
                      + e.getMessage() );
        return ( JobResultStatus.OCM_IN_DISCONNECTED_MODE );
      }
    }
      
    // If OCM is stopped, return from method since OCM is not running
    if ( Scheduler.isStopped() )
    {
      // Checked after both reconfiguration attempts; a stopped scheduler returns OCM_IS_STOPPED
      // here, again before the try block, so the finally cleanup below does not run for this exit
      // either.
      s_log.warn( "GC OCM Harvester: "
                  + "OCM was stopped and is not running" );
      return ( JobResultStatus.OCM_IS_STOPPED );
    }

    // prepare to upload data
    try
    {
      // metadata/OMS version checks:
      switch ( HarvesterMetadata.compareVersionVsRepository( connection ) )
      {
      // A result of -2 returns OLD_OMS_VERSION; the return sits inside the try, so the finally
      // block still waits for uploads, releases the network connection and truncates the staging
      // table.
      case -2:
        // bail out ASAP
        return ( JobResultStatus.OLD_OMS_VERSION );
      // Results -1 and 0 leave the stored harvester metadata untouched and the run continues with
      // what the repository already holds.
      case -1:
      case 0:
        break;
      // Results 1, 2 and 100 rewrite the stored metadata and then add tracking rows for targets of
      // newly introduced types, in that order; the meaning of each code comes from
      // HarvesterMetadata.compareVersionVsRepository.
      case 1:
      case 2:
      case 100:
        // populate repository with new HarvesterMetadata
        HarvesterMetadata.getInstance( connection ).populateRepository( connection );
        //populate metrics for new targets
        HarvesterMetadata.getInstance( connection ).populateNewTargetsInRepository(connection);
        break;
      default:
        // Any other comparison result is treated as fatal for the run; the finally block still
        // performs its cleanup.
        throw new HarvesterException( "Unknown metadata version comparison result." );
      }

      // process GC registrations and converged target types
      if (!GCVersion.pre11_2GC())
      {
        // Registration and converged-type processing runs only when GCVersion.pre11_2GC() is
        // false, and before the resync check. That check returns false right after a rebuild,
        // which skips history and periodic updates for this run, while generateDataFiles still
        // runs on the freshly rebuilt table either way.
        RegistrationUtil.processGCDefaultRegistration(connection, servletContext);
        RegistrationUtil.processPendingRegistrations(connection);
        ConvergenceUtil.processPendingConvergedTargetTypes(connection);
      }
      // check if resync is necessary - will return true if
      // things went OK and OCM can proceed to upload data.
      if ( initOrResyncIfNeeded( connection ) )
      {
        // do the actual work:
        performHistoryBasedUpdates( connection );
        //periodic full update
        performPeriodicCollectionUpdates(connection);
      }

      // generate the data files for the staged targets
      generateDataFiles( connection , appCollectionMgr);
    }
    finally
    {
      // make sure that all the uploads are complete
      GCUploadManager.getGCUploaderInstance().ensureUploadIsComplete();
    
      // release resources held from the client interface
      HarvesterUtil.releaseNetworkConnection();
    
      // Runs last, after uploads have finished and the network connection is released; it catches
      // SQLException and logs it, so a failure to truncate does not replace an exception already
      // propagating from the try block.
      connectionCleanup( connection );
    }
    
    // Reached only when every step in the try block completed; periodic-update failures are logged
    // rather than thrown and therefore do not prevent SUCCESS.
    return ( JobResultStatus.SUCCESS );
  }

  /**
   * Decides whether mgmt_ocm_upl_metrics must be rebuilt and, if so, runs RESYNC_CODE. It returns
   * true only when no rebuild was needed, which tells the caller that incremental history and
   * periodic updates may be applied; after a successful rebuild it returns false. A failed rebuild
   * throws HarvesterException after trying to delete changes_ts.
   */
  private static boolean initOrResyncIfNeeded( OracleConnection connection ) throws HarvesterException
  {
    String[] changesTS = getChangesTSFromRepository( connection );
    // A resync is needed whenever either value is missing or null: without changes_ts the history
    // block has no starting point, and without the last-full-resync time a requested full
    // collection cannot be compared with it.
    boolean needToResync = ( changesTS[0] == null || changesTS[1] == null );

    // Non-null only when a full collection has been requested through GCInit; its text must follow
    // TIMESTAMP_PATTERN, zone included.
    String fullCollectionDate = GCInit.fullCollectionDate();

    // The comparison happens only when both dates exist; when changesTS[1] is null, needToResync
    // is already true from the line above.
    if ( fullCollectionDate != null && changesTS[1] != null )
    {
      // Both strings are parsed with TIMESTAMP_PATTERN; the repository string here always ends in
      // ' GMT', so the comparison below is between two absolute instants.
      Timestamp newCollectionFullResyncTS = convertStringToTS( fullCollectionDate, "from OMS resync file" );
      Timestamp currentRepositoryFullResyncTS = convertStringToTS( changesTS[1], "from repository resync parameter" );
      
      // A requested full collection strictly later than the last full resync forces another
      // rebuild; for example a request one hour after the last resync triggers one, while a
      // request one hour before it, or at the same second, does not.
      needToResync = needToResync || newCollectionFullResyncTS.after( currentRepositoryFullResyncTS );
    }

    // Starts false so that only the no-resync branch lets the caller apply history and periodic
    // updates.
    boolean safeToProceedWithCollections = false;
    if ( needToResync )
    {
      OracleCallableStatement resyncStatement = null;
      try
      {
        // RESYNC_CODE truncates the tracking table, refills it from current snapshots and then
        // resets changes_ts, resync_seq_num, last_full_resync_ts_gmt and the periodic-full
        // timestamps in one anonymous block.
        resyncStatement = (OracleCallableStatement)connection.prepareCall( getQuery( "RESYNC_CODE" ) );
        resyncStatement.execute();
      }
      catch ( SQLException se )
      {
        // The block commits after its truncation and after each insert, so a failure can leave the
        // tracking table partly rebuilt while changes_ts and last_full_resync_ts_gmt still hold
        // values from earlier runs.
        String errMsg = "Failed to [re]initialize repository for OCM uploads: "
          + se.getMessage();
        s_log.error( "GC OCM Harvester: " + errMsg );

        // attempt to delete changes_ts timestamp parameter, so that
        // this restorable error does not become permanent 
        try
        {
          // Deleting changes_ts makes getChangesTSFromRepository report it missing on the next
          // run, which sets needToResync back to true so the partial table is rebuilt rather than
          // used for uploads.
          ArrayList bindParams = new ArrayList( 1 );
          bindParams.add( new Object[] {CHANGES_TS_PROP_NAME} );
          // The final true asks TrackUtilities to commit, and the explicit commit that follows
          // commits on the connection again; result types and sizes are null because a DELETE
          // returns no rows.
          TrackUtilities.executePreparedStatement( connection,
                  "DELETE FROM mgmt_ocm_upl_props WHERE NAME = ?",
                  new int[] {1},
                  bindParams,
                  null, // no need
                  null, // no need
                  true ); // do commit
          connection.commit();
        }
        catch ( Exception e )
        {
          String fixupErrMsg = "Failed to delete " + CHANGES_TS_PROP_NAME
            + " property when recovering from an error during resync: "
            + e.getMessage();
          s_log.error( "GC OCM Harvester: " + fixupErrMsg );
        }
        // The exception carries the resync error, not any cleanup error, and it skips the GCInit
        // file deletion below, so a pending full-collection request is seen again on the next run.
        throw new HarvesterException( errMsg, se );
      }
      finally
      {
        // The callable statement is closed on both the success and the exception path.
        JDBCUtil.close( resyncStatement ); resyncStatement = null;
      }

      // After a rebuild the caller skips history and periodic updates for this run; the table was
      // just refilled and changes_ts set to ten minutes before the rebuild, so the next run's
      // history window starts from there.
      safeToProceedWithCollections = false;
    }
    else
    {
      safeToProceedWithCollections = true;
    }

    // the full collection request has been handled, remove its file
    if ( fullCollectionDate != null )
    {
      // Reached only when no exception was thrown, so a parse failure or failed resync keeps the
      // full-collection request for the next run; once reached, the request is removed whether or
      // not it caused a rebuild.
      GCInit.deleteFullCollFile();
    }

    return ( safeToProceedWithCollections );
  }

  /**
   * Runs HISTORY_POPULATE_CODE, which marks or inserts tracking rows for configuration changes
   * made between changes_ts and ten minutes before now and then advances changes_ts. The block
   * logs its own error to the repository and re-raises it; that arrives here as SQLException and
   * is rethrown as HarvesterException, which ends the try block of performOCMCollections before
   * data files are generated.
   */
  private static void performHistoryBasedUpdates( OracleConnection connection )
    throws HarvesterException
  {
    OracleCallableStatement populateStatement = null;
    try
    {
      // Both variants of this block read changes_ts; the caller only gets here when
      // initOrResyncIfNeeded returned true, which requires changes_ts to have a value.
      populateStatement = (OracleCallableStatement)connection.prepareCall( getQuery( "HISTORY_POPULATE_CODE" ) );
      populateStatement.execute();
    }
    catch ( SQLException se )
    {
      String errMsg = "Failed to populate OCM metrics based on ECM history: "
        + se.getMessage();
      s_log.error( "GC OCM Harvester: " + errMsg );
      throw new HarvesterException( errMsg, se );
    }
    finally
    {
      JDBCUtil.close( populateStatement ); populateStatement = null;
    }
  }

  // prepare temporary table for using targets from metric
  // table for shipment to Oracle
  private static void prepareTargetsForShipment( OracleConnection connection )
    throws HarvesterException
  {
    // drop sequence and truncate target table
    OracleCallableStatement dropAndTruncateStatement = null;
    try
    {
      // Rebuilds the staging table in one PL/SQL block: truncate it, drop and recreate
      // mgmt_ocm_upl_seq so numbering starts again at 1, then insert each distinct target name and
      // type from mgmt_ocm_upl_metrics with the next sequence value as idx. The subquery is
      // ordered by name and type before numbering. FIXUP_METRICS_SQL and the batch loop in
      // generateDataFiles both walk idx from 1 upward, which is why the sequence restarts; the
      // DROP is wrapped so a missing sequence is ignored.
      dropAndTruncateStatement
        = (OracleCallableStatement)connection.prepareCall(
                  "BEGIN\n" +
                  "  EXECUTE IMMEDIATE 'TRUNCATE TABLE mgmt_ocm_upl_metrics_tmp';\n" +
                  "\n" +
                  "  BEGIN\n" +
                  "    EXECUTE IMMEDIATE 'DROP SEQUENCE mgmt_ocm_upl_seq';\n" +
                  "  EXCEPTION WHEN OTHERS THEN NULL; -- ignore if it did not exist\n" +
                  "  END;\n" +
                  "\n" +
                  "  EXECUTE IMMEDIATE 'CREATE SEQUENCE mgmt_ocm_upl_seq INCREMENT BY 1 START WITH 1 \n" +
                  "    MAXVALUE 1.0E28 MINVALUE 1 CYCLE NOORDER';\n" + 
                  "\n" +
                  "  EXECUTE IMMEDIATE\n" +
                  "  'INSERT INTO mgmt_ocm_upl_metrics_tmp (target_name, target_type, idx)\n" +
                  "   SELECT target_name, target_type, mgmt_ocm_upl_seq.nextval\n" +
                  "     FROM (SELECT DISTINCT target_name, target_type \n" +
                  "             FROM mgmt_ocm_upl_metrics\n" +
                  "            ORDER BY target_name, target_type)';\n" +
                  "\n" +
                  "  COMMIT;\n" +
                  "\n" +
                  "END;\n" );
      dropAndTruncateStatement.execute();
    }
    catch( SQLException se )
    {
      String errMsg = "Failed to stage targets for shipment to Oracle: "
        + se.getMessage();
      s_log.error( "GC OCM Harvester: " + errMsg );
      throw new HarvesterException( errMsg, se );
    }
    finally
    {
      // Closed before the second statement is prepared, so at most one callable statement is open
      // at a time.
      JDBCUtil.close( dropAndTruncateStatement );
    }
    
    // delete targets that no longer exist (and, before 11.2 GC,
    // home paths on hosts, making sure homes have all their metrics)
    dropAndTruncateStatement = null;
    // Resetting the local first means that if prepareCall fails below, the finally block sees null
    // instead of the already-closed first statement.
    try
    {
      // FIXUP_METRICS_SQL walks the staging table in blocks of 512 idx values, so it must run
      // after the staging insert above, which ends with its own COMMIT.
      dropAndTruncateStatement
        = (OracleCallableStatement)connection.prepareCall( getQuery( "FIXUP_METRICS_SQL" ) );
      dropAndTruncateStatement.execute();
    }
    catch( SQLException se )
    {
      String errMsg = "Failed to fix up metrics tracking table: "
        + se.getMessage();
      s_log.error( "GC OCM Harvester: " + errMsg );
      throw new HarvesterException( errMsg, se );
    }
    finally
    {
      JDBCUtil.close( dropAndTruncateStatement );
    }
  }

  /**
   * Stages the targets, then reads them back in blocks of NUM_OF_TARGET_IN_BATCH idx values and
   * builds data files for each target through generateDataFilesForEMTarget. A failure for one
   * target is logged and the loop moves on; only a run of alike failures ends the job, by
   * rethrowing the tenth consecutive HarvesterException whose first MSG_PREFIX_LENGTH characters
   * match. Failures to find a target's OCM name are counted separately and do not end the job.
   */
  private static void generateDataFiles( OracleConnection connection , GcCollectionMgr appCollectionMgr)
    throws HarvesterException
  {
    // do preparation work inside the database that involves
    // deletion of target information that there are no longer
    // any metrics for:
    prepareTargetsForShipment( connection );

    // Get maximum index of all the targets staged in mgmt_ocm_upl_metrics_tmp
    int maxIdx = getMaxStagingIndex( connection );

    // Signature of the last counted failure, null before any; a first failure whose message is
    // null matches that null and raises the count from 0 to 1, the same value a new signature
    // would get.
    String   currErrorPrefix      = null;
    // Number of consecutive counted failures sharing currErrorPrefix; reset to 0 by any target
    // that succeeds, but left alone by IgnoreTargetException and by unknown-name failures, so
    // those neither break nor extend a run.
    int      currErrorConsecCount = 0;

    // number of targets whose OCM target name could not be determined
    int      currErrorShort       = 0;

    // idx0 is inclusive and idx1 exclusive, matching "o.idx >= ? AND o.idx < ?" in
    // GET_TARGET_BATCH; for example maxIdx 600 gives the blocks 1-256, 257-512 and 513-768, the
    // last only partly used. When getMaxStagingIndex returns -1 for an empty staging table the
    // loop body does not run at all.
    for ( int idx0 = 1, idx1 = idx0 + NUM_OF_TARGET_IN_BATCH;
          idx0 <= maxIdx; idx0 += NUM_OF_TARGET_IN_BATCH, idx1 += NUM_OF_TARGET_IN_BATCH )
    {
      ArrayList targetIdxRange = new ArrayList( 1 );
      targetIdxRange.add( new Object[] { new Integer( idx0 ), new Integer( idx1 ) } );
      
      // get batch of targets to generate data files for in this loop:
      ArrayList targetBatch = getTargetsBatch( connection, idx0, idx1 );
      // A block can come back empty, for example when its staged targets no longer match
      // mgmt_targets in the join of the 11.2 query; such a block is skipped and the loop goes on
      // to the next one instead of stopping.
      if ( targetBatch == null || targetBatch.isEmpty() )
      {
        continue;
      }

      // get HMD for DB update handling:
      HarvesterMetadata hmd = HarvesterMetadata.getInstance( connection );

      // for each target, generate one or more data files using information
      // about targets gathered thus far
      int rows = targetBatch.size();
      // Rows arrive ordered by staging idx; each target is handled on its own, inside its own try
      // block.
      for ( int i = 0; i < rows; ++i )
      {
        int colNum = 0;
        // Each row is an Object[] of the seven string columns selected by GET_TARGET_BATCH.
        Object[] rowData = (Object[])targetBatch.get( i );

        // Columns are read by position, so this order must match the SELECT list of
        // GET_TARGET_BATCH in both versions: name, type, display name, host name, time-zone
        // region, home path and discovered name; emTargetDN receives the display_name column.
        String emTargetName     = (String)rowData[colNum++];
        String emTargetType     = (String)rowData[colNum++];
        String emTargetDN       = (String)rowData[colNum++];
        String hostName         = (String)rowData[colNum++];
        String tzRegion         = (String)rowData[colNum++];
        String emTargetOHome    = (String)rowData[colNum++];
        // The pre-11.2 query selects null for this column, so generateDataFile then receives a
        // null discovered name.
        String discoveredName   = (String)rowData[colNum++];

        // A target whose processing throws does not stop the remaining rows of this block unless
        // the consecutive-failure limit below is reached.
        try
        {
          generateDataFilesForEMTarget( appCollectionMgr ,
                                        connection,
                                        emTargetName,
                                        emTargetType,
                                        emTargetDN,
                                        hostName,
                                        tzRegion,
                                        emTargetOHome,
                                        hmd,
                                        discoveredName);

          // if we got here, there was no failure processing last target
          currErrorConsecCount = 0;
        }
        catch ( IgnoreTargetException e )
        {
          // IgnoreTargetException is handled as a non-error: it is logged at debug level only and
          // leaves both failure counters untouched.
          if ( s_log.isDebugEnabled() )
          {
            String errMsg = e.getMessage();
            s_log.debug( "GC OCM Harvester: " + errMsg );
          }
        }
        catch ( HarvesterException e )
        {
          // the first characters of the message are used as signature
          // for consecutive errors
          String errMsg = e.getMessage();

          // special case - can't know the name of a target, usually skip:
          if ( null != errMsg
               && errMsg.startsWith( "Could not determine OCM target name" ) )
          {
            // Post-increment: the test sees the old value, so counts 0 through 9 are logged and
            // later ones only counted; for example 25 such targets produce 10 individual messages
            // and the summary after the loop reports 25.
            if ( currErrorShort++ < NUM_OF_TGT_EXCEPTIONS_TO_IGNORE )
            {
              s_log.error( "GC OCM Harvester: " + errMsg );
            }
          }
          else
          {
            // Every other failure is logged in full first, then counted by its signature.
            s_log.error( "GC OCM Harvester: " + errMsg );
            // The signature is at most 15 characters; for example "Unrecognized snapshot type X
            // for target type Y" becomes "Unrecognized sn" and "Unrecognized metric M ..." becomes
            // "Unrecognized me", so these two kinds count as different failures. A message shorter
            // than 15 characters is used whole.
            String errorSig = ( errMsg == null ) ? null
              : errMsg.substring( 0, Math.min( errMsg.length(), MSG_PREFIX_LENGTH ) );
            // The same signature as the previous counted failure, including both being null,
            // continues the run; a different one restarts the count at 1 under the new signature.
            if ( ( errorSig == null && currErrorPrefix == null ) ||
                 ( ( errorSig != null && errorSig.equals( currErrorPrefix ) ) ) )
            {
              ++currErrorConsecCount;
            }
            else
            {
              // new type of failure
              currErrorConsecCount = 1;
              currErrorPrefix = errorSig;
            }
            
            // if we got too many failures, skip the rest of this job
            if ( currErrorConsecCount >= NUM_OF_TGT_EXCEPTIONS_TO_IGNORE )
            {
              // Reached at the tenth consecutive failure with one signature; rethrowing the
              // original exception ends generateDataFiles and the try block of
              // performOCMCollections, so the remaining targets of this run are not processed.
              throw e;
            }
          }
        }
      }
    }
    // The summary appears once the count reaches 10, the point from which later failures stopped
    // being logged one by one; with 9 or fewer each failure was already logged individually.
    if ( currErrorShort >= NUM_OF_TGT_EXCEPTIONS_TO_IGNORE )
    {
      s_log.error( "GC OCM Harvester: "
                   + "Could not determine OCM target name for a total of " + currErrorShort + " targets" );
    }
  }

  /**
   * Turns the tracking rows of one target into data files: rows from getMetricsForTarget are
   * grouped by additional target info and snapshot type, each group gets OCM target and snapshot
   * types plus a list of OCM metric metadata, and generateDataFile is called when a group closes
   * and once more for the last group after the loop. Non-null additional info becomes a separate
   * oracle_home file except for the five target types listed in the code, where it is passed as
   * the home path instead. Unknown snapshot types or metrics throw HarvesterException.
   */
  private static void generateDataFilesForEMTarget( GcCollectionMgr appCollectionMgr,
                                                    OracleConnection connection,
                                                    String emTargetName,
                                                    String emTargetType,
                                                    String emTargetDN,
                                                    String hostName,
                                                    String tzRegion,
                                                    String emTargetOHome,
                                                    HarvesterMetadata hmd,
                                                    String discoveredName) 
                                                 
    throws HarvesterException
  {
    // get all info about all metrics for the target
    ArrayList metricsSnapshots = getMetricsForTarget( connection, emTargetName, emTargetType );
    // A null result is logged at debug level and the target skipped without an exception, so it
    // does not count towards the consecutive-failure limit in generateDataFiles.
    if ( metricsSnapshots == null )
    {
      // no metrics to speak of... skip over
      String errorMsg = "Failed to get any metrics from OCM tracking table for target "
        + emTargetName + " of type " + emTargetType
        + " even though the target is in the staging table: "
        + "target was most likely removed";
        
      s_log.debug( "GC OCM Harvester: " + errorMsg );
      return;
    }
    
    // rows are ordered by additional target info and snapshot type, so a
    // data file is generated each time one of them changes.

    int rows = metricsSnapshots.size();

    // True while the current group is being reported as an oracle_home file; while it is set, the
    // snapshot type is no longer read from the rows.
    boolean generateHomeFiles = false;
    // The prev* variables hold the key of the open group and the cur* variables the key of the
    // current row; a group boundary is found by comparing the two.
    String prevEMTargetAI = null;
    String prevEMTargetAIL = null;
    String curEMTargetAI = null;
    String curEMTargetAIL = null;
    // Becomes "oracle_home_config" once home-file mode starts and keeps that value, because column
    // 1 is then ignored.
    String curEMSnapshotType = null;
    String prevEMSnapshotType = null;
    String ocmTargetType = null;
    String ocmSnapshotType = null;
    // snapshot metadata:
    HarvesterSnapshotMD hsmd = null;
    // Decides whether a group is flushed: any row with a changed metric sets it, and it is cleared
    // only when a new group opens with an OCheck row whose metric is null; the flush of the
    // previous group reads the value after the current row has already updated it.
    boolean needsUpload = true;
    // list of OCM metrics for generating data file:
    ArrayList ocmMetricMDs = new ArrayList();
    
    // Rows are sorted by additional info with nulls first, then snapshot type, then metric name
    // descending with nulls first, so all rows of one group are adjacent and the single
    // null-metric row that DISTINCT leaves for unchanged metrics comes first in its group.
    for ( int i = 0; i < rows; ++i )
    {
      Object[] rowData = (Object[])metricsSnapshots.get( i );

      // Column 0 is addl_target_info, 1 snapshot_type, 2 the metric table name only when
      // is_changed is 1, and 3 the lowercased additional info when a host target of the same name
      // has a category containing WINDOWS, otherwise null.
      curEMTargetAI = (String)rowData[0];
      curEMTargetAIL = (String)rowData[3]; // used only if curEMTargetAI is not null
      // Once home-file mode is on, column 1 is not read, so a change of snapshot type between home
      // rows no longer opens a new group; only a change of additional info does.
      if ( !generateHomeFiles )
      {
        curEMSnapshotType = (String)rowData[1];
      }
      String currEMMetric = (String)rowData[2];

      // Computed from the current row before the boundary test, so an OCheck row that opens a
      // group can clear needsUpload. Because additional info is sorted nulls first, it can only go
      // from null to non-null, so the tests below, together with i == 0 and a snapshot-type
      // change, catch every new group; prevEMSnapshotType is only dereferenced from row 1 on,
      // after the first group set it.
      boolean isSnapshotOcheck = curEMSnapshotType.equals( "OCheck" );
      // A changed metric on any row turns uploading back on, including a row inside a group that
      // opened as an unchanged OCheck group.
      if ( currEMMetric != null )
      {
        needsUpload = true;
      }

      // CHANGE OF ADDTL TARGET INFO or SNAPSHOT TYPE means it is time to upload
      // what we have collected so far in ocmMetricMDs.
      if ( i == 0
           || ( prevEMTargetAI == null && curEMTargetAI != null )
           || ( prevEMTargetAI != null && !prevEMTargetAI.equals( curEMTargetAI ) )
           || !prevEMSnapshotType.equals( curEMSnapshotType ) )
      {
        // an OCheck snapshot without changed metric needs no upload
        if ( isSnapshotOcheck && currEMMetric == null )
        {
          // Example: a target whose only row is an OCheck row with a null metric gets needsUpload
          // false at row 0, so the final flush after the loop is skipped and no OCheck file is
          // produced for it.
          needsUpload = false;
        }

        // process what we have collected for the previous group:
        if ( i > 0 )
        {
          // for these target types the additional target info is used as home
          if (   "oracle_vm_guest".equals( emTargetType )
              || "weblogic_domain".equals( emTargetType )
              || "weblogic_cluster".equals( emTargetType )
              || "oracle_ias_farm".equals( emTargetType ) 
              || "j2ee_application".equals( emTargetType ) )
          {
            // For these five types the additional info holds the home path of the group being
            // closed, so it replaces the home from the target batch before the flush; the last
            // group gets the same replacement after the loop.
            emTargetOHome = prevEMTargetAI;
          }

          // Flushes the group that just ended using the prev* keys; in home-file mode the
          // additional info and its lowercase form become the home arguments, otherwise the home
          // is the possibly replaced emTargetOHome and the lowercase form is null.
          if ( needsUpload )
          {
            generateDataFile( appCollectionMgr ,
                              connection,
                              emTargetName,
                              emTargetType,
                              prevEMSnapshotType,
                              ocmTargetType,
                              ocmSnapshotType,
                              ( generateHomeFiles ? prevEMTargetAI : emTargetOHome ),
                              ( generateHomeFiles ? prevEMTargetAIL : null ),
                              emTargetDN,
                              hostName,
                              tzRegion,
                              ocmMetricMDs,
                              discoveredName);
          }
        }

        // need a fresh new array list to cover the next group
        ocmMetricMDs = new ArrayList();

        // special case: oracle_home target type files:
        generateHomeFiles = ( curEMTargetAI != null &&
                              !"oracle_vm_guest".equals( emTargetType ) &&
                              !"weblogic_domain".equals( emTargetType ) &&
                              !"weblogic_cluster".equals( emTargetType ) &&
                              !"oracle_ias_farm".equals( emTargetType ) 
                              && !"j2ee_application".equals( emTargetType ) );
        
        // emTargetType is overwritten with "oracle_home", which is not one of the five excluded
        // types, and later additional info can no longer be null, so once home-file mode starts it
        // stays on for every remaining row; all of the target's own snapshot files come from the
        // null-info groups before it.
        if ( generateHomeFiles )
        {
          // homes are reported with a common target and snapshot type
          emTargetType = "oracle_home";
          // The metadata lookup below then uses the oracle_home and oracle_home_config pair for
          // every home group.
          curEMSnapshotType = "oracle_home_config";
        }

        // See if we can just use OCheck for this collection
        if ( isSnapshotOcheck )
        {
          ocmTargetType = emTargetType;
          ocmSnapshotType = curEMSnapshotType;
        }
        else
        {
          // Metadata maps the EM target and snapshot type to OCM ones; an unknown pair aborts this
          // target with a HarvesterException whose signature is "Unrecognized sn" in
          // generateDataFiles.
          hsmd = hmd.getSnapshotMD( emTargetType, curEMSnapshotType );
          if ( hsmd == null )
          {
            throw new HarvesterException( "Unrecognized snapshot type " + curEMSnapshotType +
                                          " for target type " + emTargetType );
          }

          // The OCM types chosen here stay in force until the next boundary and are the ones
          // passed to this group's flush.
          ocmTargetType  = hsmd.getOCMTargetType();
          ocmSnapshotType = hsmd.getOCMSnapshotType();
        }

        // The key of the new group is saved only at a boundary; within a group prev* and cur* hold
        // equal values.
        prevEMTargetAI = curEMTargetAI;
        prevEMTargetAIL = curEMTargetAIL;
        prevEMSnapshotType = curEMSnapshotType;
      }

      // add more metrics to be uploaded:
      if ( !isSnapshotOcheck )
      {
        // Every row of a non-OCheck group is passed on, including the null-metric row, which
        // addOCMMetricsToList ignores; hsmd is the snapshot metadata looked up when this group
        // opened.
        addOCMMetricsToList( hsmd,
                             emTargetType, curEMSnapshotType, currEMMetric,
                             ocmMetricMDs );
      }
    }

    // After the loop the cur* values still hold the last group's key, equal to prev* since no
    // boundary followed, so the last group is flushed with cur* values and the same home
    // replacement as inside the loop.
    if ( "oracle_vm_guest".equals( emTargetType ) 
         || "weblogic_domain".equals( emTargetType )
         || "weblogic_cluster".equals( emTargetType )
         || "oracle_ias_farm".equals( emTargetType ) 
         || "j2ee_application".equals( emTargetType ) )
    {
      emTargetOHome = curEMTargetAI;
    }

    // The flag is in the state left by the last row, so the last group follows the same upload
    // rule as groups flushed inside the loop.
    if ( needsUpload )
    {
      // data collection for the last group processed:
      generateDataFile( appCollectionMgr,
                        connection,
                        emTargetName,
                        emTargetType,
                        curEMSnapshotType,
                        ocmTargetType,
                        ocmSnapshotType,
                        ( generateHomeFiles ? curEMTargetAI : emTargetOHome ),
                        ( generateHomeFiles ? curEMTargetAIL : null ),
                        emTargetDN,
                        hostName,
                        tzRegion,
                        ocmMetricMDs,
                        discoveredName);
    }
  }

  /**
   * Bundles one group's identity and OCM metric list into a GcCollectionInfo and hands it to
   * GcCollectionMgr with the shared uploader and an UploadCallBack built for this target, home and
   * EM snapshot. The callback is told whether the metric list holds anything, which is false for
   * OCheck groups and for groups whose rows carried no changed metric.
   */
  private static void generateDataFile( GcCollectionMgr appCollectionMgr,
                                        OracleConnection connection,
                                        String emTargetName,
                                        String emTargetType,
                                        String emSnapshotName,
                                        String ocmTargetType,
                                        String ocmSnapshotName,
                                        String emTargetAI,
                                        String emTargetAIL,
                                        String emTargetDN,
                                        String hostName,
                                        String tzRegion,
                                        ArrayList ocmMetricMDs,
                                        String discoveredName)
                                        throws HarvesterException
  {
    // Arguments follow the GcCollectionInfo constructor order, which differs from this method's
    // parameter order (display name and discovered name come before the target type), so keep them
    // aligned when editing.
    GcCollectionInfo gcCollectionInfo = new GcCollectionInfo( connection, emTargetName, emTargetDN, discoveredName,
                                                              emTargetType, emSnapshotName, tzRegion, hostName,
                                                              emTargetAI, emTargetAIL, ocmTargetType, ocmSnapshotName,
                                                              ocmMetricMDs );

    // The uploader is the same GCUploadManager singleton whose ensureUploadIsComplete runs in the
    // finally block of performOCMCollections.
    appCollectionMgr.collectAndPersistGcMetrics( gcCollectionInfo,
                                                 GCUploadManager.getGCUploaderInstance(),
                                                 new UploadCallBack( emTargetName,
                                                                     emTargetType,
                                                                     emTargetAI, 
                                                                     emSnapshotName,
                                                                     !ocmMetricMDs.isEmpty(), 
                                                                     connection ),
                                                 connection );
  }

  /**
   * Reads the targets whose staging idx lies in [idx0, idx1) with GET_TARGET_BATCH, binding both
   * bounds as numbers (type code 2) and reading seven string columns, with the size array listing
   * 1024 for the home-path column. Failures are wrapped in HarvesterException, which
   * generateDataFiles does not catch around this call, so a failed batch read ends the run.
   */
  private static ArrayList getTargetsBatch( OracleConnection connection, int idx0, int idx1 )
    throws HarvesterException
  {
    // One bind row carrying the lower and the upper idx, in the order the two placeholders appear
    // in the query.
    ArrayList bindParams = new ArrayList( 1 );
    bindParams.add( new Object[] { new Integer( idx0 ), new Integer( idx1 ) } );

    ArrayList result = null;
    try
    {
      // The type and size arrays each have seven entries, lined up with the seven SELECT columns
      // of both query versions.
      result = TrackUtilities.executePreparedStatement( connection,
                             getQuery( "GET_TARGET_BATCH" ),
                             new int[] { 2, 2 },
                             bindParams,
                             new int[] { 1, 1, 1, 1, 1, 1, 1 },
                             new int[] { 256, 64, 256, 256, 64, 1024, 256 },
                             false );
    }
    catch( Exception e )
    {
      String errorMsg = "Failed to get a batch of targets to process: "
        + e.getMessage();
      s_log.error( "GC OCM Harvester: " + errorMsg );
      throw new HarvesterException( errorMsg, e );
    }
    
    return ( result );
  }

  /**
   * Returns the highest staging idx, or -1 when the staging table is empty. MAX over an empty
   * table still yields one row, holding null, so only a result with no row at all is reported as
   * an error.
   */
  private static int getMaxStagingIndex( OracleConnection connection )
    throws HarvesterException
  {
    String getMaxIdxQuery =
      "SELECT max(idx) FROM mgmt_ocm_upl_metrics_tmp";

    ArrayList maxIdxList;
    try
    {
      maxIdxList = TrackUtilities.executePreparedStatement( connection,
              getMaxIdxQuery,
              null, // no bind parameters
              null, // no bind parameters
              new int[] {2},
              new int[] {0},
              false );
    }
    catch( Exception e )
    {
      String errorMsg = "Failed to get maximum staging index: "
        + e.getMessage();
      s_log.error( "GC OCM Harvester: " + errorMsg );
      throw new HarvesterException( errorMsg, e );
    }

    // no result row at all is treated as an error
    if ( maxIdxList == null || maxIdxList.isEmpty() )
    {
      String errorMsg = "Failed to get maximum staging index: "
        + "is the staging table empty?";
      s_log.error( "GC OCM Harvester: " + errorMsg );
      throw new HarvesterException( errorMsg );
    }
    else if ( ((Object[])maxIdxList.get( 0 ))[0] == null )
    {
      // empty table - nothing to process
      return ( -1 );
    }

    // The cast expects the number column back as Integer, as getResyncNumberFromRepository does.
    return ( ((Integer)((Object[])maxIdxList.get( 0 ))[0]).intValue() );
  }

  /**
   * Lists one target's tracking rows in the shape generateDataFilesForEMTarget groups on. DISTINCT
   * merges all unchanged metrics of a group into one row with a null table_name while changed
   * metrics keep their names, and the fourth column lowercases the additional info only when a
   * host target of the same name has a category property containing WINDOWS; otherwise its scalar
   * subquery yields null.
   */
  private static ArrayList getMetricsForTarget( OracleConnection connection,
                                                String targetName,
                                                String targetType )
    throws HarvesterException
  {
    // Bind order is type then name, matching the two placeholders in the WHERE clause.
    ArrayList bindParams = new ArrayList( 1 );
    bindParams.add( new Object[] { targetType, targetName } );

    ArrayList metrics = null;
    try 
    {
      // ORDER BY uses the table_name alias of the CASE expression, so inside a group the changed
      // names sort descending after the null row.
      metrics = TrackUtilities.executePreparedStatement( connection,
                                                     "  SELECT DISTINCT um.addl_target_info, um.snapshot_type, \n" +
                                                     "         CASE WHEN um.is_changed = 1 THEN um.table_name\n" +
                                                     "              ELSE NULL END AS table_name,\n" +
                                                     "         (SELECT (\n" +
                                                     "            CASE \n" +
                                                     "              WHEN INSTR(NLS_UPPER(t2.category_prop_1), 'WINDOWS') != 0 THEN\n" +
                                                     "                NLS_LOWER(um.addl_target_info)\n" +
                                                     "              ELSE NULL\n" +
                                                     "            END)\n" +
                                                     "          FROM mgmt_targets t2\n" +
                                                     "          WHERE t2.target_name = um.target_name\n" +
                                                     "          AND t2.target_type = 'host') addl_target_info_lower\n" +
                                                     "    FROM mgmt_ocm_upl_metrics um\n" +
                                                     "   WHERE um.target_type = ?\n" +
                                                     "     AND um.target_name = ?  \n" +
                                                     "   ORDER BY um.addl_target_info NULLS FIRST, um.snapshot_type,\n" +
                                                     "            table_name DESC NULLS FIRST \n",
                                                     new int[] {1, 1},
                                                     bindParams,
                                                     new int[] {1, 1, 1, 1},
                                                     new int[] {128, 64, 30, 128},
                                                     false );
    }
    catch( Exception e )
    {
      String errorMsg = "Failed to get changed metrics and unchanged snapshots for target "
        + targetName + " of type " + targetType + ": " + e.getMessage();
      s_log.error( "GC OCM Harvester: " + errorMsg );
      throw new HarvesterException( errorMsg, e );
    }

    return ( metrics );
  }

  /**
   * Appends the OCM metric metadata that one changed EM metric maps to. A null metric name,
   * meaning an unchanged snapshot row, adds nothing; an unknown name throws with signature
   * "Unrecognized me"; one EM metric may map to several OCM metrics or, with a null array, to
   * none.
   */
  private static void addOCMMetricsToList( HarvesterSnapshotMD hsmd,
                                           String emTargetType,
                                           String emSnapshotType,
                                           String currEMMetric,
                                           ArrayList ocmMetricMDs )
    throws HarvesterException
  {
    if ( currEMMetric == null )
    {
      return;
    }

    HarvesterEMMetricMD emMD =  hsmd.getEMMetricMD( currEMMetric );
    if ( emMD == null )
    {
      throw new HarvesterException( "Unrecognized metric " + currEMMetric +
                                    " in snapshot type " + emSnapshotType +
                                    " for target type "+ emTargetType );
    }
    
    HarvesterOCMMetricMD[] allOCMMetrics = emMD.getOCMMetrics();
    if ( allOCMMetrics != null ) 
    {
      for ( int i = 0; i < allOCMMetrics.length; ++i )
      {
        ocmMetricMDs.add( allOCMMetrics[i] );
      }
    }
  }

  /**
   * Marks metrics due for a periodic full update: each mgmt_ocm_upl_periodic_full row never
   * updated, or whose last_update plus period is before now, sets is_changed to 1 on the matching
   * tracking rows and stamps last_update. Adding a number to a DATE adds days, so a period of 30
   * with last_update 31 days ago is due and 29 days ago is not. Failures are logged locally and to
   * the repository but not thrown, so the run still generates data files.
   */
  private static void performPeriodicCollectionUpdates( OracleConnection connection )
  {
    // l_cur_date is captured once, so every entry processed in this block is tested against, and
    // stamped with, the same instant.
    String periodicCollectionUpdatesQuery =
      "DECLARE \n" + 
      "  l_cur_date DATE := sysdate;\n" +
      "\n" +
      "  -- selects metrics to be updated \n" +
      "  CURSOR full_update_metrics IS\n" +
      "    SELECT target_type, snapshot_type, table_name\n" +
      "      FROM mgmt_ocm_upl_periodic_full f\n" +
      "     WHERE f.last_update IS NULL\n" +
      "        OR f.last_update + f.period < l_cur_date;\n" +
      "BEGIN\n" +
      "\n" +
      "  FOR f IN full_update_metrics LOOP\n" +
      "    BEGIN \n" +
      "      UPDATE mgmt_ocm_upl_metrics m\n" +
      "         SET m.is_changed = 1\n" +
      "       WHERE m.target_type = f.target_type\n" + 
      "         AND m.snapshot_type = f.snapshot_type\n" +
      "         AND m.table_name = f.table_name;\n" +
      "\n" +
      "      UPDATE mgmt_ocm_upl_periodic_full pf \n" +
      "         SET pf.last_update = l_cur_date\n" +
      "       WHERE pf.target_type = f.target_type\n" + 
      "         AND pf.snapshot_type = f.snapshot_type\n" +
      "         AND pf.table_name = f.table_name; \n" +
      "\n" + 
      "      COMMIT;\n" + 
      "\n" + 
      "    EXCEPTION WHEN OTHERS THEN\n" +
      "\n" + 
      "      -- perform update in chunks\n" + 
      "      DECLARE\n" +
      "        l_num NUMBER;\n" +
      "      BEGIN\n" +
      "\n" +
      "        LOOP\n" + 
      "          UPDATE mgmt_ocm_upl_metrics m\n" +
      "           SET m.is_changed = 1\n" +
      "         WHERE m.is_changed = 0\n" +
      "           AND m.target_type = f.target_type\n" + 
      "           AND m.snapshot_type = f.snapshot_type\n" +
      "           AND m.table_name = f.table_name\n" +
      "           AND ROWNUM <= MGMT_GLOBAL.MAX_COMMIT; \n" +
      "\n" + 
      "          l_num := SQL%ROWCOUNT;\n" + 
      "\n" + 
      "          COMMIT;\n" +
      "\n" +
      "          EXIT WHEN l_num < MGMT_GLOBAL.MAX_COMMIT;\n" +
      "        END LOOP; \n" + 
      "\n" +
      "        UPDATE mgmt_ocm_upl_periodic_full pf\n" + 
      "           SET pf.last_update = l_cur_date\n" +
      "         WHERE pf.target_type = f.target_type\n" + 
      "           AND pf.snapshot_type = f.snapshot_type\n" +
      "           AND pf.table_name = f.table_name;\n" +
      "\n" + 
      "        COMMIT;\n" +
      "\n" +
      "      EXCEPTION WHEN OTHERS THEN\n" +
      "\n" +
      "        MGMT_LOG.LOG_ERROR('GCHARVESTER', -203, \n" +
      "          'Encountered a problem during full periodic updates for target type ' ||\n" +
      "          f.target_type || ', snapshot type ' || f.snapshot_type || ', metric ' || \n" + 
      "          f.table_name || ': ' || SQLCODE || ': ' || SQLERRM,\n" + 
      "          v_log_level_in =>  MGMT_GLOBAL.G_ERROR); \n" + 
      "\n" +
      "        RAISE;\n" +
      "\n" + 
      "      END;\n" +
      "    END;\n" + 
      "  END LOOP; -- over full_update_metrics\n" + 
      "END;\n";
    
    OracleCallableStatement periodicCollectionUpdatesStatement = null;
    try
    {
      // If the single UPDATE for an entry fails, the inner block retries in chunks of
      // MGMT_GLOBAL.MAX_COMMIT rows, committing after each; the is_changed = 0 filter makes each
      // chunk pick rows not yet marked, and the loop ends when a chunk updates fewer rows than the
      // limit. A failure there is logged with code -203 and re-raised, ending the whole block,
      // while entries committed earlier keep their marks and timestamps.
      periodicCollectionUpdatesStatement
        = (OracleCallableStatement)connection.prepareCall( periodicCollectionUpdatesQuery );
      periodicCollectionUpdatesStatement.execute();
    }
    catch( SQLException se )
    {
      String errMsg = "Failed to populate OCM metrics based on full periodic updates: "
        + se.getMessage();
      s_log.error( "GC OCM Harvester: " + errMsg );
      // The error goes to the repository log as well as the local one; the SQLException is not
      // rethrown.
      HarvesterUtil.logToRepository( connection, errMsg );
    }
    finally
    {
      JDBCUtil.close( periodicCollectionUpdatesStatement );
    }
  }
  
  /**
   * Called from the finally block of performOCMCollections; it catches SQLException and logs it
   * locally and to the repository rather than throwing.
   */
  private static void connectionCleanup( OracleConnection connection )
  {
    // TRUNCATE is DDL, which commits implicitly and cannot be rolled back, and PL/SQL can only
    // issue DDL through EXECUTE IMMEDIATE.
    String connCleanupQuery =
      "BEGIN EXECUTE IMMEDIATE 'TRUNCATE TABLE mgmt_ocm_upl_metrics_tmp'; END;";
    
    OracleCallableStatement connCleanupStatement = null;
    try
    { 
      connCleanupStatement
        = (OracleCallableStatement)connection.prepareCall( connCleanupQuery );
      connCleanupStatement.execute();
    }
    catch( SQLException se )
    {
      String errMsg = "Failed to release OCM temp tables: "
        + se.getMessage();
      s_log.error( "GC OCM Harvester: " + errMsg );
      HarvesterUtil.logToRepository( connection, errMsg );
    }
    finally
    {
      JDBCUtil.close( connCleanupStatement );
    }
  }

  // returns the SQL for the given name, depending on the GC version;
  // null for unknown names
  static String getQuery( String name )
  {
    // The version is evaluated once per call, and each named block below has a pre-11.2 and an
    // 11.2-or-later text; names are matched exactly and an unknown name falls through to null.
    boolean pre112GC = GCVersion.pre11_2GC();

    // Both versions return seven columns in the same order and bind the lower and upper staging
    // idx; the home column is the target's OracleHome property, lowercased when the target's host
    // has a category containing WINDOWS, with COALESCE falling back to the raw value when no host
    // row is found. The outer joins on mgmt_target_properties keep targets lacking that property,
    // with a null home.
    if ( name.equals( "GET_TARGET_BATCH" ) )
    {
      // From 11.2 on, staged rows join mgmt_targets directly by name and type, so a staged target
      // missing from mgmt_targets produces no row, and discovered_name is read from mgmt_targets.
      if(pre112GC)
      {
        // Before 11.2, staged oracle_vm_guest rows keep name and display name from the staging
        // table and join the target whose guid is the server_pool_guid found through vm_uuid,
        // taken as the part of addl_target_info after its second underscore; oracle_vm_server_host
        // rows join the oracle_vm_server target of the same name, and discovered_name is always
        // null.
        return "  SELECT temp.target_name, temp.target_type, temp.display_name, temp.host_name, temp.timezone_region,  \n" +
        "    (  /* lowercase home path if find host and it runs any kind of Windows */\n" +
        "                  COALESCE (  \n" +
        "           (SELECT (      \n" +
        "              CASE       \n" +
        "            WHEN INSTR(NLS_UPPER(t2.category_prop_1), 'WINDOWS') != 0 THEN  \n" +
        "              NLS_LOWER(p.property_value) \n" +
        "            ELSE p.property_value \n" +
        "              END) \n" +
        "            FROM mgmt_targets t2 \n" +
        "            WHERE t2.target_name = temp.host_name \n" +
        "            AND t2.target_type = 'host'), \n" +
        "           p.property_value) ) home,                        \n" +
        "           null discovered_name --mgmt_targets.discovered_name is not present in pre112 so null\n"+
        "  FROM mgmt_target_properties p,  \n" +
        "     (SELECT t.target_guid, (CASE WHEN o.target_type = 'oracle_vm_guest' THEN o.target_name ELSE t.target_name END) target_name, \n" +
        "             o.target_type ,(CASE WHEN o.target_type = 'oracle_vm_guest' THEN o.target_name ELSE t.display_name END) display_name, \n" +
        "             t.host_name, t.timezone_region , o.idx\n" +
        "      FROM   mgmt_ocm_upl_metrics_tmp o, mgmt_targets t \n" +
        "      WHERE ( \n" +
        "             /* look for GVM and its target_guid */\n" +
        "             ( o.target_type = 'oracle_vm_guest' AND\n\n" +
        "               t.target_guid in (\n\n" +
        "               SELECT distinct server_pool_guid from mgmt_virt_vm_master, mgmt_ocm_upl_metrics tgt_info \n" +
        "                    where vm_uuid = (substr ( tgt_info.addl_target_info, instr( tgt_info.addl_target_info,'_',1,2 )+1 ) )\n" +
        "                    and tgt_info.target_name = o.target_name\n" +
        "                    and tgt_info.target_type = 'oracle_vm_guest'\n\n" +
        "\n" +
        "               )\n" +
        "             )\n" +
        "      OR (\n"+
        "               o.target_type = 'oracle_vm_server_host' AND\n"+
        "               t.target_type = 'oracle_vm_server' AND\n"+
        "               t.target_name = o.target_name\n"+
        "      )\n" +
        "             /* or look for other target types and there target_guid */\n" +
        "      OR     ( o.target_type = t.target_type  AND \n" +
        "               o.target_name = t.target_name \n" +
        "             )\n\n" +
        "      ) AND o.idx >= ? AND o.idx < ? )temp  \n\n" +
        "  WHERE temp.target_guid = p.target_guid (+) \n" +
        "  AND 'OracleHome' = p.property_name(+) \n" +
        "  ORDER BY temp.idx\n";
      }
      else { 
       // 11.2 GC and later
       return  " SELECT  t.target_name, \n" +
               "         t.target_type, \n" +
               "         t.display_name, \n" +
               "         t.host_name, \n" +
               "         t.timezone_region,\n" +
               "         /* lowercase home path if find host and it runs any kind of Windows */\n" +
               "         COALESCE (\n" +
               "           (SELECT (\n" +
               "              CASE \n" +
               "                WHEN INSTR(NLS_UPPER(t2.category_prop_1), 'WINDOWS') != 0 THEN\n" +
               "                  NLS_LOWER(p.property_value)\n" +
               "                ELSE p.property_value\n" +
               "              END)\n" +
               "            FROM mgmt_targets t2\n" +
               "            WHERE t2.target_name = t.host_name\n" +
               "            AND t2.target_type = 'host'),\n" +
               "           p.property_value) home,\n" +
               "         t.discovered_name discovered_name\n" +
               "    FROM mgmt_ocm_upl_metrics_tmp o, \n" +
               "         mgmt_targets t, \n" +
               "         mgmt_target_properties p\n" +
               "   WHERE o.idx >= ? AND o.idx < ?\n" +
               "     AND t.target_name = o.target_name\n" +
               "     AND t.target_type = o.target_type\n" +
               "     AND t.target_guid = p.target_guid (+)\n" +
               "     AND 'OracleHome' = p.property_name(+)\n" +
               "   ORDER BY o.idx\n";
      }
    }

    // For every target type present in mgmt_ocm_upl_md_tbls but absent from mgmt_ocm_upl_metrics,
    // inserts tracking rows by a rule chosen for that type and commits per type; any error is
    // logged with code -201 and re-raised. From 11.2 on, only weblogic_domain, weblogic_cluster,
    // j2ee_application and oracle_ias_farm have their own rules, the rest come from current
    // generic snapshots, and each processed type also gets OCheck rows for its targets that have
    // diagnostic check rows.
    if ( name.equals( "ADD_TARGETS_FOR_NEW_TT" ) )
    {
      // The loop picks types by NOT EXISTS on the tracking table, so a type whose insert produced
      // no rows is picked again on the next call, while a type with any row is not revisited by
      // this block.
      if(pre112GC)
      {
        // Before 11.2, oracle_vm_guest, oracle_vm_server_pool and oracle_vm_server_host have their
        // own rules too: guest rows carry vm_ovm_id and vm_uuid joined by '_APPEND_' as additional
        // info, server-host rows are taken from oracle_vm_server targets, and the generic rule
        // leaves out host configuration snapshots.
        return "BEGIN  \n" +
          "     -- This is the harvester upgarde scenario WHERE the major version gets upgraded , the procedure will take   \n" +
          "     -- care of adding the new targets coming FROM new target type if were introduced with upgrade  \n" +
          "\n" +
          "     -- Find all the target types which are present in mgmt_ocm_upl_md_tbls but not in mgmt_ocm_upl_metrics  \n" +
          "     -- Loop over each target type and update the mgmt_ocm_upl_metrics if new targets found  \n" +
          "\n" +
          "     FOR record IN ( SELECT DISTINCT(target_type) FROM mgmt_ocm_upl_md_tbls mt    \n" +
          "                     WHERE NOT EXISTS (SELECT target_type FROM mgmt_ocm_upl_metrics um \n" +
          "                                       WHERE um.target_type = mt.target_type))  \n" +
          "     LOOP  \n" +
          "\n" +
          "        -- GVM target type requires special casing\n" +
          "        -- GVM is not a target in EMGC and its snapshot comes from oracle_vm_server target\n" +
          "        IF record.target_type = 'oracle_vm_guest' THEN  \n" +
          "\n" +
          "               -- populate oracle guest vm target type metrics  \n" +
          "               INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics  \n" +
          "                 (target_name, target_type, snapshot_type, table_name, addl_target_info)  \n" +
          "                 -- defaults used for:  is_changed  \n" +
          "               SELECT gvm.vm_domain_name, h.target_type, h.snapshot_type, \n" +
          "                      h.table_name, (gvm.vm_ovm_id  || '_APPEND_' || gvm.vm_uuid)  \n" +
          "                 FROM mgmt_virt_vm_master gvm, mgmt_ocm_upl_md_tbls h  \n" +
          "                WHERE h.target_type = 'oracle_vm_guest'\n" +
          "                  AND gvm.vm_ovm_id is not null\n" +
          "                  AND h.snapshot_type = 'oracle_ovm_vm_config';  \n" +
          "\n" + 
          "        -- OVSP target type requires special casing\n" +
          "        -- OVSP is a repository side target in EMGC and does not have any snapshot\n" +
          "        ELSIF  record.target_type = 'oracle_vm_server_pool' THEN  \n" +
          "\n" +
          "             -- populate oracle vm server pool target type metrics  \n" +
          "               INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics  \n" +
          "                 (target_name, target_type, snapshot_type, table_name)  \n" +
          "                 -- defaults used for:  addl_target_info, is_changed  \n" +
          "               SELECT t.target_name, t.target_type, h.snapshot_type, h.table_name  \n" +
          "                 FROM mgmt_targets t, mgmt_ocm_upl_md_tbls h  \n" +
          "                WHERE t.target_type = 'oracle_vm_server_pool'  \n" +
          "                  AND h.target_type = 'oracle_vm_server_pool';  \n" +
          "\n" +
          "        ELSIF  record.target_type = 'oracle_vm_server_host' THEN\n" +
          "\n" +
          "             -- populate oracle vm server host target type metrics\n" +
          "               INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics\n" +
          "                 (target_name, target_type, snapshot_type, table_name)\n" +
          "                 -- defaults used for:  addl_target_info, is_changed\n" +
          "               SELECT t.target_name, 'oracle_vm_server_host', h.snapshot_type, h.table_name\n" +
          "                 FROM mgmt_targets t, mgmt_ocm_upl_md_tbls h\n" +
          "                WHERE t.target_type = 'oracle_vm_server'\n" +
          "                  AND h.target_type = 'oracle_vm_server_host';\n" +
          "\n" +
          "        -- weblogic domain target type requires special casing\n" +
          "        ELSIF  record.target_type = 'weblogic_domain' THEN  \n" +
          "             -- populate weblogic domain target type metrics  \n" +
          "               INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics  \n" +
          "                 (target_name, target_type, snapshot_type, table_name, addl_target_info)  \n" +
          "                 -- defaults used for:  is_changed  \n" +
          "               SELECT t.target_name, t.target_type, h.snapshot_type, h.table_name, p.property_value \n" +
          "                 FROM mgmt_targets t, mgmt_ocm_upl_md_tbls h, mgmt_target_properties p  \n" +
          "                WHERE t.target_type = 'weblogic_domain'\n" +
          "                  AND h.target_type = t.target_type \n" +
          "                  AND p.target_guid = t.target_guid \n" +
          "\t\t  AND p.property_name = 'WebLogicHome';\n" +
          "\n" +
          "        -- weblogic_cluster/j2ee_application target types requires special casing\n" +
          "        ELSIF  (record.target_type = 'weblogic_cluster' OR\n" +
          "\t\trecord.target_type = 'j2ee_application') THEN\n" +
          "             -- populate weblogic cluster target type metrics\n" +
          "               INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics\n" +
          "                 (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
          "                 -- defaults used for:  is_changed\n" +
          "               SELECT t.target_name, t.target_type, h.snapshot_type, h.table_name, p.property_value\n" +
          "                 FROM mgmt_targets t, mgmt_ocm_upl_md_tbls h, mgmt_target_properties p, mgmt_target_assocs assocs, mgmt_targets domain\n" +
          "                WHERE t.target_type = record.target_type\n" +
          "                  AND h.target_type = t.target_type\n" +
          "\t\t  AND assocs.source_target_guid = t.target_guid\n" +
          "\t\t  AND domain.target_guid = assocs.assoc_target_guid\n" +
          "\t\t  AND domain.target_type = 'weblogic_domain'\n" +
          "                  AND p.target_guid = domain.target_guid\n" +
          "                  AND p.property_name = 'WebLogicHome'; \n" +
          "\n" +
          "        -- oracle_ias_farm target type requires special casing\n" +
          "        ELSIF  record.target_type = 'oracle_ias_farm' THEN\n" +
          "              -- populate oracle ias farm target type metric\n" +
          "                INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics\n" +
          "                 (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
          "                 -- defaults used for:  is_changed\n" +
          "               SELECT t.target_name, t.target_type, h.snapshot_type, h.table_name, p.property_value\n" +
          "                 FROM mgmt_targets t, mgmt_ocm_upl_md_tbls h, mgmt_target_properties p, mgmt_target_assocs assocs, mgmt_targets domain\n" +
          "                WHERE t.target_type = record.target_type\n" +
          "                  AND h.target_type = t.target_type\n" +
          "                  AND assocs.source_target_guid = t.target_guid\n" +
          "                  AND domain.target_guid = assocs.assoc_target_guid\n" +
          "                  AND domain.target_type = 'weblogic_domain'\n" +
          "                  AND p.target_guid = domain.target_guid\n" +
          "                  AND p.property_name = 'WebLogicHome'\n" +
          "                  AND assocs.assoc_guid = mgmt_assoc.get_assoc_def_guid('contains', '*');\n" +
          "\n" +
          "        --if a new target type requires special casing , add a new ELSIF  \n" +
          "        -- This is for generic target types  \n" +
          "        ELSE  \n" +
          "               -- populate metrics other than host config and oracle home target type  \n" +
          "               INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics  \n" +
          "                 (target_name, target_type, snapshot_type, table_name)  \n" +
          "                 -- defaults used for:  addl_target_info, is_changed  \n" +
          "               SELECT s.target_name, s.target_type, s.snapshot_type, h.table_name  \n" +
          "                 FROM mgmt_ecm_gen_snapshot s, mgmt_ocm_upl_md_tbls h  \n" +
          "                WHERE s.is_current = 'Y'  \n" +
          "                  AND s.target_type = h.target_type  \n" +
          "                  AND s.snapshot_type = h.snapshot_type  \n" +
          "                  AND NOT (s.target_type = 'host' and s.snapshot_type = 'host_configuration')  \n" +
          "                  AND s.target_type = record.target_type;  \n" +
          "\n" +
          "        END IF;  \n" +
          "       COMMIT;\n" +
          "     END LOOP;  \n" +
          "\n" +
          "     EXCEPTION WHEN OTHERS THEN   \n" +
          "\n" +
          "       MGMT_LOG.LOG_ERROR('GCHARVESTER', -201,   \n" +
          "         'Encountered a problem during addtion of new targets for OCM upload: ' ||   \n" +
          "           SQLCODE || ': ' || SQLERRM,   \n" +
          "         v_log_level_in =>  MGMT_GLOBAL.G_ERROR);   \n" +
          "\n" +
          "       RAISE;   \n" +
          "\n" +
          "END;  \n";
      }

      // 11.2 GC and later
      return  "BEGIN  \n" +
          "     -- This is the harvester upgarde scenario WHERE the major version gets upgraded , the procedure will take   \n" +
          "     -- care of adding the new targets coming FROM new target type if were introduced with upgrade  \n" +
          "\n" +
          "     -- Find all the target types which are present in mgmt_ocm_upl_md_tbls but not in mgmt_ocm_upl_metrics  \n" +
          "     -- Loop over each target type and update the mgmt_ocm_upl_metrics if new targets found  \n" +
          "\n" +
          "     FOR record IN ( SELECT DISTINCT(target_type) FROM mgmt_ocm_upl_md_tbls mt    \n" +
          "                     WHERE NOT EXISTS (SELECT target_type FROM mgmt_ocm_upl_metrics um \n" +
          "                                       WHERE um.target_type = mt.target_type))  \n" +
          "     LOOP  \n" +
          "         -- weblogic domain target type requires special casing\n" +
          "        IF  record.target_type = 'weblogic_domain' THEN\n" +
          "             -- populate weblogic domain target type metrics\n" +
          "               INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics\n" +
          "                 (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
          "                 -- defaults used for:  is_changed\n" +
          "               SELECT t.target_name, t.target_type, h.snapshot_type, h.table_name, p.property_value\n" +
          "                 FROM mgmt_targets t, mgmt_ocm_upl_md_tbls h, mgmt_target_properties p\n" +
          "                WHERE t.target_type = 'weblogic_domain'\n" +
          "                  AND h.target_type = t.target_type\n" +
          "                  AND p.target_guid = t.target_guid\n" +
          "                  AND p.property_name = 'WebLogicHome';\n" +
          "\n" +
          "        -- weblogic_cluster/j2ee_application target types requires special casing\n" +
          "        ELSIF  (record.target_type = 'weblogic_cluster' OR\n" +
          "                record.target_type = 'j2ee_application') THEN\n" +
          "             -- populate weblogic cluster target type metrics\n" +
          "               INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics\n" +
          "                 (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
          "                 -- defaults used for:  is_changed\n" +
          "               SELECT distinct t.target_name, t.target_type, h.snapshot_type, h.table_name, p.property_value\n" +
          "                 FROM mgmt_targets t, mgmt_ocm_upl_md_tbls h, mgmt_target_properties p, mgmt_target_assocs assocs, mgmt_targets domain\n" +
          "                WHERE t.target_type = record.target_type\n" +
          "                  AND h.target_type = t.target_type\n" +
          "                  AND assocs.source_target_guid = t.target_guid\n" +
          "                  AND domain.target_guid = assocs.assoc_target_guid\n" +
          "                  AND domain.target_type = 'weblogic_domain'\n" +
          "                  AND p.target_guid = domain.target_guid\n" +
          "                  AND p.property_name = 'WebLogicHome';\n" +
          "\n" +
          "        -- oracle_ias_farm target type requires special casing\n" +
          "        ELSIF  record.target_type = 'oracle_ias_farm' THEN\n" +
          "              -- populate oracle ias farm target type metric\n" +
          "                INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics\n" +
          "                 (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
          "                 -- defaults used for:  is_changed\n" +
          "               SELECT t.target_name, t.target_type, h.snapshot_type, h.table_name, p.property_value\n" +
          "                 FROM mgmt_targets t, mgmt_ocm_upl_md_tbls h, mgmt_target_properties p, mgmt_target_assocs assocs, mgmt_targets domain\n" +
          "                WHERE t.target_type = record.target_type\n" +
          "                  AND h.target_type = t.target_type\n" +
          "                  AND assocs.source_target_guid = t.target_guid\n" +
          "                  AND domain.target_guid = assocs.assoc_target_guid\n" +
          "                  AND domain.target_type = 'weblogic_domain'\n" +
          "                  AND p.target_guid = domain.target_guid\n" +
          "                  AND p.property_name = 'WebLogicHome'\n" +
          "                  AND assocs.assoc_guid = mgmt_assoc.get_assoc_def_guid('contains', '*');\n" +
          "\n" +
          "           --if a new target type requires special casing , add a new ELSIF\n" +
          "           -- This is for generic target types\n" +
          "        ELSE\n" +
          "          -- populate metrics other than host config and oracle home target type  \n" +
          "             INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics  \n" +
          "                 (target_name, target_type, snapshot_type, table_name)  \n" +
          "                 -- defaults used for:  addl_target_info, is_changed  \n" +
          "             SELECT s.target_name, s.target_type, s.snapshot_type, h.table_name  \n" +
          "             FROM mgmt_ecm_gen_snapshot s, mgmt_ocm_upl_md_tbls h  \n" +
          "             WHERE s.is_current = 'Y'  \n" +
          "               AND s.target_type = h.target_type  \n" +
          "               AND s.snapshot_type = h.snapshot_type  \n" +
          "             --AND NOT (s.target_type = 'host' and s.snapshot_type = 'host_configuration')  \n" +
          "               AND s.target_type = record.target_type;  \n" +
          "         END IF;\n" +
          "         COMMIT;\n" +
          "\n" +
          "         INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics  \n" +
          "                 (target_name, target_type, snapshot_type, table_name)  \n" +
          "                 -- defaults used for:  addl_target_info, is_changed  \n" +
          "         SELECT distinct tg.target_name, tg.target_type, \n" +
          "                    'OCheck' snapshot_type, \n" +
          "                   'MGMT_DIAGNOSTIC_CHECK_ROWS' table_name\n" +
          "           FROM MGMT_DIAGNOSTIC_CHECK_ROWS d, mgmt_targets tg\n" +
          "          WHERE tg.target_guid = d.target_guid\n" +
          "            AND tg.target_type = record.target_type;  \n" +
          "         COMMIT;\n" +
          "     END LOOP;  \n" +
          "\n" +
          "     EXCEPTION WHEN OTHERS THEN   \n" +
          "\n" +
          "       MGMT_LOG.LOG_ERROR('GCHARVESTER', -201,   \n" +
          "         'Encountered a problem during addtion of new targets for OCM upload: ' ||   \n" +
          "           SQLCODE || ': ' || SQLERRM,   \n" +
          "         v_log_level_in =>  MGMT_GLOBAL.G_ERROR);   \n" +
          "\n" +
          "       RAISE;   \n" +
          "\n" +
          "END;  \n";
    }

    // Rebuilds mgmt_ocm_upl_metrics from scratch: both versions truncate it, insert tracking rows
    // for current snapshots listed in mgmt_ocm_upl_md_tbls with is_changed left to its column
    // default, then set changes_ts to ten minutes before now (1/(24*6) of a day), set last_update
    // of every periodic-full entry to now, add one to resync_seq_num and store the current GMT
    // time as the last full resync. Errors are logged with code -201 and re-raised to
    // initOrResyncIfNeeded.
    if ( name.equals( "RESYNC_CODE" ) )
    {
      // From 11.2 on, the generic insert leaves out weblogic_domain, weblogic_cluster,
      // oracle_ias_farm and j2ee_application, which get their own inserts carrying the
      // WebLogicHome property as additional info, and OCheck rows are added for every target that
      // has diagnostic check rows; this variant creates no host home rows.
      if(pre112GC)
      {
        // Before 11.2 the block also loads oracle_vm_server_pool, oracle_vm_guest and
        // oracle_vm_server_host rows, host configuration rows, and, for each inventory container
        // of a current host configuration whose type is not 'I', one row per inventory history
        // table with the container location as additional info; those host rows are the ones later
        // reported as oracle_home files.
        return "DECLARE\n" +
          "  l_changes_ts DATE;\n" +
          "BEGIN\n" +
          "  -- Initialization / resynch code\n" +
          "  EXECUTE IMMEDIATE 'TRUNCATE TABLE mgmt_ocm_upl_metrics';\n" +
          "\n" +
          "  -- would rather later send duplicate config than miss some changes\n" +
          "  -- assumption: history code does not take more than 10 minutes\n" +
          "  l_changes_ts := sysdate - 1 / (24 * 6); \n" +
          "\n" +
          "  -- populate metrics other than host config and oracle home target type\n" +
          "  INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics \n" +
          "    (target_name, target_type, snapshot_type, table_name)\n" +
          "    -- defaults used for:  addl_target_info, is_changed\n" +
          "  SELECT s.target_name, s.target_type, s.snapshot_type, h.table_name\n" +
          "    FROM mgmt_ecm_gen_snapshot s, mgmt_ocm_upl_md_tbls h\n" +
          "   WHERE s.is_current = 'Y'\n" +
          "     AND s.target_type = h.target_type \n" +
          "     AND s.snapshot_type = h.snapshot_type\n" +
          "     AND NOT (s.target_type = 'host' and s.snapshot_type = 'host_configuration');\n" +
          "\n" +
          "  COMMIT;\n" +
          "\n" +
          "  -- populate oracle vm server pool target type metrics\n" +
          "  INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics\n" +
          "    (target_name, target_type, snapshot_type, table_name)\n" +
          "    -- defaults used for:  addl_target_info, is_changed\n" +
          "  SELECT t.target_name, t.target_type, h.snapshot_type, h.table_name\n" +
          "      FROM mgmt_targets t, mgmt_ocm_upl_md_tbls h\n" +
          "    WHERE t.target_type = 'oracle_vm_server_pool' \n" +
          "     AND h.target_type = 'oracle_vm_server_pool';\n" +
          "\n" +
          "  COMMIT;\n" +
          "\n" +
          "  -- populate oracle guest vm target type metrics\n" +
          "  INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics\n" +
          "    (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
          "    -- defaults used for:  is_changed\n" +
          "  SELECT gvm.vm_domain_name, h.target_type, h.snapshot_type, h.table_name, (gvm.vm_ovm_id  || '_APPEND_' || gvm.vm_uuid) \n" +
          "      FROM mgmt_virt_vm_master gvm, mgmt_ocm_upl_md_tbls h \n" +
          "    WHERE h.target_type = 'oracle_vm_guest' \n" +
          "     AND gvm.vm_ovm_id is not null\n" +
          "     AND h.snapshot_type = 'oracle_ovm_vm_config'; \n" +
          "\n" +
          "  COMMIT;\n" +
          "\n" +
          " -- populate vm_server as host\n" +
          " INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics\n" +
          "    (target_name, target_type, snapshot_type, table_name)\n" +
          "    -- defaults used for:  addl_target_info, is_changed\n" +
          "  SELECT s.target_name, 'oracle_vm_server_host', s.snapshot_type, h.table_name\n" +
          "    FROM mgmt_ecm_gen_snapshot s, mgmt_ocm_upl_md_tbls h\n" +
          "   WHERE s.is_current = 'Y'\n" +
          "     AND s.target_type = 'oracle_vm_server'\n" +
          "     AND h.target_type = 'oracle_vm_server_host'\n" +
          "     AND s.snapshot_type = h.snapshot_type;\n" +
          "\n" +
          "  COMMIT;\n" +
          "\n" +
          "  -- populate weblogic domain target type metrics\n" +
          "  INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics\n" +
          "    (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
          "    -- defaults used for: is_changed\n" +
          "  SELECT t.target_name, t.target_type, h.snapshot_type, h.table_name, p.property_value\n" +
          "     FROM mgmt_targets t, mgmt_ocm_upl_md_tbls h, mgmt_target_properties p\n" +
          "    WHERE t.target_type = 'weblogic_domain' \n" +
          "     AND h.target_type = t.target_type\n" +
          "     AND p.target_guid = t.target_guid\n" +
          "     AND p.property_name = 'WebLogicHome';\n" +
          "\n" +
          "  COMMIT;\n" +
          "\n" +
          "  -- populate weblogic_cluster/j2ee_application target type metrics\n" +
          "  INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics\n" +
          "    (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
          "    -- defaults used for: is_changed\n" +
          "  SELECT t.target_name, t.target_type, h.snapshot_type, h.table_name, p.property_value\n" +
          "     FROM mgmt_targets t, mgmt_ocm_upl_md_tbls h, mgmt_target_properties p, mgmt_target_assocs assocs, mgmt_targets domain\n" +
          "    WHERE t.target_type in ('weblogic_cluster', 'j2ee_application')\n" +
          "     AND h.target_type = t.target_type\n" +
          "     AND assocs.source_target_guid = t.target_guid\n" +
          "     AND domain.target_guid = assocs.assoc_target_guid\n" +
          "     AND domain.target_type = 'weblogic_domain'\n" +
          "     AND p.target_guid = domain.target_guid\n" +
          "     AND p.property_name = 'WebLogicHome';\n" +
          "\n" +
          "  COMMIT;\n" +
          "\n" +
          "  -- populate oracle_ias_farm target type metrics\n" +
          "  INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics\n" +
          "    (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
          "    -- defaults used for: is_changed\n" +
          "  SELECT t.target_name, t.target_type, h.snapshot_type, h.table_name, p.property_value\n" +
          "     FROM mgmt_targets t, mgmt_ocm_upl_md_tbls h, mgmt_target_properties p, mgmt_target_assocs assocs, mgmt_targets domain\n" +
          "    WHERE t.target_type = 'oracle_ias_farm'\n" +
          "     AND h.target_type = t.target_type\n" +
          "     AND assocs.source_target_guid = t.target_guid\n" +
          "     AND domain.target_guid = assocs.assoc_target_guid\n" +
          "     AND domain.target_type = 'weblogic_domain'\n" +
          "     AND p.target_guid = domain.target_guid\n" +
          "     AND p.property_name = 'WebLogicHome'\n" +
          "     AND assocs.assoc_guid = mgmt_assoc.get_assoc_def_guid('contains', '*');\n" +
          "\n" +
          "  COMMIT;\n" +
          "\n" +
          "  -- populate metrics for host configs\n" +
          "  INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics\n" +
          "    (target_name, target_type, snapshot_type, table_name) \n" +
          "    -- defaults used for:  addl_target_info, is_changed\n" +
          "  SELECT s.target_name, s.target_type, s.snapshot_type, h.table_name\n" +
          "    FROM mgmt_ecm_snapshot s, mgmt_ocm_upl_md_tbls h\n" +
          "   WHERE s.is_current = 'Y'\n" +
          "     AND s.target_type = h.target_type\n" +
          "     AND s.snapshot_type = h.snapshot_type\n" +
          "     AND s.target_type = 'host' \n" +
          "     AND s.snapshot_type = 'host_configuration';\n" +
          "\n" +
          "  COMMIT;\n" +
          "\n" +
          "  -- populate oracle home target type metrics\n" +
          "  INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics\n" +
          "    (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
          "    -- defaults used for:  is_changed\n" +
          "  SELECT s.target_name, s.target_type, s.snapshot_type, h.table_name, c.container_location\n" +
          "    FROM mgmt_ecm_snapshot s, mgmt_inv_container c, \n" +
          "         (SELECT 'ECM$HIST_INV_COMPONENTS' as table_name FROM DUAL \n" +
          "           UNION ALL SELECT 'ECM$HIST_INV_PATCHES' FROM DUAL\n" +
          "           UNION ALL SELECT 'ECM$HIST_INV_PATCHSETS' FROM DUAL) h \n" +
          "   WHERE s.is_current = 'Y'\n" +
          "     AND s.target_type = 'host' \n" +
          "     AND s.snapshot_type = 'host_configuration'\n" +
          "     AND s.snapshot_guid = c.snapshot_guid\n" +
          "     AND c.container_type != 'I';\n" +
          "\n" +
          "  COMMIT;\n" +
          "\n" +
          "  MERGE INTO mgmt_ocm_upl_props p\n" +
          "  USING dual \n" +
          "     ON ( name = '" + CHANGES_TS_PROP_NAME + "' )\n" +
          "   WHEN MATCHED THEN UPDATE SET p.ts_value = l_changes_ts\n" +
          "   WHEN NOT MATCHED THEN INSERT (name, ts_value)\n" +
          "        VALUES ('" + CHANGES_TS_PROP_NAME + "', l_changes_ts);\n" +
          "\n" +
          "  -- update periodic full table since all its metrics are marked\n" +
          "  UPDATE mgmt_ocm_upl_periodic_full\n" +
          "     SET last_update = sysdate;\n" +
          "\n" +
          "  -- increment " + RESYNC_SEQ_NUM_PROP_NAME + " for older code\n" +
          "  UPDATE mgmt_ocm_upl_props\n" +
          "     SET num_value = num_value + 1\n" +
          "   WHERE name = '" + RESYNC_SEQ_NUM_PROP_NAME + "';\n" +
          "\n" +
          "  -- update last full resynch timestamp\n" +
          "  MERGE INTO mgmt_ocm_upl_props p\n" +
          "  USING (SELECT SYSTIMESTAMP AT TIME ZONE 'GMT' AS ts FROM dual) t\n" +
          "     ON ( name = '" + LAST_FULL_RESYNC_TS + "' )\n" +
          "   WHEN MATCHED THEN UPDATE SET p.ts_value = t.ts\n" +
          "   WHEN NOT MATCHED THEN INSERT (name, ts_value) values\n" +
          "        ('" + LAST_FULL_RESYNC_TS + "', t.ts);\n" +
          "\n" +
          "  COMMIT;\n" +
          "\n" +
          "EXCEPTION WHEN OTHERS THEN\n" +
          "\n" +
          "  MGMT_LOG.LOG_ERROR('GCHARVESTER', -201,\n" +
          "    'Encountered a problem during [re]initialization of OCM upload: ' ||\n" +
          "      SQLCODE || ': ' || SQLERRM,\n" +
          "    v_log_level_in =>  MGMT_GLOBAL.G_ERROR);\n" +
          "\n" +
          "  RAISE;\n" +
          "\n" +
          "END;\n";
      }

      // 11.2 GC and later
      return  "DECLARE\n" +
          "  l_changes_ts DATE;\n" +
          "BEGIN\n" +
          "  -- Initialization / resynch code\n" +
          "  EXECUTE IMMEDIATE 'TRUNCATE TABLE mgmt_ocm_upl_metrics';\n" +
          "\n" +
          "  -- would rather later send duplicate config than miss some changes\n" +
          "  -- assumption: history code does not take more than 10 minutes\n" +
          "  l_changes_ts := sysdate - 1 / (24 * 6); \n" +
          "\n" +
          "  INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics \n" +
          "    (target_name, target_type, snapshot_type, table_name)\n" +
          "    -- defaults used for:  addl_target_info, is_changed\n" +
          "  SELECT s.target_name, s.target_type, s.snapshot_type, h.table_name\n" +
          "    FROM mgmt_ecm_gen_snapshot s, mgmt_ocm_upl_md_tbls h\n" +
          "   WHERE s.is_current = 'Y'\n" +
          "     AND s.target_type = h.target_type \n" +
          "     AND s.snapshot_type = h.snapshot_type \n" +
          "     --wls targets need to populate additional info with oracle home value\n" +
          "     --so populating them is custom query\n" +
          "     AND h.target_type not in ('weblogic_domain', 'weblogic_cluster',\n" +
          "                               'oracle_ias_farm', 'j2ee_application');\n" +
          "\n" +
          "  COMMIT;\n" +
          "\n" +
          "   -- populate weblogic domain target type metrics\n" +
          "  INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics\n" +
          "    (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
          "    -- defaults used for: is_changed\n" +
          "  SELECT t.target_name, t.target_type, h.snapshot_type, h.table_name, p.property_value\n" +
          "     FROM mgmt_targets t, mgmt_ocm_upl_md_tbls h, mgmt_target_properties p\n" +
          "    WHERE t.target_type = 'weblogic_domain'\n" +
          "     AND h.target_type = t.target_type\n" +
          "     AND p.target_guid = t.target_guid\n" +
          "     AND p.property_name = 'WebLogicHome';\n" +
          "\n" +
          "  COMMIT;\n" +
          "\n" +
          "  -- populate weblogic_cluster/j2ee_application target type metrics\n" +
          "  INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics\n" +
          "    (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
          "    -- defaults used for: is_changed\n" +
          "  SELECT distinct  t.target_name, t.target_type, h.snapshot_type, h.table_name, p.property_value\n" +
          "     FROM mgmt_targets t, mgmt_ocm_upl_md_tbls h, mgmt_target_properties p, mgmt_target_assocs assocs, mgmt_targets domain\n" +
          "    WHERE t.target_type in ('weblogic_cluster', 'j2ee_application')\n" +
          "     AND h.target_type = t.target_type\n" +
          "     AND assocs.source_target_guid = t.target_guid\n" +
          "     AND domain.target_guid = assocs.assoc_target_guid\n" +
          "     AND domain.target_type = 'weblogic_domain'\n" +
          "     AND p.target_guid = domain.target_guid\n" +
          "     AND p.property_name = 'WebLogicHome';\n" +
          "\n" +
          "  COMMIT;\n" +
          "\n" +
          "  -- populate oracle_ias_farm target type metrics\n" +
          "  INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics\n" +
          "    (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
          "    -- defaults used for: is_changed\n" +
          "  SELECT t.target_name, t.target_type, h.snapshot_type, h.table_name, p.property_value\n" +
          "     FROM mgmt_targets t, mgmt_ocm_upl_md_tbls h, mgmt_target_properties p, mgmt_target_assocs assocs, mgmt_targets domain\n" +
          "    WHERE t.target_type = 'oracle_ias_farm'\n" +
          "     AND h.target_type = t.target_type\n" +
          "     AND assocs.source_target_guid = t.target_guid\n" +
          "     AND domain.target_guid = assocs.assoc_target_guid\n" +
          "     AND domain.target_type = 'weblogic_domain'\n" +
          "     AND p.target_guid = domain.target_guid \n" +
          "     AND p.property_name = 'WebLogicHome' \n" +
          "     AND assocs.assoc_guid = mgmt_assoc.get_assoc_def_guid('contains', '*');\n" +
          "\n" +
          "  COMMIT;\n" +
          "\n" +
          "  INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics \n" +
          "    (target_name, target_type, snapshot_type, table_name)\n" +
          "    -- defaults used for:  addl_target_info, is_changed\n" +
          "  SELECT distinct tg.target_name, tg.target_type, \n" +
          "         'OCheck' snapshot_type, \n" +
          "         'MGMT_DIAGNOSTIC_CHECK_ROWS' table_name\n" +
          "    FROM MGMT_DIAGNOSTIC_CHECK_ROWS d, mgmt_targets tg\n" +
          "   WHERE tg.target_guid = d.target_guid;\n" +
          "\n" +
          "  COMMIT;\n" +
          "\n" +
          "  MERGE INTO mgmt_ocm_upl_props p\n" +
          "  USING dual \n" +
          "     ON ( name = '" + CHANGES_TS_PROP_NAME + "' )\n" +
          "   WHEN MATCHED THEN UPDATE SET p.ts_value = l_changes_ts\n" +
          "   WHEN NOT MATCHED THEN INSERT (name, ts_value)\n" +
          "        VALUES ('" + CHANGES_TS_PROP_NAME + "', l_changes_ts);\n" +
          "\n" +
          "  -- update periodic full table since all its metrics are marked\n" +
          "  UPDATE mgmt_ocm_upl_periodic_full\n" +
          "     SET last_update = sysdate;\n" +
          "\n" +
          "  -- increment " + RESYNC_SEQ_NUM_PROP_NAME + " for older code\n" +
          "  UPDATE mgmt_ocm_upl_props\n" +
          "     SET num_value = num_value + 1\n" +
          "   WHERE name = '" + RESYNC_SEQ_NUM_PROP_NAME + "';\n" +
          "\n" +
          "  -- update last full resynch timestamp\n" +
          "  MERGE INTO mgmt_ocm_upl_props p\n" +
          "  USING (SELECT SYSTIMESTAMP AT TIME ZONE 'GMT' AS ts FROM dual) t\n" +
          "     ON ( name = '" + LAST_FULL_RESYNC_TS + "' )\n" +
          "   WHEN MATCHED THEN UPDATE SET p.ts_value = t.ts\n" +
          "   WHEN NOT MATCHED THEN INSERT (name, ts_value) values\n" +
          "        ('" + LAST_FULL_RESYNC_TS + "', t.ts);\n" +
          "\n" +
          "  COMMIT;\n" +
          "\n" +
          "EXCEPTION WHEN OTHERS THEN\n" +
          "\n" +
          "  MGMT_LOG.LOG_ERROR('GCHARVESTER', -201,\n" +
          "    'Encountered a problem during [re]initialization of OCM upload: ' ||\n" +
          "      SQLCODE || ': ' || SQLERRM,\n" +
          "    v_log_level_in =>  MGMT_GLOBAL.G_ERROR);\n" +
          "\n" +
          "  RAISE;\n" +
          "\n" +
          "END;\n";

    }

    // Marks tracking rows as changed for configuration changes in the window after changes_ts up
    // to ten minutes before now: each MERGE sets is_changed to 1 on a match or inserts a row and
    // commits at once, and at the end changes_ts moves to the window end, where the next run
    // starts. From 11.2 on, changes come from EM_ECM_ALL_CONFIG_METRICS collection timestamps,
    // plus rows for new snapshots of md_tbls entries with kind 2 and OCheck rows from diagnostic
    // check rows. Errors, including -20000 for a missing changes_ts, are logged with code -202 and
    // re-raised.
    if ( name.equals( "HISTORY_POPULATE_CODE" ) )
    {
      // Both versions first try the whole window at once. After a failure they restart from
      // changes_ts in steps of 1, 0.5, 0.25 or 1/8 day, the largest not above a quarter of the
      // span, or 0.04 day for spans under half a day but over 0.04; a second failure restarts with
      // 0.04-day steps, and a failure at 0.04 is re-raised. For example a 3-day span has a quarter
      // of 0.75, so the retry uses 12-hour windows, the last clipped at the window end; rerunning
      // committed windows marks the same rows again.
      if(pre112GC)
      {
        // Before 11.2, changes come from HISTORY deltas in mgmt_delta_snap: new targets and
        // non-SAME entries of tracked tables, inventory rows of new hosts and CONTAINER_LOCATION
        // changes on existing hosts keyed by home path, server pools and guest VMs derived from
        // oracle_vm_server snapshots, oracle_vm_server_host rows, the associations metric of
        // weblogic_j2eeserver, and weblogic_domain, weblogic_cluster, j2ee_application and
        // oracle_ias_farm rows derived from weblogic_j2eeserver snapshot changes.
        return "DECLARE\n" +
          "  l_min_ts DATE := NULL;\n" +
          "  l_max_ts DATE := NULL;\n" +
          "  l_prev_ts DATE := NULL;\n" +
          "  l_next_ts DATE := NULL;\n" +
          "  l_overall_interval NUMBER; -- overall number of days\n" +
          "  l_interval_div_by_4 NUMBER; -- above number divided by 4\n" +
          "  l_interval NUMBER := 1; -- number of days (used to split overall interval)\n" +
          "  l_split BOOLEAN := false; -- are we splitting into intervals?\n" +
          "  l_last_interval BOOLEAN := true; -- are we processing last interval?\n" +
          "BEGIN\n" +
          "  BEGIN\n" +
          "    SELECT ts_value INTO l_min_ts\n" +
          "      FROM mgmt_ocm_upl_props\n" +
          "     WHERE name = '" + CHANGES_TS_PROP_NAME + "';\n" +
          "  EXCEPTION WHEN NO_DATA_FOUND THEN\n" +
          "    raise_application_error(-20000, \n" +
          "      'Internal error: last update timestamp is unavailable to history-based code');\n" +
          "  END;\n" +
          "\n" +
          "  -- select current timestamp minus 10 minutes (assumption: ECM history computation\n" +
          "  -- should be done within 10 minutes of when it starts)\n" +
          "  l_max_ts := sysdate - 1 / (24 * 6);\n" +
          "\n" +
          "  l_prev_ts := l_min_ts;\n" +
          "  l_next_ts := l_max_ts;\n" +
          "  LOOP -- over intervals\n" +
          "    BEGIN\n" +
          "\n" +
          "      -- update mgmt_ocm_upl_metrics with changes in the l_prev_ts to l_next_ts interval\n" +
          "\n" +
          "      -- first, handle all new and old targets except for oracle homes \n" +
          "      MERGE INTO mgmt_ocm_upl_metrics p\n" +
          "      USING (\n" +
          "\n" +
          "        SELECT DISTINCT s.new_left_target_name as target_name, s.target_type , \n" +
          "               s.snapshot_type, null as addl_target_info, h.table_name\n" +
          "          FROM mgmt_delta_snap s, mgmt_delta_entry e, mgmt_delta_ids i, mgmt_ocm_upl_md_tbls h\n" +
          "         WHERE\n" +
          "           s.delta_type = 'HISTORY'\n" +
          "           AND e.row_guid = i.row_guid (+)\n" +
          "           AND s.delta_guid = e.delta_guid (+)\n" +
          "           AND s.delta_timestamp > l_prev_ts \n" +
          "           AND s.delta_timestamp <= l_next_ts \n" +
          "           AND s.target_type =  h.target_type\n" +
          "           AND s.snapshot_type = h.snapshot_type\n" +
          "           AND ( (e.delta_guid IS NULL AND s.old_right_snapshot_guid IS NULL)\n" +
          "               OR\n" +
          "               ( e.operation != 'SAME' AND i.collection_type = h.table_name) )\n" +
          "\n" +
          "         ) t\n" +
          "         ON (   p.target_type = t.target_type\n" +
          "            AND p.target_name = t.target_name\n" +
          "            AND p.snapshot_type = t.snapshot_type\n" +
          "            AND p.table_name = t.table_name\n" +
          "            AND p.addl_target_info is null \n" +
          "            )\n" +
          "       WHEN MATCHED THEN UPDATE SET p.is_changed = 1\n" +
          "       WHEN NOT MATCHED THEN INSERT (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
          "            VALUES (t.target_name, t.target_type, t.snapshot_type, t.table_name, t.addl_target_info);\n" +
          "\n" +
          "      COMMIT;\n" +
          "\n" +
          "      -- handle oracle homes on new hosts\n" +
          "      MERGE INTO mgmt_ocm_upl_metrics p\n" +
          "      USING (\n" +
          "\n" +
          "        SELECT DISTINCT s.target_name, 'host' as target_type, 'host_configuration' as snapshot_type, \n" +
          "               i.container_location as addl_target_info, h.table_name\n" +
          "          FROM (SELECT s.new_left_target_name as target_name -- cardinality hint? to drive overall query by timestamp index?\n" +
          "                  FROM mgmt_delta_snap s\n" +
          "                 WHERE s.delta_type = 'HISTORY'\n" +
          "                   AND s.delta_timestamp > l_prev_ts \n" +
          "                   AND s.delta_timestamp <= l_next_ts \n" +
          "                   AND s.target_type =  'host'\n" +
          "                   AND s.snapshot_type = 'host_configuration'\n" +
          "                   AND s.old_right_snapshot_guid IS NULL\n" +
          "               ) new_hosts,\n" +
          "               mgmt_ecm_snapshot s, mgmt_inv_container i,\n" +
          "               (SELECT 'ECM$HIST_INV_COMPONENTS' as table_name FROM DUAL \n" +
          "                   UNION ALL SELECT 'ECM$HIST_INV_PATCHES' FROM DUAL\n" +
          "                   UNION ALL SELECT 'ECM$HIST_INV_PATCHSETS' FROM DUAL) h\n" +
          "         WHERE s.target_name = new_hosts.target_name\n" +
          "           AND s.target_type = 'host'\n" +
          "           AND s.snapshot_type = 'host_configuration'\n" +
          "           AND s.is_current = 'Y'\n" +
          "           AND s.snapshot_guid = i.snapshot_guid   \n" +
          "           AND i.container_type != 'I'\n" +
          "\n" +
          "          ) t \n" +
          "         ON (   p.target_type = t.target_type \n" +
          "            AND p.target_name = t.target_name \n" +
          "            AND p.snapshot_type = t.snapshot_type\n" +
          "            AND p.table_name = t.table_name\n" +
          "            AND p.addl_target_info = t.addl_target_info\n" +
          "            )\n" +
          "       WHEN MATCHED THEN UPDATE SET p.is_changed = 1\n" +
          "       WHEN NOT MATCHED THEN INSERT (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
          "            VALUES (t.target_name, t.target_type, t.snapshot_type, t.table_name, t.addl_target_info);\n" +
          "\n" +
          "      COMMIT;\n" +
          "\n" +
          "      -- handle inserts/deletes/updates to oracle homes on existing hosts\n" +
          "      MERGE INTO mgmt_ocm_upl_metrics p\n" +
          "      USING (\n" +
          "\n" +
          "        SELECT DISTINCT s.new_left_target_name as target_name, \n" +
          "               'host' as target_type, 'host_configuration' as snapshot_type, \n" +
          "               iv.value as addl_target_info, i.collection_type as table_name\n" +
          "          FROM mgmt_delta_snap s, mgmt_delta_entry e, mgmt_delta_ids i, mgmt_delta_id_values iv\n" +
          "         WHERE s.delta_type = 'HISTORY' \n" +
          "           AND s.delta_timestamp > l_prev_ts \n" +
          "           AND s.delta_timestamp <= l_next_ts \n" +
          "           AND s.target_type = 'host'\n" +
          "           AND s.snapshot_type = 'host_configuration'\n" +
          "           AND s.delta_guid = e.delta_guid\n" +
          "           AND e.operation != 'SAME' \n" +
          "           AND e.row_guid = i.row_guid\n" +
          "           and i.collection_type in \n" +
          "               ('ECM$HIST_INV_COMPONENTS', \n" +
          "                'ECM$HIST_INV_PATCHSETS',\n" +
          "                'ECM$HIST_INV_PATCHES')\n" +
          "           and iv.delta_ids_guid = i.row_guid\n" +
          "           and iv.name = 'CONTAINER_LOCATION'\n" +
          "           and iv.value not like 'N/A%'\n" +
          "\n" +
          "      ) t\n" +
          "         ON (    p.target_type = t.target_type\n" +
          "             AND p.target_name = t.target_name\n" +
          "             AND p.snapshot_type = t.snapshot_type\n" +
          "             AND p.table_name = t.table_name\n" +
          "             AND p.addl_target_info = t.addl_target_info\n" +
          "             )\n" +
          "        WHEN MATCHED THEN UPDATE SET p.is_changed = 1\n" +
          "        WHEN NOT MATCHED THEN INSERT (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
          "             VALUES (t.target_name, t.target_type, t.snapshot_type, t.table_name, t.addl_target_info);\n" +
          "\n" +
          "      COMMIT;\n" +
          "\n" +
          "      -- OVSP target depends on OVS target for snapshot and history changes as it does not have any snapshot in EMGC\n" +
          "      -- First get the new OVS target or for which snapshot has chaned, now from assocs table get the corresponding\n" +
          "      -- OVSP target and other data from upl_md_table\n" +
          "\n" +
          "      MERGE INTO mgmt_ocm_upl_metrics p\n" +
          "      USING (\n" +
          "\n" +
          "         SELECT DISTINCT vva.vsp_target_name as target_name, h.target_type as target_type, h.snapshot_type as snapshot_type, \n" +
          "                         null as addl_target_info, h.table_name as table_name\n" +
          "           FROM (SELECT s.new_left_target_name as target_name , s.target_type as target_type\n" +
          "                           FROM mgmt_delta_snap s\n" +
          "                          WHERE s.delta_type = 'HISTORY'\n" +
          "                            AND s.delta_timestamp > l_prev_ts \n" +
          "                            AND s.delta_timestamp <= l_next_ts \n" +
          "                            AND s.target_type =  'oracle_vm_server'\n" +
          "                            AND s.snapshot_type = 'oracle_ovm_vs_config'\n" +
          "                            AND s.old_right_snapshot_guid IS NULL\n" +
          "                 ) new_vs, \n" +
          "                   mgmt_ovm_vs_vsp_assoc vva, mgmt_ovm_vsp_summary vsp, mgmt_ocm_upl_md_tbls h\n" +
          "          WHERE vva.vs_target_name = new_vs.target_name\n" +
          "            AND vva.vs_target_type = new_vs.target_type\n" +
          "            AND vva.vsp_target_guid = vsp.target_guid\n" +
          "            AND vva.vs_target_guid = vsp.mas_target_guid\n" +
          "            AND h.target_type = 'oracle_vm_server_pool'\n" +
          "            AND h.snapshot_type = 'oracle_ovm_vsp_config'\n" +
          "\n" +
          "          ) t \n" +
          "         ON (   p.target_type = t.target_type \n" +
          "            AND p.target_name = t.target_name \n" +
          "            AND p.snapshot_type = t.snapshot_type\n" +
          "            AND p.table_name = t.table_name\n" +
          "            AND p.addl_target_info is null \n" +
          "            )\n" +
          "       WHEN MATCHED THEN UPDATE SET p.is_changed = 1\n" +
          "       WHEN NOT MATCHED THEN INSERT (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
          "            VALUES (t.target_name, t.target_type, t.snapshot_type, t.table_name, t.addl_target_info);\n" +
          "\n" +
          "      COMMIT;\n" +
          "\n" +
          "      -- handle modifications to existing OVSPs\n" +
          "\n" +
          "      MERGE INTO mgmt_ocm_upl_metrics p\n" +
          "      USING (\n" +
          "\n" +
          "         SELECT DISTINCT vva.vsp_target_name as target_name , h.target_type as target_type, h.snapshot_type as snapshot_type, \n" +
          "                         null as addl_target_info, h.table_name as table_name\n" +
          "           FROM (SELECT s.new_left_target_name as target_name, s.target_type as target_type\n" +
          "                  FROM mgmt_delta_snap s, mgmt_delta_entry e, mgmt_delta_ids i, mgmt_delta_id_values iv\n" +
          "                 WHERE s.delta_type = 'HISTORY' \n" +
          "                   AND s.delta_timestamp > l_prev_ts \n" +
          "                   AND s.delta_timestamp <= l_next_ts \n" +
          "                   AND s.target_type = 'oracle_vm_server'\n" +
          "                   AND s.snapshot_type = 'oracle_ovm_vs_config'\n" +
          "                   AND s.delta_guid = e.delta_guid\n" +
          "                   AND e.operation != 'SAME' \n" +
          "                   AND e.row_guid = i.row_guid\n" +
          "                   AND iv.delta_ids_guid = i.row_guid\n" +
          "                ) changed_vs,\n" +
          "                  mgmt_ovm_vs_vsp_assoc vva,  mgmt_ovm_vsp_summary vsp, mgmt_ocm_upl_md_tbls h\n" +
          "          WHERE vva.vs_target_name = changed_vs.target_name\n" +
          "            AND vva.vs_target_type = changed_vs.target_type\n" +
          "            AND vva.vsp_target_guid = vsp.target_guid\n" +
          "            AND vva.vs_target_guid = vsp.mas_target_guid\n" +
          "            AND h.target_type = 'oracle_vm_server_pool'\n" +
          "            AND h.snapshot_type = 'oracle_ovm_vsp_config'\n" +
          "\n" +
          "          ) t \n" +
          "         ON (   p.target_type = t.target_type \n" +
          "            AND p.target_name = t.target_name \n" +
          "            AND p.snapshot_type = t.snapshot_type\n" +
          "            AND p.table_name = t.table_name\n" +
          "            AND p.addl_target_info is null \n" +
          "            )\n" +
          "       WHEN MATCHED THEN UPDATE SET p.is_changed = 1\n" +
          "       WHEN NOT MATCHED THEN INSERT (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
          "            VALUES (t.target_name, t.target_type, t.snapshot_type, t.table_name, t.addl_target_info);\n" +
          "\n" +
          "      COMMIT;\n" +
          "\n" +
          "      -- GVM target depends on OVS target for snapshot and history as it does not exists as a target in EMGC\n" +
          "      -- First get the new OVS target or for which snapshot has chaned, now from assocs table get the corresponding\n" +
          "      -- OVSP target guid , use the guid to find the GVMs from master table\n" +
          "      -- and other data from upl_md_table\n" +
          "\n" +
          "      MERGE INTO mgmt_ocm_upl_metrics p\n" +
          "      USING (\n" +
          "\n" +
          "        SELECT  DISTINCT gvm.vm_domain_name as target_name, h.target_type as target_type, h.snapshot_type as snapshot_type, \n" +
          "                (gvm.vm_ovm_id  || '_APPEND_' || gvm.vm_uuid) as addl_target_info, h.table_name as table_name\n" +
          "          FROM  (SELECT s.new_left_target_name as target_name, s.target_type as target_type\n" +
          "                          FROM mgmt_delta_snap s\n" +
          "                         WHERE s.delta_type = 'HISTORY'\n" +
          "                           AND s.delta_timestamp > l_prev_ts \n" +
          "                           AND s.delta_timestamp <= l_next_ts \n" +
          "                           AND s.target_type =  'oracle_vm_server'\n" +
          "                           AND s.snapshot_type = 'oracle_ovm_vs_config'\n" +
          "                           AND s.old_right_snapshot_guid IS NULL\n" +
          "                ) new_vs,\n" +
          "                  mgmt_virt_vm_master gvm, mgmt_ocm_upl_md_tbls h,mgmt_ovm_vs_vsp_assoc vva\n" +
          "         WHERE  vva.vs_target_name = new_vs.target_name\n" +
          "           AND  vva.vs_target_type = new_vs.target_type\n" +
          "           AND  vva.vsp_target_guid =gvm.server_pool_guid\n" +
          "           AND  h.target_type = 'oracle_vm_guest'\n" +
          "           AND  h.snapshot_type = 'oracle_ovm_vm_config'\n" +
          "           AND  gvm.vm_ovm_id is not null\n" +
          "\n" +
          "          ) t \n" +
          "         ON (   p.target_type = t.target_type \n" +
          "            AND p.target_name = t.target_name \n" +
          "            AND p.snapshot_type = t.snapshot_type\n" +
          "            AND p.table_name = t.table_name\n" +
          "            AND p.addl_target_info = t.addl_target_info\n" +
          "            )\n" +
          "       WHEN MATCHED THEN UPDATE SET p.is_changed = 1\n" +
          "       WHEN NOT MATCHED THEN INSERT (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
          "            VALUES (t.target_name, t.target_type, t.snapshot_type, t.table_name, t.addl_target_info);\n" +
          "\n" +
          "      COMMIT;\n" +
          "\n" +
          "      -- handle modifications to existing GVMs\n" +
          "\n" +
          "      MERGE INTO mgmt_ocm_upl_metrics p\n" +
          "      USING (\n" +
          "\n" +
          "        SELECT  DISTINCT gvm.vm_domain_name as target_name, h.target_type as target_type, h.snapshot_type as snapshot_type, \n" +
          "                (gvm.vm_ovm_id  || '_APPEND_' || gvm.vm_uuid) as addl_target_info, h.table_name as table_name\n" +
          "          FROM  (SELECT s.new_left_target_name as target_name, s.target_type as target_type\n" +
          "                  FROM mgmt_delta_snap s, mgmt_delta_entry e, mgmt_delta_ids i, mgmt_delta_id_values iv\n" +
          "                 WHERE s.delta_type = 'HISTORY' \n" +
          "                   AND s.delta_timestamp > l_prev_ts \n" +
          "                   AND s.delta_timestamp <= l_next_ts \n" +
          "                   AND s.target_type = 'oracle_vm_server'\n" +
          "                   AND s.snapshot_type = 'oracle_ovm_vs_config'\n" +
          "                   AND s.delta_guid = e.delta_guid\n" +
          "                   AND e.operation != 'SAME' \n" +
          "                   AND e.row_guid = i.row_guid\n" +
          "                   AND iv.delta_ids_guid = i.row_guid\n" +
          "                ) changed_vs,\n" +
          "                  mgmt_virt_vm_master gvm, mgmt_ocm_upl_md_tbls h,mgmt_ovm_vs_vsp_assoc vva\n" +
          "         WHERE  vva.vs_target_name = changed_vs.target_name\n" +
          "           AND  vva.vs_target_type = changed_vs.target_type\n" +
          "           AND  vva.vsp_target_guid =gvm.server_pool_guid\n" +
          "           AND  h.target_type = 'oracle_vm_guest'\n" +
          "           AND  h.snapshot_type = 'oracle_ovm_vm_config'\n" +
          "           AND  gvm.vm_ovm_id is not null\n" +
          "\n" +
          "          ) t \n" +
          "         ON (   p.target_type = t.target_type \n" +
          "            AND p.target_name = t.target_name \n" +
          "            AND p.snapshot_type = t.snapshot_type\n" +
          "            AND p.table_name = t.table_name\n" +
          "            AND p.addl_target_info = t.addl_target_info\n" +
          "            )\n" +
          "       WHEN MATCHED THEN UPDATE SET p.is_changed = 1\n" +
          "       WHEN NOT MATCHED THEN INSERT (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
          "            VALUES (t.target_name, t.target_type, t.snapshot_type, t.table_name, t.addl_target_info);\n" +
          "\n" +
          "      COMMIT;\n" +
          "\n" +
          "      -- oracle_vm_server_host target type depend on oracle_vm_server target types , handle new and existing  oracle_vm_server_host targets\n" +
          "\n" +
          "      MERGE INTO mgmt_ocm_upl_metrics p\n" +
          "      USING (  \n" +
          "\n" +
          "       SELECT DISTINCT s.new_left_target_name as target_name, h.target_type,\n" +
          "               s.snapshot_type, null as addl_target_info, h.table_name\n" +
          "          FROM mgmt_delta_snap s, mgmt_delta_entry e, mgmt_delta_ids i, mgmt_ocm_upl_md_tbls h\n" +
          "         WHERE\n" +
          "           s.delta_type = 'HISTORY'\n" +
          "           AND e.row_guid = i.row_guid (+)\n" +
          "           AND s.delta_guid = e.delta_guid (+)\n" +
          "           AND s.delta_timestamp > l_prev_ts\n" +
          "           AND s.delta_timestamp <= l_next_ts\n" +
          "           AND s.target_type =  'oracle_vm_server'\n" +
          "           AND h.target_type = 'oracle_vm_server_host'\n" +
          "           AND s.snapshot_type = h.snapshot_type\n" +
          "           AND ( (e.delta_guid IS NULL AND s.old_right_snapshot_guid IS NULL)\n" +
          "               OR\n" +
          "               ( e.operation != 'SAME' AND i.collection_type = h.table_name) )\n" +
          "\n" +
          "         ) t\n" +
          "         ON (   p.target_type = t.target_type\n" +
          "            AND p.target_name = t.target_name\n" +
          "            AND p.snapshot_type = t.snapshot_type\n" +
          "            AND p.table_name = t.table_name\n" +
          "            AND p.addl_target_info is null\n" +
          "            )\n" +
          "       WHEN MATCHED THEN UPDATE SET p.is_changed = 1\n" +
          "       WHEN NOT MATCHED THEN INSERT (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
          "            VALUES (t.target_name, t.target_type, t.snapshot_type, t.table_name, t.addl_target_info);\n" +
          "\n" +
          "      COMMIT;\n" +
          "\n" +
          "      -- Fix for bug#9980503\n" +
          "      -- MGMT_ECM_ASSOCIATIONS is a periodically collected metric for weblogic_j2eeserver target.\n" +
          "      -- Adding the following query to minimize the time lag in collecting the MGMT_ECM_ASSOCIATIONS metric which would otherwise be collected periodically i.e 30 days\n" +
          "      -- Following query would enable the MGMT_ECM_ASSOCIATIONS metric collection when there is any change in the existing server cofiguration\n" +
          "\n" +
          "      MERGE INTO mgmt_ocm_upl_metrics p\n" +
          "      USING (\n" +
          "\n" +
          "        SELECT DISTINCT s.new_left_target_name as target_name, 'weblogic_j2eeserver' as target_type ,\n" +
          "               'weblogic_j2eeserver_config' as snapshot_type, null as addl_target_info, 'MGMT_ECM_ASSOCIATIONS' as table_name\n" +
          "          FROM mgmt_delta_snap s, mgmt_delta_entry e, mgmt_delta_ids i\n" +
          "         WHERE s.delta_type = 'HISTORY'\n" +
          "           AND e.row_guid = i.row_guid\n" +
          "           AND e.operation != 'SAME'\n" +
          "           AND s.delta_guid = e.delta_guid\n" +
          "           AND s.delta_timestamp > l_prev_ts\n" +
          "           AND s.delta_timestamp <= l_next_ts\n" +
          "           AND s.target_type = 'weblogic_j2eeserver'\n" +
          "           AND s.snapshot_type = 'weblogic_j2eeserver_config'\n" +
          "\n" +
          "         ) t\n" +
          "         ON (   p.target_type = t.target_type\n" +
          "            AND p.target_name = t.target_name\n" +
          "            AND p.snapshot_type = t.snapshot_type\n" +
          "            AND p.table_name = t.table_name\n" +
          "            AND p.addl_target_info is null\n" +
          "            )\n" +
          "       WHEN MATCHED THEN UPDATE SET p.is_changed = 1\n" +
          "       WHEN NOT MATCHED THEN INSERT (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
          "            VALUES (t.target_name, t.target_type, t.snapshot_type, t.table_name, t.addl_target_info);\n" +
          "\n" +
          "      COMMIT;\n" +
          "\n" +
          "      -- weblogic_domain/weblogic_cluster/j2ee_application targets depends on weblogic server target for snapshot and history as there is no snapshot for domain target in EMGC\n" +
          "      -- First get the new weblogic server target or for which snapshot has chaned, now from targets table get the corresponding\n" +
          "      -- weblogic server target guid , use the guid to find the domain/cluster/j2ee_application target from assocs table\n" +
          "      -- and other data from upl_md_table\n" +
          "\n" +
          "      MERGE INTO mgmt_ocm_upl_metrics p\n" +
          "      USING (\n" +
          "\n" +
          "        SELECT  DISTINCT assocTgt.target_name as target_name, h.target_type as target_type, h.snapshot_type as snapshot_type,\n" +
          "                prop.property_value as addl_target_info, h.table_name as table_name\n" +
          "          FROM  (SELECT s.new_left_target_name as target_name, s.target_type as target_type\n" +
          "                          FROM mgmt_delta_snap s\n" +
          "                         WHERE s.delta_type = 'HISTORY'\n" +
          "                           AND s.delta_timestamp > l_prev_ts\n" +
          "                           AND s.delta_timestamp <= l_next_ts\n" +
          "                           AND s.target_type =  'weblogic_j2eeserver'\n" +
          "                           AND s.snapshot_type = 'weblogic_j2eeserver_config'\n" +
          "                           AND s.old_right_snapshot_guid IS NULL\n" +
          "                ) new_wlserver,\n" +
          "                  mgmt_targets assocTgt, mgmt_targets server, mgmt_ocm_upl_md_tbls h, mgmt_target_assocs tgtAssocs, \n" +
          "\t\t  mgmt_target_properties prop, mgmt_targets domain, mgmt_target_assocs domainAssocs\n" +
          "        WHERE  server.target_name = new_wlserver.target_name\n" +
          "           AND  server.target_type = new_wlserver.target_type\n" +
          "           AND  tgtAssocs.assoc_target_guid = server.target_guid \n" +
          "\t   AND  assocTgt.target_guid = tgtAssocs.source_target_guid\n" +
          "\t   AND  assocTgt.target_type in ('weblogic_domain', 'weblogic_cluster', 'j2ee_application')\n" +
          "\t   AND  h.target_type = assocTgt.target_type\n" +
          "\t   AND  h.snapshot_type in ('weblogic_domain_config', 'weblogic_cluster_config', 'j2ee_application_config')\n" +
          "\t   AND  domainAssocs.source_target_guid = server.target_guid\n" +
          "           AND  domain.target_guid = domainAssocs.assoc_target_guid\n" +
          "           AND  prop.target_guid = domain.target_guid\n" +
          "           AND  prop.property_name = 'WebLogicHome'                \n" +
          "           AND  prop.property_value is not null\n" +
          "\n" +
          "          ) t\n" +
          "         ON (   p.target_type = t.target_type\n" +
          "            AND p.target_name = t.target_name\n" +
          "            AND p.snapshot_type = t.snapshot_type\n" +
          "            AND p.table_name = t.table_name\n" +
          "            AND p.addl_target_info = t.addl_target_info\n" +
          "            )\n" +
          "       WHEN MATCHED THEN UPDATE SET p.is_changed = 1\n" +
          "       WHEN NOT MATCHED THEN INSERT (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
          "            VALUES (t.target_name, t.target_type, t.snapshot_type, t.table_name, t.addl_target_info);\n" +
          "\n" +
          "      COMMIT;\n" +
          "\n" +
          "      -- oracle_ias_farm target has an association with weblogic domain target\n" +
          "      -- weblogic domain target depends on weblogic server target for snapshot and history as there is no snapshot for domain target in EMGC\n" +
          "      -- First get the new weblogic server target or for which snapshot has chaned, then get the corresponding domain target from the assocs table.\n" +
          "      -- finally use the domain target guid to find the oracle ias farm target from assocs table\n" +
          "      -- and other data from upl_md_table\n" +
          "      -- For oracle_ias_farm target we are only collecting association with the wl adminserver target.\n" +
          "      -- The association with the wl adminserver target will not change if there are any config changes for the wlserver target.\n" +
          "      -- So we are not collecting data for oracle_ias_farm target when there are changes to the wlserver.\n" +
          "\n" +
          "      MERGE INTO mgmt_ocm_upl_metrics p\n" +
          "      USING (\n" +
          "\n" +
          "\tWITH tbls AS\n" +
          "\t(SELECT /*+ materialize */ table_name\n" +
          "\t FROM mgmt_ocm_upl_md_tbls\n" +
          "\t WHERE target_Type = 'oracle_ias_farm'\n" +
          "\t   AND snapshot_type = 'oracle_ias_farm_config')\n" +
          "\n" +
          "        SELECT  DISTINCT farm.target_name as target_name, 'oracle_ias_farm' as target_type, 'oracle_ias_farm_config' as snapshot_type,\n" +
          "                prop.property_value as addl_target_info, h.table_name as table_name\n" +
          "          FROM  (SELECT s.new_left_target_name as target_name, 'weblogic_j2eeserver' as target_type\n" +
          "                          FROM mgmt_delta_snap s\n" +
          "                         WHERE s.delta_type = 'HISTORY'\n" +
          "                           AND s.delta_timestamp > l_prev_ts \n" +
          "                           AND s.delta_timestamp <= l_next_ts\n" +
          "                           AND s.target_type =  'weblogic_j2eeserver'\n" +
          "                           AND s.snapshot_type = 'weblogic_j2eeserver_config'\n" +
          "                           AND s.old_right_snapshot_guid IS NULL\n" +
          "                ) new_wlserver,\n" +
          "                  mgmt_targets domain, mgmt_targets server, tbls h, mgmt_target_assocs tgtAssocs, mgmt_target_properties prop,\n" +
          "\t\t  mgmt_targets farm, mgmt_target_assocs farmAssoc\n" +
          "         WHERE  server.target_name = new_wlserver.target_name\n" +
          "           AND  server.target_type = new_wlserver.target_type\n" +
          "           AND  tgtAssocs.source_target_guid = server.target_guid\n" +
          "           AND  domain.target_guid = tgtAssocs.assoc_target_guid\n" +
          "\t   AND  domain.target_type = 'weblogic_domain'\n" +
          "\t   AND  farmAssoc.assoc_target_guid = domain.target_guid\n" +
          "\t   AND  farm.target_guid = farmAssoc.source_target_guid\n" +
          "\t   AND  farm.target_type = 'oracle_ias_farm'\t\n" +
          "           AND  prop.target_guid = domain.target_guid\n" +
          "           AND  prop.property_name = 'WebLogicHome'\n" +
          "           AND  prop.property_value is not null\n" +
          "\n" +
          "          ) t\n" +
          "         ON (   p.target_type = t.target_type\n" +
          "            AND p.target_name = t.target_name\n" +
          "            AND p.snapshot_type = t.snapshot_type\n" +
          "            AND p.table_name = t.table_name\n" +
          "            AND p.addl_target_info = t.addl_target_info\n" +
          "            )\n" +
          "       WHEN MATCHED THEN UPDATE SET p.is_changed = 1\n" +
          "       WHEN NOT MATCHED THEN INSERT (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
          "            VALUES (t.target_name, t.target_type, t.snapshot_type, t.table_name, t.addl_target_info);\n" +
          "\n" +
          "      COMMIT;\n" +
          "\n" +
          "      -- weblogic_cluster and j2ee_application targets for existing weblogic_server targets that have had config changes.     \n" +
          "      -- An existing wlserver could be added as part of a cluster or a new j2ee_application can be deployed to a existing wlserver.\n" +
          "      -- So we are collecting the data for cluster and j2ee_app targets where there are changes to wlserver. \n" +
          "\n" +
          "      MERGE INTO mgmt_ocm_upl_metrics p\n" +
          "      USING (\n" +
          "\n" +
          "         SELECT  DISTINCT assocTgt.target_name as target_name, h.target_type as target_type, h.snapshot_type as snapshot_type,\n" +
          "                prop.property_value as addl_target_info, h.table_name as table_name\n" +
          "           FROM (SELECT s.new_left_target_name as target_name, s.target_type as target_type\n" +
          "                  FROM mgmt_delta_snap s, mgmt_delta_entry e, mgmt_delta_ids i, mgmt_delta_id_values iv\n" +
          "                 WHERE s.delta_type = 'HISTORY'\n" +
          "                   AND s.delta_timestamp > l_prev_ts\n" +
          "                   AND s.delta_timestamp <= l_next_ts\n" +
          "                   AND s.target_type = 'weblogic_j2eeserver'\n" +
          "                   AND s.snapshot_type = 'weblogic_j2eeserver_config'\n" +
          "                   AND s.delta_guid = e.delta_guid\n" +
          "                   AND e.operation != 'SAME'\n" +
          "                   AND e.row_guid = i.row_guid\n" +
          "                   AND iv.delta_ids_guid = i.row_guid\n" +
          "                ) changed_wlserver,\n" +
          "                  mgmt_targets assocTgt, mgmt_targets server, mgmt_ocm_upl_md_tbls h, mgmt_target_assocs tgtAssocs, \n" +
          "                  mgmt_target_properties prop, mgmt_targets domain, mgmt_target_assocs domainAssocs, mgmt_target_assoc_defs assocDefs\n" +
          "         WHERE  server.target_name = changed_wlserver.target_name\n" +
          "           AND  server.target_type = changed_wlserver.target_type\n" +
          "           AND  tgtAssocs.assoc_target_guid = server.target_guid \n" +
          "           AND  assocTgt.target_guid = tgtAssocs.source_target_guid\n" +
          "           AND  assocTgt.target_type in ('weblogic_cluster', 'j2ee_application')\n" +
          "           AND  assocDefs.assoc_def_name = (CASE WHEN assocTgt.target_type = 'weblogic_cluster' THEN 'contains' ELSE 'managedServer' END)\n" +
          "           AND  assocDefs.assoc_guid = tgtAssocs.assoc_guid\n" +
          "           AND  h.target_type = assocTgt.target_type\n" +
          "           AND  h.snapshot_type in ('weblogic_cluster_config', 'j2ee_application_config')\n" +
          "           AND  domainAssocs.source_target_guid = server.target_guid\n" +
          "           AND  domain.target_guid = domainAssocs.assoc_target_guid\n" +
          "           AND  prop.target_guid = domain.target_guid\n" +
          "           AND  prop.property_name = 'WebLogicHome'\n" +
          "           AND  prop.property_value is not null\n" +
          "\n" +
          "          ) t\n" +
          "         ON (   p.target_type = t.target_type\n" +
          "            AND p.target_name = t.target_name\n" +
          "            AND p.snapshot_type = t.snapshot_type\n" +
          "            AND p.table_name = t.table_name\n" +
          "            AND p.addl_target_info = t.addl_target_info\n" +
          "            )\n" +
          "       WHEN MATCHED THEN UPDATE SET p.is_changed = 1\n" +
          "       WHEN NOT MATCHED THEN INSERT (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
          "            VALUES (t.target_name, t.target_type, t.snapshot_type, t.table_name, t.addl_target_info);\n" +
          "\n" +
          "      COMMIT;\n" +
          "\n" +
          "      IF (NOT l_split) OR l_last_interval THEN\n" +
          "        EXIT;\n" +
          "      ELSE -- split is on and this was not the last interval\n" +
          "        l_prev_ts := l_next_ts;\n" +
          "        l_next_ts := l_next_ts + l_interval;\n" +
          "        IF l_next_ts >= l_max_ts THEN\n" +
          "          l_next_ts := l_max_ts;\n" +
          "          l_last_interval := true;\n" +
          "        END IF;\n" +
          "      END IF;\n" +
          "\n" +
          "    EXCEPTION WHEN OTHERS THEN\n" +
          "      -- did we already try to split?\n" +
          "      IF l_split THEN \n" +
          "        IF l_interval > 0.04 THEN\n" +
          "          -- last try: attempt minimal interval\n" +
          "          l_interval := 0.04;\n" +
          "        ELSE -- already tried minimal interval\n" +
          "          RAISE;\n" +
          "        END IF;\n" +
          "      ELSE -- had not tried to split yet\n" +
          "        -- split interval: try to split into at least 4 parts\n" +
          "        -- but no more than one day and no less than about an hour each.\n" +
          "        l_overall_interval := l_max_ts - l_min_ts;\n" +
          "        l_interval_div_by_4 := l_overall_interval / 4;\n" +
          "        IF l_interval_div_by_4 >= 1 THEN -- 1 day\n" +
          "          l_interval := 1;\n" +
          "        ELSIF l_interval_div_by_4 >= 0.5 THEN -- 12 hours\n" +
          "          l_interval := 0.5;\n" +
          "        ELSIF l_interval_div_by_4 >= 0.25 THEN -- 6 hours\n" +
          "          l_interval := 0.25;\n" +
          "        ELSIF l_interval_div_by_4 >= 0.125 THEN -- 3 hours\n" +
          "          l_interval := 1/8;\n" +
          "        ELSIF l_overall_interval > 0.04 THEN -- just less than an hour \n" +
          "          l_interval := 0.04;\n" +
          "        ELSE\n" +
          "          RAISE; -- overall interval is already too short\n" +
          "        END IF;\n" +
          "      END IF;\n" +
          "\n" +
          "      l_split := true;\n" +
          "      l_last_interval := false;\n" +
          "      l_prev_ts := l_min_ts;\n" +
          "      l_next_ts := l_prev_ts + l_interval;\n" +
          "    END;\n" +
          "  END LOOP;\n" +
          "\n" +
          "  UPDATE mgmt_ocm_upl_props\n" +
          "     SET ts_value = l_max_ts\n" +
          "   WHERE name = '" + CHANGES_TS_PROP_NAME + "';\n" +
          "\n" +
          "  COMMIT;\n" +
          "EXCEPTION WHEN OTHERS THEN\n" +
          "\n" +
          "  MGMT_LOG.LOG_ERROR('GCHARVESTER', -202, \n" +
          "    'Encountered a problem during history-based updates: ' ||\n" +
          "      SQLCODE || ': ' || SQLERRM,\n" +
          "    v_log_level_in =>  MGMT_GLOBAL.G_ERROR); \n" +
          "  RAISE;\n" +
          "\n" +
          "END;\n";
      }

      // 11.2 GC and later
      return  "DECLARE\n" +
          "  l_min_ts DATE := NULL;\n" +
          "  l_max_ts DATE := NULL;\n" +
          "  l_prev_ts DATE := NULL;\n" +
          "  l_next_ts DATE := NULL;\n" +
          "  l_overall_interval NUMBER; -- overall number of days\n" +
          "  l_interval_div_by_4 NUMBER; -- above number divided by 4\n" +
          "  l_interval NUMBER := 1; -- number of days (used to split overall interval)\n" +
          "  l_split BOOLEAN := false; -- are we splitting into intervals?\n" +
          "  l_last_interval BOOLEAN := true; -- are we processing last interval?\n" +
          "BEGIN\n" +
          "  BEGIN\n" +
          "    SELECT ts_value INTO l_min_ts\n" +
          "      FROM mgmt_ocm_upl_props\n" +
          "     WHERE name = '" + CHANGES_TS_PROP_NAME + "';\n" +
          "  EXCEPTION WHEN NO_DATA_FOUND THEN\n" +
          "    raise_application_error(-20000, \n" +
          "      'Internal error: last update timestamp is unavailable to history-based code');\n" +
          "  END;\n" +
          "\n" +
          "  -- select current timestamp minus 10 minutes (assumption: ECM history computation\n" +
          "  -- should be done within 10 minutes of when it starts)\n" +
          "  l_max_ts := sysdate - 1 / (24 * 6);\n" +
          "\n" +
          "  l_prev_ts := l_min_ts;\n" +
          "  l_next_ts := l_max_ts;\n" +
          "  LOOP -- over intervals\n" +
          "    BEGIN\n" +
          "\n" +
          "      -- update mgmt_ocm_upl_metrics with changes in the l_prev_ts to l_next_ts interval\n" +
          "      MERGE INTO mgmt_ocm_upl_metrics p\n" +
          "      USING (\n" +
          "        SELECT DISTINCT s.target_name as target_name, s.target_type ,\n" +
          "                        s.snapshot_type, null as addl_target_info, h.table_name\n" +
          "        from EM_ECM_ALL_CONFIG_METRICS a,\n" +
          "             mgmt_ecm_gen_snapshot s,\n" +
          "             mgmt_ocm_upl_md_tbls  h\n" +
          "        where\n" +
          "             h.TARGET_TYPE = s.TARGET_TYPE and\n" +
          "             h.snapshot_type = s.snapshot_type and\n" +
          "             a.ecm_snapshot_id = s.SNAPSHOT_GUID and\n" +
          "             s.is_current in ('Y', 'P') and\n" +
          "             h.table_name = a.table_name and\n" +
          "             a.collection_timestamp > l_prev_ts and\n" +
          "             a.collection_timestamp <= l_next_ts\n" +
          "        ) t\n" +
          "          ON (   p.target_type = t.target_type\n" +
          "            AND p.target_name = t.target_name\n" +
          "            AND p.snapshot_type = t.snapshot_type\n" +
          "            AND p.table_name = t.table_name\n" +
          "            AND p.addl_target_info is null\n" +
          "            )\n" +
          "       WHEN MATCHED THEN UPDATE SET p.is_changed = 1\n" +
          "       WHEN NOT MATCHED THEN INSERT (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
          "            VALUES (t.target_name, t.target_type, t.snapshot_type, t.table_name, t.addl_target_info);\n" +
          "\n" +
          "      COMMIT;\n" +
          "\n" +
          "      -- Fix for bug#9980503\n" +
          "      -- MGMT_ECM_ASSOCIATIONS is a periodically collected metric for weblogic_j2eeserver target.\n" +
          "      -- Adding the following query to minimize the time lag in collecting the MGMT_ECM_ASSOCIATIONS metric which would otherwise be collected periodically i.e 30 days\n" +
          "      -- Following query would enable the MGMT_ECM_ASSOCIATIONS metric collection when there is any change in the existing server cofiguration\n" +
          "      MERGE INTO mgmt_ocm_upl_metrics p\n" +
          "      USING (\n" +
          "         SELECT DISTINCT s.target_name  as target_name, 'weblogic_j2eeserver' as target_type,\n" +
          "                'weblogic_j2eeserver_config' as snapshot_type,  null as addl_target_info,\n" +
          "                'MGMT_ECM_ASSOCIATIONS' as table_name\n" +
          "          from mgmt_ecm_gen_snapshot s\n" +
          "           where s.target_type = 'weblogic_j2eeserver' and\n" +
          "                 s.snapshot_type = 'weblogic_j2eeserver_config' and\n" +
          "                  s.is_current in ('Y', 'P') and\n" +
          "                   exists (select 'x' from EM_ECM_ALL_CONFIG_METRICS a\n" +
          "                               where a.ecm_snapshot_id = s.SNAPSHOT_GUID and\n" +
          "                                     a.collection_timestamp > l_prev_ts and\n" +
          "                                     a.collection_timestamp <= l_next_ts\n" +
          "                           )\n" +
          "\n" +
          "         ) t\n" +
          "         ON (   p.target_type = t.target_type\n" +
          "            AND p.target_name = t.target_name\n" +
          "            AND p.snapshot_type = t.snapshot_type\n" +
          "            AND p.table_name = t.table_name\n" +
          "            AND p.addl_target_info is null \n" +
          "            )\n" +
          "       WHEN MATCHED THEN UPDATE SET p.is_changed = 1\n" +
          "       WHEN NOT MATCHED THEN INSERT (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
          "            VALUES (t.target_name, t.target_type, t.snapshot_type, t.table_name, t.addl_target_info);\n" +
          "\n" +
          "      COMMIT;\n" +
          "\n" +
          "      -- weblogic_domain/weblogic_cluster/j2ee_application targets depends on weblogic server target for snapshot and history as there is no snapshot for domain target in EMGC\n" +
          "      -- First get the new weblogic server target or for which snapshot has chaned, now from targets table get the corresponding\n" +
          "      -- weblogic server target guid , use the guid to find the domain/cluster/j2ee_application target from assocs table\n" +
          "      -- and other data from upl_md_table\n" +
          "      MERGE INTO mgmt_ocm_upl_metrics p\n" +
          "      USING (\n" +
          "\n" +
          "        SELECT  DISTINCT assocTgt.target_name as target_name, h.target_type as target_type, h.snapshot_type as snapshot_type,\n" +
          "                prop.property_value as addl_target_info, h.table_name as table_name\n" +
          "          FROM  (\n" +
          "                    SELECT s.target_name  as target_name, s.target_type as target_type\n" +
          "                      from mgmt_ecm_gen_snapshot s\n" +
          "                     where s.target_type = 'weblogic_j2eeserver' and\n" +
          "                           s.snapshot_type = 'weblogic_j2eeserver_config' and\n" +
          "                           s.is_current in ('Y', 'P') and\n" +
          "                           exists\n" +
          "                              (select 'x' from EM_ECM_ALL_CONFIG_METRICS a\n" +
          "                               where a.ecm_snapshot_id = s.SNAPSHOT_GUID and\n" +
          "                                     a.collection_timestamp > l_prev_ts and\n" +
          "                                     a.collection_timestamp <= l_next_ts\n" +
          "                               )\n" +
          "\n" +
          "                ) new_wlserver,\n" +
          "                  mgmt_targets assocTgt, mgmt_targets server, mgmt_ocm_upl_md_tbls h, mgmt_target_assocs tgtAssocs,\n" +
          "                  mgmt_target_properties prop, mgmt_targets domain, mgmt_target_assocs domainAssocs\n" +
          "        WHERE  server.target_name = new_wlserver.target_name\n" +
          "           AND  server.target_type = new_wlserver.target_type\n" +
          "           AND  tgtAssocs.assoc_target_guid = server.target_guid\n" +
          "           AND  assocTgt.target_guid = tgtAssocs.source_target_guid\n" +
          "           AND  assocTgt.target_type in ('weblogic_domain', 'weblogic_cluster', 'j2ee_application')\n" +
          "           AND  h.target_type = assocTgt.target_type\n" +
          "           AND  h.snapshot_type in ('weblogic_domain_config', 'weblogic_cluster_config', 'j2ee_application_config')\n" +
          "           AND  domainAssocs.source_target_guid = server.target_guid\n" +
          "           AND  domain.target_guid = domainAssocs.assoc_target_guid\n" +
          "           AND  prop.target_guid = domain.target_guid\n" +
          "           AND  prop.property_name = 'WebLogicHome'\n" +
          "           AND  prop.property_value is not null\n" +
          "\n" +
          "          ) t\n" +
          "         ON (   p.target_type = t.target_type\n" +
          "            AND p.target_name = t.target_name\n" +
          "            AND p.snapshot_type = t.snapshot_type\n" +
          "            AND p.table_name = t.table_name\n" +
          "            AND p.addl_target_info = t.addl_target_info\n" +
          "            )\n" +
          "       WHEN MATCHED THEN UPDATE SET p.is_changed = 1\n" +
          "       WHEN NOT MATCHED THEN INSERT (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
          "            VALUES (t.target_name, t.target_type, t.snapshot_type, t.table_name, t.addl_target_info);\n" +
          "\n" +
          "      COMMIT;\n" +
          "\n" +
          "      -- oracle_ias_farm target has an association with weblogic domain target\n" +
          "      -- weblogic domain target depends on weblogic server target for snapshot and history as there is no snapshot for domain target in EMGC\n" +
          "      -- First get the new weblogic server target or for which snapshot has chaned, then get the corresponding domain target from the assocs table.\n" +
          "      -- finally use the domain target guid to find the oracle ias farm target from assocs table\n" +
          "      -- and other data from upl_md_table\n" +
          "      -- For oracle_ias_farm target we are only collecting association with the wl adminserver target.\n" +
          "      -- The association with the wl adminserver target will not change if there are any config changes for the wlserver target.\n" +
          "      -- So we are not collecting data for oracle_ias_farm target when there are changes to the wlserver.\n" +
          "\n" +
          "      MERGE INTO mgmt_ocm_upl_metrics p\n" +
          "      USING (\n" +
          "\n" +
          "        WITH tbls AS\n" +
          "        (SELECT /*+ materialize */ table_name\n" +
          "         FROM mgmt_ocm_upl_md_tbls\n" +
          "         WHERE target_Type = 'oracle_ias_farm'\n" +
          "           AND snapshot_type = 'oracle_ias_farm_config')\n" +
          "\n" +
          "        SELECT  DISTINCT farm.target_name as target_name, 'oracle_ias_farm' as target_type, 'oracle_ias_farm_config' as snapshot_type,\n" +
          "                prop.property_value as addl_target_info, h.table_name as table_name\n" +
          "          FROM  ( SELECT s.target_name  as target_name, s.target_type as target_type\n" +
          "                      from mgmt_ecm_gen_snapshot s\n" +
          "                     where s.target_type = 'weblogic_j2eeserver' and\n" +
          "                           s.snapshot_type = 'weblogic_j2eeserver_config' and\n" +
          "                           s.is_current in ('Y', 'P') and\n" +
          "                           exists\n" +
          "                              (select 'x' from EM_ECM_ALL_CONFIG_METRICS a\n" +
          "                               where a.ecm_snapshot_id = s.SNAPSHOT_GUID and\n" +
          "                                     a.collection_timestamp > l_prev_ts and\n" +
          "                                     a.collection_timestamp <= l_next_ts\n" +
          "                               )\n" +
          "\n" +
          "                ) new_wlserver,\n" +
          "                  mgmt_targets domain, mgmt_targets server, tbls h, mgmt_target_assocs tgtAssocs, mgmt_target_properties prop,\n" +
          "                  mgmt_targets farm, mgmt_target_assocs farmAssoc\n" +
          "         WHERE  server.target_name = new_wlserver.target_name\n" +
          "           AND  server.target_type = new_wlserver.target_type\n" +
          "           AND  tgtAssocs.source_target_guid = server.target_guid\n" +
          "           AND  domain.target_guid = tgtAssocs.assoc_target_guid\n" +
          "           AND  domain.target_type = 'weblogic_domain'\n" +
          "           AND  farmAssoc.assoc_target_guid = domain.target_guid\n" +
          "           AND  farm.target_guid = farmAssoc.source_target_guid\n" +
          "           AND  farm.target_type = 'oracle_ias_farm'\n" +
          "           AND  prop.target_guid = domain.target_guid\n" +
          "           AND  prop.property_name = 'WebLogicHome'\n" +
          "           AND  prop.property_value is not null\n" +
          "\n" +
          "          ) t\n" +
          "         ON (   p.target_type = t.target_type\n" +
          "            AND p.target_name = t.target_name\n" +
          "            AND p.snapshot_type = t.snapshot_type\n" +
          "            AND p.table_name = t.table_name\n" +
          "            AND p.addl_target_info = t.addl_target_info\n" +
          "            )\n" +
          "       WHEN MATCHED THEN UPDATE SET p.is_changed = 1\n" +
          "       WHEN NOT MATCHED THEN INSERT (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
          "            VALUES (t.target_name, t.target_type, t.snapshot_type, t.table_name, t.addl_target_info);\n" +
          "\n" +
          "      COMMIT;\n" +
          "\n" +
          "      --insert for Periodic metric for the target, first time when target is added\n" +
          "      insert into mgmt_ocm_upl_metrics \n" +
          "       (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
          "      SELECT DISTINCT s.target_name as target_name, s.target_type ,s.snapshot_type, h.table_name,  null as addl_target_info\n" +
          "         from mgmt_ecm_gen_snapshot s,\n" +
          "               mgmt_ocm_upl_md_tbls  h\n" +
          "         where h.kind = 2 and\n" +
          "               --addl_target_info should never be null for thee wls target types\n" +
          "               --so not considering for this query\n" +
          "               h.target_type not in ('weblogic_domain', 'weblogic_cluster',\n" +
          "                               'oracle_ias_farm', 'j2ee_application') and \n" +
          "               s.target_type = h.target_type and\n" +
          "               s.snapshot_type = h.snapshot_type and \n" +
          "               s.is_current in('Y','P') and\n" +
          "               s.START_TIMESTAMP > l_prev_ts and\n" +
          "               s.START_TIMESTAMP <= l_next_ts and\n" +
          "           not exists (\n" +
          "             select 'x' from mgmt_ocm_upl_metrics m\n" +
          "              where m.target_name = s.target_name and\n" +
          "                    m.target_type = s.target_type and\n" +
          "                    m.snapshot_type = s.snapshot_type and\n" +
          "                    m.table_name = h.table_name\n" +
          "           );\n" +
          "       COMMIT;\n" +
          "\n" +
          "\n" +
          "      MERGE INTO mgmt_ocm_upl_metrics p\n" +
          "      USING (\n" +
          "        SELECT DISTINCT tg.target_name as target_name, tg.target_type ,\n" +
          "                        'OCheck' as snapshot_type, null as addl_target_info, \n" +
          "                        'MGMT_DIAGNOSTIC_CHECK_ROWS' as table_name\n" +
          "        FROM MGMT_DIAGNOSTIC_CHECK_ROWS d,\n" +
          "             mgmt_targets tg\n" +
          "        WHERE tg.target_guid = d.target_guid \n" +
          "          AND (l_prev_ts is null \n" +
          "               OR d.collection_timestamp > l_prev_ts)\n" +
          "          AND d.collection_timestamp <= l_next_ts\n" +
          "        ) t\n" +
          "          ON (   p.target_type = t.target_type\n" +
          "            AND p.target_name = t.target_name\n" +
          "            AND p.snapshot_type = t.snapshot_type\n" +
          "            AND p.table_name = t.table_name\n" +
          "            AND p.addl_target_info is null\n" +
          "            )\n" +
          "       WHEN MATCHED THEN \n" +
          "          UPDATE SET p.last_harvest_ts = l_prev_ts, p.is_changed = 1 \n" +
          "                 WHERE p.is_changed=0\n" +
          "       WHEN NOT MATCHED THEN \n" +
          "            INSERT (target_name, target_type, snapshot_type, table_name, \n" +
          "                    addl_target_info)\n" +
          "            VALUES (t.target_name, t.target_type, t.snapshot_type, \n" +
          "                    t.table_name, t.addl_target_info);\n" +
          "\n" +
          "      COMMIT;\n" +
          "\n" +
          "      IF (NOT l_split) OR l_last_interval THEN\n" +
          "        EXIT;\n" +
          "      ELSE -- split is on and this was not the last interval\n" +
          "        l_prev_ts := l_next_ts;\n" +
          "        l_next_ts := l_next_ts + l_interval;\n" +
          "        IF l_next_ts >= l_max_ts THEN\n" +
          "          l_next_ts := l_max_ts;\n" +
          "          l_last_interval := true;\n" +
          "        END IF;\n" +
          "      END IF;\n" +
          "\n" +
          "    EXCEPTION WHEN OTHERS THEN\n" +
          "      -- did we already try to split?\n" +
          "      IF l_split THEN \n" +
          "        IF l_interval > 0.04 THEN\n" +
          "          -- last try: attempt minimal interval\n" +
          "          l_interval := 0.04;\n" +
          "        ELSE -- already tried minimal interval\n" +
          "          RAISE;\n" +
          "        END IF;\n" +
          "      ELSE -- had not tried to split yet\n" +
          "        -- split interval: try to split into at least 4 parts\n" +
          "        -- but no more than one day and no less than about an hour each.\n" +
          "        l_overall_interval := l_max_ts - l_min_ts;\n" +
          "        l_interval_div_by_4 := l_overall_interval / 4;\n" +
          "        IF l_interval_div_by_4 >= 1 THEN -- 1 day\n" +
          "          l_interval := 1;\n" +
          "        ELSIF l_interval_div_by_4 >= 0.5 THEN -- 12 hours\n" +
          "          l_interval := 0.5;\n" +
          "        ELSIF l_interval_div_by_4 >= 0.25 THEN -- 6 hours\n" +
          "          l_interval := 0.25;\n" +
          "        ELSIF l_interval_div_by_4 >= 0.125 THEN -- 3 hours\n" +
          "          l_interval := 1/8;\n" +
          "        ELSIF l_overall_interval > 0.04 THEN -- just less than an hour \n" +
          "          l_interval := 0.04;\n" +
          "        ELSE\n" +
          "          RAISE; -- overall interval is already too short\n" +
          "        END IF;\n" +
          "      END IF;\n" +
          "\n" +
          "      l_split := true;\n" +
          "      l_last_interval := false;\n" +
          "      l_prev_ts := l_min_ts;\n" +
          "      l_next_ts := l_prev_ts + l_interval;\n" +
          "    END;\n" +
          "  END LOOP;\n" +
          "\n" +
          "  UPDATE mgmt_ocm_upl_props\n" +
          "     SET ts_value = l_max_ts\n" +
          "   WHERE name = '" + CHANGES_TS_PROP_NAME + "';\n" +
          "\n" +
          "  COMMIT;\n" +
          "EXCEPTION WHEN OTHERS THEN\n" +
          "\n" +
          "  MGMT_LOG.LOG_ERROR('GCHARVESTER', -202, \n" +
          "    'Encountered a problem during history-based updates: ' ||\n" +
          "      SQLCODE || ': ' || SQLERRM,\n" +
          "    v_log_level_in =>  MGMT_GLOBAL.G_ERROR); \n" +
          "  RAISE;\n" +
          "\n" +
          "END;\n";
    }

    // Walks the staging table in blocks of 512 idx values from 1 to max(idx), deleting tracking
    // rows of staged targets that no longer exist in mgmt_targets and committing per block; for
    // example max idx 1000 gives the blocks 1-512 and 513-1024. On an empty staging table max(idx)
    // is null, the WHILE condition is not true and nothing runs.
    if ( name.equals( "FIXUP_METRICS_SQL" ) )
    {
      // From 11.2 on only the deletion runs, and it applies to every staged target type with no
      // exclusions.
      if(pre112GC) {

        // Host configuration snapshot type, spliced into the SQL text three times below.
        String snapshotType = "host_configuration";

        // Before 11.2 the deletion skips oracle_vm_guest and oracle_vm_server_host, which the SQL
        // comment says do not exist as targets; it then deletes host home rows whose container
        // location is gone from the current host configuration, and for homes with fewer than 3
        // rows merges in the three inventory tables, where the matched branch is a no-op update so
        // only missing rows are inserted.
        return "DECLARE \n" +
          "  BATCH_SIZE CONSTANT NUMBER := 512;\n" +
          "\n" +
          "  l_prev_idx NUMBER := 1; -- previous index (inclusive)\n" +
          "  l_next_idx NUMBER := l_prev_idx + BATCH_SIZE; -- next index (exclusive)\n" +
          "  l_max_idx NUMBER := 1;\n" +
          "BEGIN\n" +
          "\n" +
          "  SELECT max(idx) INTO l_max_idx FROM mgmt_ocm_upl_metrics_tmp;\n" +
          "\n" +
          "  WHILE l_prev_idx <= l_max_idx LOOP -- for each batch of EM targets\n" +
          "\n" +
          "    -- delete targets that no longer exist\n" +
          "    DELETE FROM mgmt_ocm_upl_metrics m \n" +
          "     WHERE EXISTS (\n" +
          "             SELECT * \n" +
          "               FROM mgmt_ocm_upl_metrics_tmp t\n" +
          "              WHERE t.IDX >= l_prev_idx AND t.IDX < l_next_idx\n" +
          "                AND t.target_name = m.target_name\n" +
          "                -- skip GVM targets as they do not exists as targets in EM\n" +
          "                AND t.target_type != 'oracle_vm_guest'\n" +
          "                AND t.target_type != 'oracle_vm_server_host'\n" +
          "                AND t.target_type = m.target_type)\n" +
          "       AND NOT EXISTS (\n" +
          "             SELECT *\n" +
          "               FROM mgmt_targets tgt \n" +
          "              WHERE m.target_name = tgt.target_name\n" +
          "                AND m.target_type = tgt.target_type);\n" +
          "\n" +
          "    COMMIT;\n" +
          "\n" +
          "    -- delete no longer existing Oracle homes on hosts in the batch\n" +
          "    DELETE FROM mgmt_ocm_upl_metrics m \n" +
          "     WHERE m.target_type = 'host'\n" +
          "       AND m.addl_target_info IS NOT NULL\n" +
          "       AND EXISTS (\n" +
          "             SELECT * \n" +
          "               FROM mgmt_ocm_upl_metrics_tmp t\n" +
          "              WHERE t.IDX >= l_prev_idx AND t.IDX < l_next_idx\n" +
          "                AND t.target_name = m.target_name\n" +
          "                AND t.target_type = m.target_type)\n" +
          "       AND NOT EXISTS (\n" +
          "             SELECT *\n" +
          "               FROM mgmt_ecm_snapshot s, mgmt_inv_container c\n" +
          "              WHERE s.target_name = m.target_name\n" +
          "                AND s.target_type = m.target_type\n" +
          "                AND s.snapshot_type = '" + snapshotType + "'\n" +
          "                AND s.is_current = 'Y'\n" +
          "                AND s.snapshot_guid = c.snapshot_guid\n" +
          "                AND c.container_location = m.addl_target_info);\n" +
          "\n" +
          "    COMMIT;\n" +
          "\n" +
          "    FOR home IN -- get homes with missing metrics\n" +
          "      (SELECT target_name, addl_target_info\n" +
          "        FROM (SELECT /*+ LEADING(T)  USE_NL(T,M) INDEX(M MGMT_OCM_UPL_METRICS_UK) */ \n" +
          "                      m.target_name, m.addl_target_info, COUNT(*) metric_count\n" +
          "                 FROM mgmt_ocm_upl_metrics_tmp t, mgmt_ocm_upl_metrics m\n" +
          "                WHERE t.IDX >= l_prev_idx AND t.IDX < l_next_idx\n" +
          "                  AND t.target_name = m.target_name\n" +
          "                  AND t.target_type = m.target_type\n" +
          "                  AND t.target_type = 'host'\n" +
          "                  AND m.addl_target_info IS NOT NULL\n" +
          "                  GROUP BY m.target_name, m.addl_target_info)\n" +
          "       WHERE metric_count < 3)\n" +
          "    LOOP\n" +
          "      -- insert missing metric rows\n" +
          "      MERGE INTO mgmt_ocm_upl_metrics p\n" +
          "      USING (SELECT 'ECM$HIST_INV_COMPONENTS' as table_name FROM DUAL \n" +
          "               UNION ALL SELECT 'ECM$HIST_INV_PATCHES' FROM DUAL\n" +
          "               UNION ALL SELECT 'ECM$HIST_INV_PATCHSETS' FROM DUAL) h\n" +
          "         ON (p.target_type = 'host'\n" +
          "        AND p.target_name = home.target_name\n" +
          "        AND p.snapshot_type = '" + snapshotType + "'\n" +
          "        AND p.addl_target_info = home.addl_target_info\n" +
          "        AND p.table_name = h.table_name)\n" +
          "       WHEN MATCHED THEN UPDATE SET p.is_changed = p.is_changed \n" +
          "       WHEN NOT MATCHED THEN INSERT (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
          "            VALUES (home.target_name, 'host', '" + snapshotType + "', h.table_name, home.addl_target_info);\n" +
          "    END LOOP;\n" +
          "\n" +
          "    COMMIT;\n" +
          "\n" +
          "    l_prev_idx := l_next_idx;  \n" +
          "    l_next_idx := l_next_idx + BATCH_SIZE;\n" +
          "\n" +
          "  END LOOP; -- for each target batch\n" +
          "END;\n";
      }

      // 11.2 GC and later
      return "DECLARE \n" +
          "  BATCH_SIZE CONSTANT NUMBER := 512;\n" +
          "\n" +
          "  l_prev_idx NUMBER := 1; -- previous index (inclusive)\n" +
          "  l_next_idx NUMBER := l_prev_idx + BATCH_SIZE; -- next index (exclusive)\n" +
          "  l_max_idx NUMBER := 1;\n" +
          "BEGIN\n" +
          "\n" +
          "  SELECT max(idx) INTO l_max_idx FROM mgmt_ocm_upl_metrics_tmp;\n" +
          "\n" +
          "  WHILE l_prev_idx <= l_max_idx LOOP -- for each batch of EM targets\n" +
          "\n" +
          "    -- delete targets that no longer exist\n" +
          "    DELETE FROM mgmt_ocm_upl_metrics m \n" +
          "     WHERE EXISTS (\n" +
          "             SELECT * \n" +
          "               FROM mgmt_ocm_upl_metrics_tmp t\n" +
          "              WHERE t.IDX >= l_prev_idx AND t.IDX < l_next_idx\n" +
          "                AND t.target_name = m.target_name\n" +
          "                -- skip GVM targets as they do not exists as targets in EM\n" +
          "                --AND t.target_type != 'oracle_vm_guest'\n" +
          "                --AND t.target_type != 'oracle_vm_server_host'\n" +
          "                AND t.target_type = m.target_type)\n" +
          "       AND NOT EXISTS (\n" +
          "             SELECT *\n" +
          "               FROM mgmt_targets tgt \n" +
          "              WHERE m.target_name = tgt.target_name\n" +
          "                AND m.target_type = tgt.target_type);\n" +
          "\n" +
          "    COMMIT;\n" +
          "\n" +
          "    l_prev_idx := l_next_idx;  \n" +
          "    l_next_idx := l_next_idx + BATCH_SIZE;\n" +
          "\n" +
          "  END LOOP; -- for each target batch\n" +
          "END;\n";
    }

    // Unknown names return null; callers in this class use the result directly as SQL text, so a
    // new block name needs its own branch above.
    return null;
  }
}
