/*
 * Deletes diagnostic upload state files, either for one named SR and package or for every request
 * found by a DiagState scan, optionally keeping only completed ones. processRequest runs the
 * base-class setup, picks scan or single mode from which identifiers are set, and calls clear() on
 * each file it decides to remove. clear() works on the shared m_stateFile and sets actionTaken,
 * which chooses the closing message.
 */
package oracle.sysman.ccr.collector.cmd;

import java.io.File;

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

// Command: [clear] is the commmand class responsible for clearing failed,
// completed, and/or abandoned upload requests.

public class DiagClearCmd extends DiagnosticCmd
{
  private static Logger s_logger = Logger.getInstance(DiagClearCmd.class);
  private static MessageBundle s_msgBundle = MessageBundle.getInstance("oracle.sysman.ccr.diagnostic.common.Uploader");
  private static MessageBundle s_cmdMsgBundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.cmd.CollectorCmd");

  public static final String COMMAND = "clear";

  /**
   * Must point at the file being handled before clear() is called, since clear() reads only this
   * field.
   */
  private File m_stateFile = null;

  private UploadState m_state = null;

  /**
   * Set by any clear() call and read once at the end to choose between the success and "nothing
   * cleared" messages.
   */
  private boolean actionTaken = false;

  /**
   * If an immediate delete fails, deletion is put off until JVM exit, so a file counts as cleared
   * even while it is still on disk.
   */
  private void clear() {
    actionTaken = true;

    if (s_logger.isDebugEnabled()) {
      s_logger.debug(new StringBuffer().append("Clearing state file: ").append(m_stateFile.getAbsolutePath()).toString());
    }
    if (!m_stateFile.delete())
    {
      m_stateFile.deleteOnExit();
    }
  }

  public int processRequest()
    throws InvalidQualifierException, SRFormatException, InvalidStateException, StateAccessException, NoSuchReqException
  {
    preProcessRequest();

    initializeParams();

    boolean completedFl = Collector.qualifierSpecified("completed");
    boolean forceFl = Collector.qualifierSpecified("force");

    String msg = null;

    // Scan mode starts when the SR number or package name is missing. It needs the diagnostic
    // qualifier, so without it nothing is touched.
    if ((m_SRNumber == null) || (m_pkgName == null)) {
      if (!Collector.qualifierSpecified(DIAGNOSTIC_QUALIFIER)) {
        msg = s_msgBundle.getMessage(UploaderMsgID.INVALID_COMMAND_NO_DIAG_QUAL, false);

        throw new InvalidQualifierException(msg);
      }

      DiagState s = null;

      // An SR number with no package limits the scan to that SR's state files; with neither set,
      // DiagState walks them all.
      if (m_SRNumber != null) {
        DiagnosticUtil.validateSRFormat(m_SRNumber, m_pkgName);
        s = new DiagState(Collector.getCCRConfigHome(), m_SRNumber, true);
      } else {
        s = new DiagState(Collector.getCCRConfigHome(), true);
      }

      while ((m_stateFile = s.getNextStateFile()) != null) {
        try
        {
          m_state = new UploadState(m_stateFile);

          // Without the completed qualifier every readable state is cleared; with it, only states
          // equal to "COMPLETED".
          if ((!completedFl) || (m_state.getState().equals("COMPLETED"))) {
            clear();
          }
        } catch (InvalidStateException e) {
          if (s_logger.isDebugEnabled()) {
            s_logger.debug(e.getMessage());
          }

          // Without force the failure is only reported and the loop goes on, so one corrupt file
          // does not stop the scan.
          if (forceFl) {
            clear();
          } else {
            msg = s_cmdMsgBundle.getMessage(CollectorCmdMsgID.CLEAR_FAILED, false);

            // The package is the file name up to its last dot and the SR is the parent directory,
            // so .../3-1/pkg.x gives SR "3-1" and package "pkg".
            String pack = m_stateFile.getName().substring(0, m_stateFile.getName().lastIndexOf("."));
            String SR = m_stateFile.getParentFile().getName();

            msg = DiagnosticUtil.prefixMsg(msg, SR, pack);

            System.err.println(msg);
            s_logger.error(CollectorCmdMsgID.EXIT_ERROR_WRAPPER, new String[] { msg });
          }
        } catch (StateAccessException e) {
          if (s_logger.isDebugEnabled()) {
            s_logger.debug(e.getMessage());
          }

          // An unreadable state file is cleared even without force.
          clear();
        } catch (NoSuchReqException e) {
          if (s_logger.isDebugEnabled()) {
            s_logger.debug(e.getMessage());
          }
        }
      }
    }
    else
    {
      // Single mode: both identifiers are set, so the state file path is built directly.
      DiagnosticUtil.validateSRFormat(m_SRNumber, m_pkgName);

      m_stateFile = new File(UploadState.getStateFilePath(m_SRNumber, m_pkgName));

      if (s_logger.isDebugEnabled()) {
        s_logger.debug(DiagnosticUtil.prefixMsg(new StringBuffer().append("Processing state file: ").append(m_stateFile.getAbsolutePath()).toString(), m_SRNumber, m_pkgName));
      }

      try
      {
        m_state = new UploadState(m_stateFile);
      } catch (NoSuchReqException e) {
        if (s_logger.isDebugEnabled()) {
          s_logger.debug(e.getMessage());
        }

        msg = s_msgBundle.getMessage(UploaderMsgID.NO_SUCH_REQ, false);

        // A missing request is an error here, rethrown with the SR and package prefix.
        throw new NoSuchReqException(DiagnosticUtil.prefixMsg(msg, m_SRNumber, m_pkgName));
      } catch (InvalidStateException e) {
        if (!forceFl) {
          if (s_logger.isDebugEnabled()) {
            s_logger.debug(e.getMessage());
          }

          msg = s_cmdMsgBundle.getMessage(CollectorCmdMsgID.CLEAR_FAILED, false);

          throw new InvalidStateException(DiagnosticUtil.prefixMsg(msg, m_SRNumber, m_pkgName));
        }

        clear();
      }

      // After a clear the SR directory is removed too. File.delete fails on a non-empty directory,
      // so in that case it falls back to deleteOnExit.
      clear();

      File srDir = m_stateFile.getParentFile();

      if (!srDir.delete())
      {
        srDir.deleteOnExit();
      }

    }

    // Returns 0 whenever nothing was thrown; only the printed message differs.
    if ((completedFl) && (!actionTaken))
    {
      System.out.println();
      System.out.println(s_cmdMsgBundle.getMessage(CollectorCmdMsgID.NO_COMP_UPLOAD_REQ, false));
    } else if (!actionTaken) {
      System.out.println();
      System.out.println(s_cmdMsgBundle.getMessage(CollectorCmdMsgID.NO_UPLOAD_REQ, false));
    } else {
      System.out.println();
      System.out.println(s_cmdMsgBundle.getMessage(CollectorCmdMsgID.CMD_SUCCESS, false));
    }

    return 0;
  }

  public String toString() {
    return COMMAND;
  }
}
