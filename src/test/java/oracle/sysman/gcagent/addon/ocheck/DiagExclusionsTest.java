/*
 * Writes an exclusion file for target t1 into a fresh temporary directory and reads it with
 * DiagExclusions, checking where excludeAll is honoured and that group and check names count only
 * in their own section.
 */
package oracle.sysman.gcagent.addon.ocheck;

import java.io.File;
import java.nio.file.Files;

import oracle.sysman.ccr.collector.Homes;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The exclusion file of a target: excludeAll, excluded groups and checks.
 */
public class DiagExclusionsTest
{
  /**
   * The file name is diagexclude_ followed by the target name and .ini; each call uses its own
   * directory, so no test sees another's file.
   */
  private static DiagExclusions exclusions(String text) throws Exception
  {
    File dir = Files.createTempDirectory("diagchecks_exclude").toFile();
    Homes.write(new File(dir, "diagexclude_t1.ini"), text);
    return new DiagExclusions(dir.getPath(), "t1");
  }

  @Test
  public void testExcludeAll() throws Exception
  {
    // Before any section, excludeAll excludes every group and check, listed or not.
    DiagExclusions all = exclusions("excludeAll\n[ExcludedGroups]\n");
    assertTrue(all.isGroupExcluded("g1"));
    assertTrue(all.isCheckExcluded("c1"));

    // only valid before the first section
    DiagExclusions late = exclusions("[ExcludedGroups]\nexcludeAll\n");
    assertFalse(late.isExcludeAll());
    // Once it follows a section header, the line is neither the flag nor a group name.
    assertFalse(late.isGroupExcluded("excludeAll"));
  }

  @Test
  public void testExcludedGroupsAndChecks() throws Exception
  {
    // Names are trimmed and blank lines skipped; g1 counts only as a group and c1 only as a check.
    DiagExclusions ex = exclusions("[ExcludedGroups]\n g1 \n\n[ExcludedChecks]\nc1\n");
    assertTrue(ex.isGroupExcluded("g1"));
    assertFalse(ex.isGroupExcluded("c1"));
    assertTrue(ex.isCheckExcluded("c1"));
    assertFalse(ex.isCheckExcluded("g1"));
  }
}
