/*
 * Loads the exclusion file diagexclude_<targetType>.ini from a directory into a set of group
 * names, a set of check names and an excludeAll flag, answers lookups against them, and can write
 * them back to the same path. The constructor reads the file line by line with a section state:
 * names after [ExcludedGroups] go to the group set, names after [ExcludedChecks] go to the check
 * set, and excludeAll counts only before any header. A missing file leaves both sets empty, and
 * read errors are logged rather than thrown. In both lookups excludeAll overrides the sets.
 */
package oracle.sysman.gcagent.addon.ocheck;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.FileSpec;

public class DiagExclusions
{
  // Logger reference
  private static Logger s_log                       = Logger.getInstance(DiagExclusions.class);

  /**
   * Directory name that DiagParser.main joins under the collector config path when it builds the
   * dirPath for parseDiagExclusions.
   */
  public static final String DIAG_EXCL_DIR          = "diagchecks_exclude";
  public static final String DIAG_EXCL_TEMPLATE     = "diagexclude.template";

  /**
   * Both sets hold names exactly as trimmed from the file, so lookups are case-sensitive.
   */
  private Set                m_excludeGroupsSet     = null;
  private Set                m_excludeChecksSet     = null;
  private boolean            m_excludeAll           = false;
  /**
   * Set in the constructor even when the file is absent, so save writes to the same path that was
   * read.
   */
  private String             m_fullPath             = null;

  /**
   * Headers and the excludeAll keyword match case-insensitively after trimming, and save writes
   * them in this spelling.
   */
  private static final String EXCLUDED_GROUPS       = "[ExcludedGroups]";
  private static final String EXCLUDED_CHECKS       = "[ExcludedChecks]";
  private static final String EXCLUDE_ALL           = "excludeAll";

  /**
   * Parser states; the constructor uses -1 for the state before any header is seen.
   */
  private static final int    TYPE_CHECK            = 0;
  private static final int    TYPE_GROUP            = 1;

  /**
   * Constructor.
   * @param dirPath
   * @param targetType
   */
  public DiagExclusions(String dirPath, String targetType)
  {
    // Declared outside the try so the finally block can close it.
    BufferedReader fis = null;

    try
    {
      // Initialization

      m_excludeGroupsSet = new HashSet();
      m_excludeChecksSet = new HashSet();

      // For example, targetType host gives diagexclude_host.ini inside dirPath.
      m_fullPath = FileSpec.catfile(new String[]
      { dirPath, new StringBuffer("diagexclude_").append(targetType).append(".ini").toString() });

      File file = new File(m_fullPath);
      // With no file, both sets stay empty and nothing is logged.
      if (file.exists())
      {

        fis = new BufferedReader(new FileReader(m_fullPath));

        String line = null;
        String entry = null;
        int state = -1;
        while ((line = fis.readLine()) != null)
        {
          entry = line.trim();
          // Blank lines are skipped; every other line is a header, the keyword or a name, so there
          // is no comment syntax.
          if (entry.length() == 0)
            continue;

          // A header may appear more than once; a later header switches the state back and its
          // names merge into the same set.
          if (entry.equalsIgnoreCase(EXCLUDED_GROUPS))
          {
            state = TYPE_GROUP;
            continue;
          }
          if (entry.equalsIgnoreCase(EXCLUDED_CHECKS))
          {
            state = TYPE_CHECK;
            continue;
          }
          if (entry.equalsIgnoreCase(EXCLUDE_ALL))
          {
            // 'excludeAll' is only valid before any section header
            if (state == -1)
            {
              setExcludeAll(true);
              continue;
            }
            // excludeAll after a header is logged and dropped, not stored as a name.
            s_log.warn(DiagCheckerMsgID.DIAG_EXCL_INVALID_ENTRY, new String[]
            { entry, m_fullPath });
            continue;
          }

          if (state == TYPE_GROUP)
          {
            m_excludeGroupsSet.add(entry);
            continue;
          }
          if (state == TYPE_CHECK)
          {
            m_excludeChecksSet.add(entry);
            continue;
          }
          // Names before any header have no section, so they are logged and dropped.
          s_log.warn(DiagCheckerMsgID.DIAG_EXCL_INVALID_ENTRY, new String[]
          { entry, m_fullPath });
        }
      }
    }
    catch (FileNotFoundException ex)
    {
      // Just log a warning
      s_log.warn(DiagCheckerMsgID.DIAG_EXCL_READ_ERROR, new String[]
      { m_fullPath, ex.getMessage() });
    }
    catch (IOException ex)
    {
      // Names read before a mid-file error stay in the sets.
      s_log.warn(DiagCheckerMsgID.DIAG_EXCL_READ_ERROR, new String[]
      { m_fullPath, ex.getMessage() });
    }
    finally
    {
      if (fis != null)
      {
        try
        {
          fis.close();
        }
        catch (IOException ex)
        {
          s_log.warn(DiagCheckerMsgID.DIAG_EXCL_READ_ERROR, new String[]
          { m_fullPath, ex.getMessage() });
        }
      }
    }
  }

  /**
   * Returns true if the Check has been excluded
   * @param checkName
   * @return true/false
   */
  public boolean isCheckExcluded(String checkName)
  {
    boolean bret = false;
    // excludeAll wins first; otherwise the match is exact, so an entry CheckA does not exclude
    // checka.
    if (m_excludeAll)
    {
      bret = true;
    }
    else if (m_excludeChecksSet == null || m_excludeChecksSet.isEmpty())
      bret = false;
    else if (m_excludeChecksSet.contains(checkName))
      bret = true;
    return bret;
  }

  /**
   * Returns true if the 'excludeAll' property is set in the exclusion file
   * @return m_excludeAll value
   */
  public boolean isExcludeAll()
  {
    return m_excludeAll;
  }

  /**
   * @param groupName
   * @return true/false
   */
  public boolean isGroupExcluded(String groupName)
  {

    boolean bret = false;
    // Same rule as isCheckExcluded, applied to the group set.
    if (m_excludeAll)
    {
      bret = true;
    }
    else if (m_excludeGroupsSet == null || m_excludeGroupsSet.isEmpty())
      bret = false;
    else if (m_excludeGroupsSet.contains(groupName))
      bret = true;
    return bret;
  }

  /**
   * Saves exclusions to the file, in the platform's charset as the constructor reads it.
   * @throws IOException if the file cannot be written
   */
  public void save() throws IOException
  {
    BufferedWriter fos = null;

    try
    {
      // Opening the stream truncates any existing file, so the whole file is rewritten from
      // memory.
      FileOutputStream fop = new FileOutputStream(m_fullPath);
      fos = new BufferedWriter(new OutputStreamWriter(fop));

      // Written before the headers because the constructor accepts excludeAll only there.
      if (m_excludeAll)
      {
        fos.write(EXCLUDE_ALL);
        fos.newLine();
      }
      // Headers are written even for empty sets, so the file keeps both sections.
      fos.write(EXCLUDED_GROUPS);
      fos.newLine();

      if (!m_excludeGroupsSet.isEmpty())
      {
        // HashSet iteration order, so names may come out in a different order than they were read.
        for (Iterator iterator = m_excludeGroupsSet.iterator(); iterator.hasNext();)
        {
          fos.write((String) iterator.next());
          fos.newLine();
        }
      }
      fos.write(EXCLUDED_CHECKS);
      fos.newLine();

      if (!m_excludeChecksSet.isEmpty())
      {
        for (Iterator iterator = m_excludeChecksSet.iterator(); iterator.hasNext();)
        {
          // Write the check name in the file.
          fos.write((String) iterator.next());
          fos.newLine();
        }
      }
      fos.flush();
    }
    catch (FileNotFoundException fnfex)
    {
      if (s_log.isDebugEnabled())
        s_log.debug(new StringBuffer("Cannot create file ").append(m_fullPath).toString());
      // Rethrown after the debug log so the caller sees that nothing was saved.
      throw fnfex;
    }
    catch (IOException ioex)
    {
      if (s_log.isDebugEnabled())
        s_log.debug(new StringBuffer("IOException while writing exclusions to file: ").append(m_fullPath).toString());
      throw ioex;
    }
    finally
    {
      try
      {
        if (fos != null)
        {
          // A failure here is logged at debug level and not rethrown.
          fos.flush();
          fos.close();
        }
      }
      catch (IOException e)
      {
        if (s_log.isDebugEnabled())
          s_log.debug(new StringBuffer("IOException while closing exclusion file: ").append(m_fullPath).toString());
      }
    }

  }

  /**
   * Sets the value of the 'excludeAll' property.
   * @param excludeAll
   */
  public void setExcludeAll(boolean excludeAll)
  {
    // Changes only the in-memory flag; save must be called to write it to the file.
    m_excludeAll = excludeAll;
  }

}
