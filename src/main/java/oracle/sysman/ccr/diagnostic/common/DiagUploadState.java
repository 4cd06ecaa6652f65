package oracle.sysman.ccr.diagnostic.common;

import java.text.SimpleDateFormat;
import java.util.Date;

import oracle.sysman.ccr.diagnostic.common.exception.diagstate.StateAccessException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.StateCreationException;

/**
 * The state of a diagnostic upload request: the package uploaded for a
 * service request and how far its upload has come. Subclasses read it
 * from and write it to the state file.
 */
public abstract class DiagUploadState
{
  protected String m_serviceRequest = null;

  protected String m_packageName = null;

  protected long m_packageSize = -1;

  protected String m_packageDigest = null;

  protected String m_submitTime = null;

  protected String m_startTime = null;

  protected String m_updateTime = null;

  protected Date m_updateDate = null;

  protected String m_endTime = null;

  protected String m_state = null;

  protected long m_progress = -1;

  protected int m_processID = -1;

  protected int m_restartCount = -1;

  protected DiagUploadState()
  {
  }

  /**
   * Creates the state of a new upload request, STARTED with nothing
   * uploaded yet, and saves it.
   */
  protected DiagUploadState(String serviceRequest, String packageName, long packageSize, String packageDigest)
    throws StateCreationException, StateAccessException
  {
    m_serviceRequest = serviceRequest;
    m_packageName = packageName;
    m_packageSize = packageSize;
    m_packageDigest = packageDigest;
    m_submitTime = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss").format(new Date());
    m_startTime = m_submitTime;
    m_restartCount = 0;
    update("STARTED", 0);
  }

  /**
   * Sets the state and the progress of the upload and saves them.
   */
  public abstract void update(String state, long progress)
    throws StateCreationException, StateAccessException;

  public String getEndTime()
  {
    return m_endTime;
  }

  public String getPackageName()
  {
    return m_packageName;
  }

  public long getPackageSize()
  {
    return m_packageSize;
  }

  public long getProgress()
  {
    return m_progress;
  }

  public int getRestartCount()
  {
    return m_restartCount;
  }

  public String getStartTime()
  {
    return m_startTime;
  }

  public String getState()
  {
    return m_state;
  }

  public String getSubmitTime()
  {
    return m_submitTime;
  }

  public String getUpdateTime()
  {
    return m_updateTime;
  }
}
