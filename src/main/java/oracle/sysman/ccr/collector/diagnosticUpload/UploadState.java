/*
 * Tracks the progress of one diagnostic package upload in an XML state file kept per service
 * request under the collector config home. An instance either reads an existing file, resumes one
 * as a restart, or starts fresh through the parent class. Inherited DiagUploadState fields hold
 * the values between reading and writing. update records a new state and progress and rewrites the
 * whole file. The static block sets up the logger and message bundles during class initialisation,
 * before any constructor uses them.
 */
package oracle.sysman.ccr.collector.diagnosticUpload;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.NoSuchReqException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.diagnostic.common.DiagUploadState;
import oracle.sysman.ccr.diagnostic.common.DiagnosticMsgID;
import oracle.sysman.ccr.diagnostic.common.UploaderMsgID;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.InvalidStateException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.StateAccessException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.StateCreationException;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;
import oracle.sysman.ccr.util.XMLOps;

public class UploadState extends DiagUploadState
{
  private static Logger s_logger;
  private static MessageBundle s_msgBundle;
  private static MessageBundle s_msgCommonBundle;
  /**
   * Reused buffer for the XML text; it is emptied before each write.
   */
  private StringBuffer m_uploadStateXML;

  /**
   * Loads every field from the given file and changes nothing.
   */
  public UploadState(File uploadStateFile) throws InvalidStateException, StateAccessException, NoSuchReqException
  {
    m_uploadStateXML = null;
    load(uploadStateFile);
  }

  /**
   * Resumes an existing upload: it loads the state file, counts one more restart, sets a new start
   * time and resets the process ID to -1. Nothing is written until update is called.
   */
  public UploadState(String serviceRequest, String packageName)
    throws NoSuchReqException, InvalidStateException, StateAccessException
  {
    m_uploadStateXML = null;
    m_packageName = packageName;
    m_serviceRequest = serviceRequest;
    load();
    DateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
    Date date = new Date();
    m_restartCount++;
    m_startTime = dateFormat.format(date);
    m_processID = -1;
  }

  public UploadState(String serviceRequest, String packageName, long packageSize, String packageDigest)
    throws StateCreationException, StateAccessException
  {
    super(serviceRequest, packageName, packageSize, packageDigest);
  }

  /**
   * The "file:" prefix goes on the first path part so the joined result is a URL for the DOCTYPE
   * declaration.
   */
  private String getDTDPath()
  {
    return FileSpec.catfile(new String[]
            {
            "file:" + Collector.getOracleHome(), UplinkPath.DTD_HOME_PATH, "DiagnosticUpload.dtd"
            });
  }

  private String getStateFilePath()
  {
    return getStateFilePath(m_serviceRequest, m_packageName);
  }

  /**
   * Returns the upload state file path for a crash
   * package/service request combination.
   *
   * @param  serviceRequest     the service request associated with
   *                            the crash package.
   * @param  packageName        the crash package name.
   * @return the upload state file path for the crash package.
   */
  public static String getStateFilePath(String serviceRequest, String packageName)
  {
    // Only the last name part of packageName is used: "/tmp/pkg.zip" with request "SR1" gives
    // pkg.zip.xml in the SR1 folder under the diagnostic state path.
    File f = new File(packageName);
    return FileSpec.catfile(new String[]
            {
            Collector.getCCRConfigHome(), UplinkPath.STATE_DIAGNOSTIC_PATH, serviceRequest, f.getName() + ".xml"
            });
  }

  private void load()
    throws InvalidStateException, StateAccessException, NoSuchReqException
  {
    load(new File(getStateFilePath()));
  }

  /**
   * Parses the file through UploadStateHandler and copies each stored value, including the package
   * name, into the inherited fields, replacing any earlier values.
   */
  private void load(File uploadStateFile)
    throws InvalidStateException, StateAccessException, NoSuchReqException
  {
    if (s_logger.isDebugEnabled())
    {
      StringBuffer msg = new StringBuffer();
      msg.append("Loading upload state.");
      s_logger.debug(prefixMsg(msg.toString(), uploadStateFile.getAbsolutePath()));
    }
    UploadStateHandler ush = new UploadStateHandler(uploadStateFile);
    m_startTime = ush.getStartTime();
    m_submitTime = ush.getSubmitTime();
    m_updateTime = ush.getUpdateTime();
    m_packageName = ush.getPackageName();
    m_packageSize = ush.getPackageSize();
    m_packageDigest = ush.getPackageDigest();
    m_state = ush.getState();
    m_progress = ush.getProgress();
    m_processID = ush.getProcessID();
    m_restartCount = ush.getRestartCount();
    m_endTime = ush.getEndTime();
  }

  /**
   * For example ("Loading", "/a/b.xml") gives "[STATE: /a/b.xml] - Loading".
   */
  public static String prefixMsg(String msg, String stateFile)
  {
    StringBuffer msgPrefix = new StringBuffer();
    msgPrefix.append("[STATE: ").append(stateFile).append("] - ");
    return msgPrefix.toString() + msg;
  }

  /**
   * Creates the request's folder and any missing parents; if mkdirs fails, a
   * StateCreationException carrying the file path is thrown.
   */
  private void setupStateDir()
    throws StateCreationException
  {
    File uploadStateFile = new File(getStateFilePath());
    File uploadStateDir = new File(uploadStateFile.getParent());
    if (!uploadStateDir.exists())
    {
      if (s_logger.isDebugEnabled())
      {
        StringBuffer msg = new StringBuffer();
        msg.append("Creating directory structure for upload state.");
        s_logger.debug(prefixMsg(msg.toString(), uploadStateFile.getAbsolutePath()));
      }
      if (!uploadStateDir.mkdirs())
      {
        String err = s_msgBundle.getMessage(UploaderMsgID.STATE_CREATION_ERROR, false);
        throw new StateCreationException(prefixMsg(err, uploadStateFile.getAbsolutePath()));
      }
    }
  }

  /**
   * state must not be null. The end time is set only when state is exactly "COMPLETED", and the
   * file is rewritten on every call.
   */
  public void update(String state, long progress)
    throws StateCreationException, StateAccessException
  {
    m_state = state;
    m_progress = progress;
    if (m_state.equals("COMPLETED"))
    {
      SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
      Date date = new Date();
      m_endTime = dateFormat.format(date);
    }
    writeUploadState();
  }

  /**
   * Stamps the update time, rebuilds the XML from the current fields and writes it as UTF-8,
   * replacing the file's earlier content. The ENDTIME attribute appears only once an end time is
   * set. Either I/O failure is turned into a StateAccessException.
   */
  private void writeUploadState()
    throws StateCreationException, StateAccessException
  {
    FileOutputStream fos = null;
    try
    {
      setupStateDir();
      DateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
      Date date = new Date();
      m_updateDate = date;
      m_updateTime = dateFormat.format(date);
      fos = new FileOutputStream(getStateFilePath());
      if (m_uploadStateXML == null)
        m_uploadStateXML = new StringBuffer();
      m_uploadStateXML.delete(0, m_uploadStateXML.length());
      m_uploadStateXML.append("<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"no\"?>\n");
      m_uploadStateXML.append("<!DOCTYPE DiagnosticUpload SYSTEM \"").append(getDTDPath()).append("\">");
      m_uploadStateXML.append("<DiagnosticUpload ").append("SUBMITTIME=\"").append(m_submitTime).append("\" ");
      m_uploadStateXML.append("STARTTIME=\"").append(m_startTime).append("\" ");
      m_uploadStateXML.append("UPDATETIME=\"").append(m_updateTime).append("\"");
      if (m_endTime != null)
        m_uploadStateXML.append(" ENDTIME=\"").append(m_endTime).append("\"");
      m_uploadStateXML.append(">");
      // Only NAME is built through XMLOps.makeNVPair; the other attribute values are appended as
      // they are.
      m_uploadStateXML.append("  <Package ").append(XMLOps.makeNVPair("NAME", m_packageName)).append("SIZE=\"").append(m_packageSize).append("\" ").append("DIGEST=\"").append(m_packageDigest).append("\"").append("/>");
      m_uploadStateXML.append("  <Upload ").append("STATE=\"").append(m_state).append("\" ").append("PROGRESS=\"").append(m_progress).append("\"").append("/>");
      m_uploadStateXML.append("  <Process ").append("ID=\"").append(m_processID).append("\"").append("/>");
      m_uploadStateXML.append("  <Restart ").append("COUNT=\"").append(m_restartCount).append("\"").append("/>");
      m_uploadStateXML.append("</DiagnosticUpload>");
      if (s_logger.isDebugEnabled())
      {
        StringBuffer msg = new StringBuffer();
        msg.append("Writing upload state.");
        s_logger.debug(prefixMsg(msg.toString(), getStateFilePath()));
        s_logger.debug(m_uploadStateXML.toString());
      }
      fos.write(m_uploadStateXML.toString().getBytes("UTF-8"));
      fos.flush();
      fos.close();
      // Set to null after a successful close so the finally block does not close the stream a
      // second time.
      fos = null;
    }
    catch (FileNotFoundException e)
    {
      String err = s_msgCommonBundle.getMessage(DiagnosticMsgID.STATE_ACCESS_ERROR, false, new Object[]
              {
                e.getMessage()
              });
      throw new StateAccessException(prefixMsg(err, getStateFilePath()));
    }
    catch (IOException e)
    {
      String err = s_msgCommonBundle.getMessage(DiagnosticMsgID.STATE_ACCESS_ERROR, false, new Object[]
              {
                e.getMessage()
              });
      throw new StateAccessException(prefixMsg(err, getStateFilePath()));
    }
    finally
    {
      // a write that failed leaves the file to be closed here
      if (fos != null)
      {
        try
        {
          fos.close();
        }
        catch (IOException e)
        {
        }
      }
    }
  }

  /**
   * Runs once when the class loads, before any constructor or static method uses the logger or
   * bundles.
   */
  static
  {
    s_logger = Logger.getInstance(UploadState.class);
    s_msgBundle = MessageBundle.getInstance("oracle.sysman.ccr.diagnostic.common.Uploader");
    s_msgCommonBundle = MessageBundle.getInstance("oracle.sysman.ccr.diagnostic.common.Diagnostic");
  }
}
