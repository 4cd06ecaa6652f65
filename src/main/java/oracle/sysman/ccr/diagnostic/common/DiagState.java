package oracle.sysman.ccr.diagnostic.common;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

/**
 * Walks the state files of the diagnostic upload requests,
 * &lt;config home&gt;/state/diagnostic/&lt;SR&gt;/&lt;package&gt;.xml, of all
 * service requests or of one.
 */
public class DiagState
{
  private File[] m_srDirs;

  private int m_srIndex = -1;

  private File[] m_stateFiles = new File[0];

  private int m_fileIndex = 0;

  private boolean m_removeEmptyDirs;

  /**
   * @param configHome       the config home (CCR_CONFIG_HOME).
   * @param removeEmptyDirs  whether the folder of a service request is
   *                         removed when it holds no state file any more.
   */
  public DiagState(String configHome, boolean removeEmptyDirs)
  {
    m_removeEmptyDirs = removeEmptyDirs;
    m_srDirs = new File(getStateDir(configHome)).listFiles(new FileFilter()
      {
        public boolean accept(File f)
        {
          return f.isDirectory();
        }
      });
    if (m_srDirs == null)
    {
      m_srDirs = new File[0];
    }
    Arrays.sort(m_srDirs);
  }

  /**
   * Walks the state files of the one service request.
   */
  public DiagState(String configHome, String serviceRequest, boolean removeEmptyDirs)
  {
    m_removeEmptyDirs = removeEmptyDirs;
    File srDir = new File(getStateDir(configHome), serviceRequest);
    m_srDirs = srDir.isDirectory() ? new File[] { srDir } : new File[0];
  }

  private static String getStateDir(String configHome)
  {
    return FileSpec.catfile(new String[] { configHome, UplinkPath.STATE_DIAGNOSTIC_PATH });
  }

  /**
   * Returns the next state file, or null when there is none left.
   */
  public File getNextStateFile()
  {
    while (m_fileIndex >= m_stateFiles.length)
    {
      // done with this service request: remove its folder if it is empty
      if (m_removeEmptyDirs && m_srIndex >= 0 && m_srIndex < m_srDirs.length)
      {
        String[] left = m_srDirs[m_srIndex].list();
        if (left != null && left.length == 0)
        {
          m_srDirs[m_srIndex].delete();
        }
      }
      if (m_srIndex >= m_srDirs.length - 1)
      {
        m_srIndex = m_srDirs.length;
        return null;
      }
      m_srIndex++;
      m_stateFiles = m_srDirs[m_srIndex].listFiles(new FileFilter()
        {
          public boolean accept(File f)
          {
            return f.isFile() && f.getName().endsWith(".xml");
          }
        });
      if (m_stateFiles == null)
      {
        m_stateFiles = new File[0];
      }
      Arrays.sort(m_stateFiles);
      m_fileIndex = 0;
    }
    return m_stateFiles[m_fileIndex++];
  }
}
