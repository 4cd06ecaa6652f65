package oracle.sysman.ccr.collector.cmd;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.diagnosticUpload.UploadState;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.NoSuchReqException;
import oracle.sysman.ccr.common.exception.SRFormatException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.diagnostic.common.DiagState;
import oracle.sysman.ccr.diagnostic.common.DiagnosticUtil;
import oracle.sysman.ccr.diagnostic.common.UploaderMsgID;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.InvalidStateException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.StateAccessException;

/**
 * DiagStatusCmd implements the status command
 */
public class DiagStatusCmd extends DiagnosticCmd
{
  private static Logger s_logger = Logger.getInstance(DiagStatusCmd.class);

  private static MessageBundle s_msgBundle = MessageBundle.getInstance("oracle.sysman.ccr.diagnostic.common.Uploader");

  private static MessageBundle s_cmdMsgBundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.cmd.CollectorCmd");

  /// Instance variables 

  /** <B>status</B> command name */
  public static final String COMMAND = "status";

  private File m_stateFile = null;

  private UploadState m_state = null;

  /**
   * This is set by every printed or stored row and decides whether the no-upload message is
   * printed.
   */
  private boolean actionTaken = false;

  /**
   * The key is the SR, possibly with a suffix, and the value is an UploadStatus; the empty key
   * holds the header row.
   */
  private HashMap m_uploadStatus = null;

  /**
   * The table column widths below start at the header lengths and only grow as rows are stored.
   */
  private int m_startTimeLen = 0;

  private int m_submitTimeLen = 0;

  private int m_updateTimeLen = 0;

  private int m_SRLen = 0;

  private int m_pkgNameLen = 0;

  private int m_restartCntLen = 0;

  private int m_statusLen = 0;

  private int m_timeElapsedLen = 0;


  /** 
   *  Returns the time elapsed between the submit time of the upload and the
   *  current time, or the end time of the upload if it has been completed.
   *
   *  @exception java.text.ParseException If the submit time or end time in the
   *             state file cannot be parsed in the MM-dd-yyyy HH:mm:ss
   *             format.
   */
  private String getTimeElapsed()
    throws ParseException
  {
    // Parse the submit time from the state file. If the upload has not
    // completed, compute the difference between the current time and the
    // submit time.
    DateFormat format = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
    Date endDate = null;
    // The submit time is parsed before the state is checked. A malformed submit time therefore
    // throws even for a completed upload with no end time.
    Date submitDate = format.parse(m_state.getSubmitTime());
    if(!m_state.getState().equals("COMPLETED"))
    {
      // The upload has not completed. Therefore use current time to compute time elapsed
      endDate = new Date();
    }
    else
    {
      // The upload has completed. Use this as end time to compute time elapsed.
      if(m_state.getEndTime() == null)
      {
        // Completion date does not exist. Set elapsed time to "-".
        return "-";
      }

      endDate = format.parse(m_state.getEndTime());
    }

    // The time is split into hours, minutes and seconds, and any leftover milliseconds are
    // dropped. For example, 3,725,400 ms gives 1 h, 2 min, 5 s, shown as "01:02:05". Hours are not
    // wrapped at 24, so 100 hours prints as "100".
    long elapsedTimeMillis = endDate.getTime() - submitDate.getTime();
    long hour = elapsedTimeMillis/(3600 * 1000);
    elapsedTimeMillis = (elapsedTimeMillis%(3600*1000));
    long min = elapsedTimeMillis/(60*1000);
    elapsedTimeMillis = elapsedTimeMillis%(60*1000);
    long sec = elapsedTimeMillis/1000;


    NumberFormat timeFormat = new DecimalFormat("00");
    return new StringBuffer(timeFormat.format(hour)).append(":").append(timeFormat.format(min)).append(":").append(timeFormat.format(sec)).toString();
  }

  /**
   * Returns the current status of upload
   */
  private String getUploadStatus()
  {
    String uploadStatus = null;
    double percentDone;

    // A completed upload shows its state name alone, with no percentage.
    if(m_state.getState().equals("COMPLETED"))
    {
      // The upload has completed successfully
      return m_state.getState();
    }

    // The cast makes this a floating-point division, so a partial upload is not truncated to 0.
    // For example, 512 of 2048 gives 25. A zero package size does not throw here; the result is
    // infinity or NaN.
    percentDone = ((double) m_state.getProgress()/m_state.getPackageSize());
    percentDone = percentDone * 100;

    // This keeps at most two decimals and drops trailing zeros. For example, 1 of 3 gives "33.33"
    // and 1 of 2 gives "50".
    DecimalFormat perFormat = new DecimalFormat("##.##");

    String value = perFormat.format(percentDone);

    // STARTED shows as "25% DONE"; any other state shows as "<state> at 25%".
    if(m_state.getState().equals("STARTED"))
    {
      // The upload is in progress
      uploadStatus = (new StringBuffer(value).append("% DONE")).toString();
    }
    else
    {
      // Any other state is shown together with the percentage done
      uploadStatus = (new StringBuffer(m_state.getState()).append(" at ").append(value).append("%")).toString();
    }
    return uploadStatus;
  }

  private void printStatus()
    throws InvalidStateException
  {
    // Set before printing so the trailing no-upload message is suppressed.
    actionTaken = true;
    // The SR shown is the state file's parent directory name.
    System.out.println(s_cmdMsgBundle.getMessage(CollectorCmdMsgID.SR_NUMBER, false, new Object[] { m_stateFile.getParentFile().getName() }));
    System.out.println(s_cmdMsgBundle.getMessage(CollectorCmdMsgID.PACKAGE_NAME, false, new Object[] { m_state.getPackageName() }));
    System.out.println(s_cmdMsgBundle.getMessage(CollectorCmdMsgID.START_TIME, false, new Object[] { m_state.getStartTime() }));
    System.out.println(s_cmdMsgBundle.getMessage(CollectorCmdMsgID.SUBMIT_TIME, false, new Object[] { m_state.getSubmitTime() }));
    System.out.println(s_cmdMsgBundle.getMessage(CollectorCmdMsgID.UPDATE_TIME, false, new Object[] { m_state.getUpdateTime() }));
    System.out.println(s_cmdMsgBundle.getMessage(CollectorCmdMsgID.TOTAL_RESTARTS, false, new Object[] { Integer.toString(m_state.getRestartCount()) }));
    System.out.println(s_cmdMsgBundle.getMessage(CollectorCmdMsgID.STATUS, false, new Object[] { getUploadStatus() }));

    try
    {
      System.out.println(s_cmdMsgBundle.getMessage(CollectorCmdMsgID.TIME_ELAPSED, false, new Object[] { getTimeElapsed() }));
    }
    catch(ParseException e)
    {
      s_logger.error(e);
      String msg = s_msgBundle.getMessage(UploaderMsgID.INVALID_UPLOAD_STATE, false);
      throw new InvalidStateException(DiagnosticUtil.prefixMsg(msg, m_stateFile.getParentFile().getName(), m_state.getPackageName()));
    }
  }

  /**
   * This prints the status of all the upload requests in a single table.
   */
  private void printStatusTable()
  {
    Object []tableKeys = m_uploadStatus.keySet().toArray();
    Arrays.sort(tableKeys);
    for(int index = 0 ; index < tableKeys.length ; index++)
    {
      UploadStatus stat = (UploadStatus) m_uploadStatus.get(tableKeys[index]);

      StringBuffer col1 = new StringBuffer(stat.m_SR);
      StringBuffer col2 = new StringBuffer(stat.m_pkgName);
      StringBuffer col3 = new StringBuffer(stat.m_startTime);
      StringBuffer col4 = new StringBuffer(stat.m_submitTime);
      StringBuffer col5 = new StringBuffer(stat.m_updateTime);
      StringBuffer col6 = new StringBuffer(stat.m_restartCnt);
      StringBuffer col7 = new StringBuffer(stat.m_status);
      StringBuffer col8 = new StringBuffer(stat.m_timeElapsed);

      // Column widths are the maximum over the header and all rows, so each padding count is zero
      // or more. The elapsed-time column is last and is not padded.
      for(int i = 0 ; i < (m_SRLen - stat.m_SR.length()) ; i++)
      {
        col1.append(" ");
      }

      for(int i = 0 ; i < (m_pkgNameLen - stat.m_pkgName.length()) ; i++)
      {
        col2.append(" ");
      }

      for(int i = 0 ; i < (m_startTimeLen - stat.m_startTime.length()) ; i++)
      {
        col3.append(" ");
      }

      for(int i = 0 ; i < (m_submitTimeLen - stat.m_submitTime.length()); i++)
      {
        col4.append(" ");
      }

      for(int i = 0 ; i < (m_updateTimeLen - stat.m_updateTime.length()) ;i++)
      {
        col5.append(" ");
      }

      for(int i = 0 ; i < (m_restartCntLen - (stat.m_restartCnt).length()) ;i++)
      {
        col6.append(" ");
      }

      for(int i = 0 ; i < (m_statusLen - (stat.m_status).length()) ;i++)
      {
        col7.append(" ");
      }

      System.out.print(col1.append("  ").append(col2).append("  ").append(col3).append("  ").append(col4).append("  ").append(col5).append("  ").append(col6).append("  ").append(col7).append("  ").append(col8));
      System.out.println();
    }
  }

  /**
   *Determines all the upload request(s) on this node. If the SR number and package name
   *are both specified then the status of that request is displayed. Otherwise the status of 
   *all the matching requests is displayed in a single table.
   *If a particular upload request has an invalid or inaccessible state, that is also shown.
   *
   * @throws InvalidQualifierException     if diagnostic qualifier is not specified.
   * @throws SRFormatException             if the SR number is not valid.
   * @throws InvalidStateException         if no valid state information is found
   * @throws StateAccessException          if the state file cannot be accessed.
   * @throws NoSuchReqException            if the diagnostic request does not exist.
   */
  public int processRequest()
    throws InvalidQualifierException, SRFormatException, InvalidStateException,
           StateAccessException, NoSuchReqException
  {
    // m_SRNumber and m_pkgName are read only after these two calls.
    preProcessRequest();
    initializeParams();

    // If SRnumber and package name are specified
    if(m_SRNumber != null && m_pkgName != null)
    {
      DiagnosticUtil.validateSRFormat(m_SRNumber, m_pkgName);
      m_stateFile = new File(UploadState.getStateFilePath(m_SRNumber, m_pkgName));

      if(s_logger.isDebugEnabled())
      {
        s_logger.debug(DiagnosticUtil.prefixMsg(new StringBuffer("Processing state file: ").append(m_stateFile.getAbsolutePath()).toString(), m_SRNumber, m_pkgName));
      }

      // Lookup failures are rethrown with the SR and package prefixed; the underlying message goes
      // only to the debug log.
      try
      {
        m_state = new UploadState(m_stateFile);
      } 
      catch(NoSuchReqException reqExc)
      {
        if(s_logger.isDebugEnabled())
        {
          s_logger.debug(reqExc.getMessage());
        }
        String msg = s_msgBundle.getMessage(UploaderMsgID.NO_SUCH_REQ, false);
        throw new NoSuchReqException(DiagnosticUtil.prefixMsg(msg, m_SRNumber, m_pkgName));
      }
      catch(InvalidStateException invStExc)
      {
        if(s_logger.isDebugEnabled())
        {
          s_logger.debug(invStExc.getMessage());
        }
        String msg = s_msgBundle.getMessage(UploaderMsgID.INVALID_UPLOAD_STATE, false);
        throw new InvalidStateException(DiagnosticUtil.prefixMsg(msg, m_SRNumber, m_pkgName));           
      }

      printStatus();
    }
    // if atleast one of SRNumber and package name is not specified, packages data maybe retrieved
    else if(Collector.qualifierSpecified(DIAGNOSTIC_QUALIFIER))
    {
      // if SRnumber is specified
      DiagState state = null;
      if(m_SRNumber != null)
      {
        // This is the same SR format check as the single-request path, and the package name may be
        // null here.
        DiagnosticUtil.validateSRFormat(m_SRNumber, m_pkgName);
        state = new DiagState(Collector.getCCRConfigHome(), m_SRNumber, false);
      }
      else
      {
        // SRnumber is not specified
        state = new DiagState(Collector.getCCRConfigHome(), false);
      }

      // Traverse through the state directories until the package state can be obtained.
      m_stateFile = state.getNextStateFile();

      // With no state files, no table is built, actionTaken stays false, and the no-upload message
      // prints below.
      if(m_stateFile != null)
      {
        // table to hold the status of all the requests. 
        // key = SR number (with a counter appended if already present), value = UploadStatus object
        m_uploadStatus = new HashMap();

        //column name lengths are the initial column widths for table printing.
        String col1Name = s_cmdMsgBundle.getMessage(CollectorCmdMsgID.TOTAL_RESTARTS_TOP, false);
        // The header lengths are the starting column widths; rows can only widen them.
        m_restartCntLen = col1Name.length();
        String col2Name = s_cmdMsgBundle.getMessage(CollectorCmdMsgID.PACKAGE_NAME_TOP, false);
        m_pkgNameLen = col2Name.length();
        String col3Name = s_cmdMsgBundle.getMessage(CollectorCmdMsgID.START_TIME_TOP, false);
        m_startTimeLen = col3Name.length();
        String col4Name = s_cmdMsgBundle.getMessage(CollectorCmdMsgID.SUBMIT_TIME_TOP, false);
        m_submitTimeLen = col4Name.length();
        String col5Name = s_cmdMsgBundle.getMessage(CollectorCmdMsgID.UPDATE_TIME_TOP, false);
        m_updateTimeLen = col5Name.length();
        String col6Name = s_cmdMsgBundle.getMessage(CollectorCmdMsgID.TIME_ELAPSED_TOP, false);
        m_timeElapsedLen = col6Name.length();
        String col7Name = s_cmdMsgBundle.getMessage(CollectorCmdMsgID.STATUS_TOP, false);
        m_statusLen = col7Name.length();
        String col8Name = s_cmdMsgBundle.getMessage(CollectorCmdMsgID.SR_NUMBER_TOP, false);
        m_SRLen = col8Name.length();

        // First row of table holds the column name. Store it in the table.
        UploadStatus aStatus = new UploadStatus(col3Name, col4Name, col5Name, col8Name, col2Name, col1Name, col7Name, col6Name);
        // The header row is stored under the empty key because the empty string sorts before every
        // non-empty key in Arrays.sort, so it always prints first. SR keys come from directory
        // names and are never empty.
        m_uploadStatus.put("", aStatus); // storing with the empty key.


        // Every state file gets its own attempt, and a failure on one does not stop the loop.
        // Invalid and inaccessible files still produce a row.
        while(true)
        {
          try
          {
            m_state = new UploadState(m_stateFile);
            storeStatus();
          }
          catch(InvalidStateException invSta)
          {
            if(s_logger.isDebugEnabled())
            {
              s_logger.debug(invSta.getMessage());
            }

            // Using the directory structure get data for file name (package name) and 
            //directory (SR number).
            storeInvalidStatus();
          }
          catch(StateAccessException statAcc)
          {
            if(s_logger.isDebugEnabled())
            {
              s_logger.debug(statAcc.getMessage());
            }
            storeAccessDeniedStatus();
          }
          catch(NoSuchReqException noSuchExc)
          {
            if(s_logger.isDebugEnabled())
            {
              s_logger.debug(noSuchExc.getMessage());
            }
          }
          // Traverse through the state directories until the package state can be obtained.
          m_stateFile = state.getNextStateFile();
          if(m_stateFile==null)
          {
            break;
          }
        }

        // Display all the uploads in a table                
        if(actionTaken)
        {
          printStatusTable();
        }
      }
    }
    else
    {
      String msg = s_msgBundle.getMessage(UploaderMsgID.INVALID_COMMAND_NO_DIAG_QUAL, false);
      throw new InvalidQualifierException(msg);
    }

    // This is reached when the requests were filtered out or none exist; both cases print the same
    // message.
    if(!actionTaken)
    {
      // either an invalid SR or package name has been specified (or)
      // no upload requests have been found
      System.out.println();
      System.out.println(s_cmdMsgBundle.getMessage(CollectorCmdMsgID.NO_UPLOAD_REQ, false));
    }
    return 0;
  }

  private void storeAccessDeniedStatus()
  {
    // temp variables to hold the upload request data
    String SR ; 
    String pkgName ;
    String startTime ;
    String submitTime ; 
    String updateTime ;
    String restartCnt ;
    String status ; 
    String timeElapsed ;

    actionTaken = true;
    String fileName = m_stateFile.getName();
    // This requires a '.' in the state file name. Without one, lastIndexOf returns -1 and
    // substring throws.
    fileName = fileName.substring(0, fileName.lastIndexOf("."));
    if(s_logger.isDebugEnabled())
    {
      s_logger.debug(DiagnosticUtil.prefixMsg(new StringBuffer("Handling inaccessible state: ").append(m_stateFile.getAbsolutePath()).toString(), m_stateFile.getParentFile().getName(), fileName));
    }

    // Using the directory structure get data for file name (package name) and 
    //directory (SR number).
    startTime = "";
    submitTime = "";
    updateTime = "";
    // The state could not be read, so the SR and package come only from the directory and file
    // names.
    SR = m_stateFile.getParentFile().getName();
    pkgName = fileName;
    restartCnt = "";
    status = s_cmdMsgBundle.getMessage(CollectorCmdMsgID.ACCESS_DENIED, false);
    timeElapsed = "";

    // Incrementing the lengths of column data if their lengths are greater than 
    // the current column widths
      if(SR.length() > m_SRLen)
      {
        m_SRLen = SR.length();
      }

    if(pkgName.length() > m_pkgNameLen)
    {
      m_pkgNameLen = pkgName.length();
    }


    if(status.length() > m_statusLen)
    {
      m_statusLen = status.length();
    }
    // Storing the status data in the table             
    UploadStatus stat1 = new UploadStatus(startTime, submitTime, updateTime, SR, pkgName, restartCnt, status, timeElapsed);
    storeInHashMap(stat1);
  }

  /**
   *Stores the UploadStatus object in the HashMap. Handles the HashMap's sorting key.
   */
  private void storeInHashMap(UploadStatus stat1)
  {
    int cnt = 0;
    String key = stat1.m_SR;

    // A duplicate SR gets digits appended, and the suffixes pile up. For example, with "123"
    // already present, the next row tries "1230", and if that is also taken it uses "12301". Every
    // row keeps a distinct key, and no row overwrites another.
    while(m_uploadStatus.containsKey(key))
    {
      key = (new StringBuffer(key)).append(cnt).toString();
      cnt++;
    }


    m_uploadStatus.put(key, stat1);
  }

  private void storeInvalidStatus()
  {
    // temp variables to hold the upload request data
    String SR ; 
    String pkgName ;
    String startTime ;
    String submitTime ; 
    String updateTime ;
    String restartCnt ;
    String status ; 
    String timeElapsed ;

    actionTaken = true;
    String fileName = m_stateFile.getName();
    // This has the same '.' requirement and the same name-derived SR and package as
    // storeAccessDeniedStatus.
    fileName = fileName.substring(0, fileName.lastIndexOf("."));
    if(s_logger.isDebugEnabled())
    {
      s_logger.debug(DiagnosticUtil.prefixMsg(new StringBuffer("Handling invalid state file: ").append(m_stateFile.getAbsolutePath()).toString(), m_stateFile.getParentFile().getName(), fileName));
    }
    // Using the directory structure get data for file name (package name) and 
    //directory (SR number).
    startTime = "";
    submitTime = "";
    updateTime = "";
    SR = m_stateFile.getParentFile().getName();
    pkgName = fileName;
    restartCnt = "";
    status = s_cmdMsgBundle.getMessage(CollectorCmdMsgID.INVALID_STATE, false);
    timeElapsed = "";

    // Incrementing the lengths of column data if their lengths are greater than 
    // the current column widths
      if(SR.length() > m_SRLen)
      {
        m_SRLen = SR.length();
      }

    if(pkgName.length() > m_pkgNameLen)
    {
      m_pkgNameLen = pkgName.length();
    }


    if(status.length() > m_statusLen)
    {
      m_statusLen = status.length();
    }
    // Storing the status data in the table             
    UploadStatus stat1 = new UploadStatus(startTime, submitTime, updateTime, SR, pkgName, restartCnt, status, timeElapsed);

    storeInHashMap(stat1);
  }

  /**
   *Retrieves the status of an upload request.
   *Stores the data obtained into the table
   */

  private void storeStatus()
  {
    // temp variables to hold the upload request data
    String SR ; 
    String pkgName ;
    String startTime ;
    String submitTime ; 
    String updateTime ;
    String restartCnt ;
    String status ; 
    String timeElapsed ;

    actionTaken = true;

    if(s_logger.isDebugEnabled())
    {
      s_logger.debug(DiagnosticUtil.prefixMsg(new StringBuffer("Retrieving data from state file: ").append(m_stateFile.getAbsolutePath()).toString(), m_stateFile.getParentFile().getName(), m_state.getPackageName()));
    }

    // storing retrieved data into variables    
    startTime = m_state.getStartTime();

    // Incrementing the lengths of column data if their lengths are greater than 
    // the current column widths
      if(startTime.length() > m_startTimeLen)
      {
        m_startTimeLen = startTime.length();
      }

    submitTime = m_state.getSubmitTime();
    if(submitTime.length() > m_submitTimeLen)
    {
      m_submitTimeLen = submitTime.length();
    }

    updateTime = m_state.getUpdateTime();
    if(updateTime.length() > m_updateTimeLen)
    {
      m_updateTimeLen = updateTime.length();
    }

    // The SR is taken from the directory name on every table path, so readable, invalid and
    // inaccessible rows all key by the same thing.
    SR = m_stateFile.getParentFile().getName();
    if(SR.length() > m_SRLen)
    {
      m_SRLen = SR.length();
    }

    pkgName = m_state.getPackageName();
    if(pkgName.length() > m_pkgNameLen)
    {
      m_pkgNameLen = pkgName.length();
    }

    restartCnt = Integer.toString(m_state.getRestartCount());

    status = getUploadStatus();
    if(status.length() > m_statusLen)
    {
      m_statusLen = status.length();
    }

    try
    {
      timeElapsed = getTimeElapsed();
    }
    catch(ParseException e)
    {
      s_logger.error(e);
      timeElapsed = "-";
    }
    if(timeElapsed.length() > m_timeElapsedLen)
    {
      m_timeElapsedLen = timeElapsed.length();
    }

    // Storing the status data in the table             
    UploadStatus stat1 = new UploadStatus(startTime, submitTime, updateTime, SR, pkgName, restartCnt, status, timeElapsed);

    storeInHashMap(stat1);
  }

  public String toString()
  {
    return COMMAND;
  }
}
