/*
 * Checks status_diagchecks, enable_diagchecks and disable_diagchecks in this JVM on the shipped
 * home, where the last checks run left a diagchecks.err file written by setUpHomes. The output is
 * captured through ConfigDiagcheckCmdTest.run. The read test also checks, through the Unix count
 * of open file descriptors, that repeated reads of the error file leave no file open.
 */
package oracle.sysman.ccr.collector.cli;

import com.sun.management.UnixOperatingSystemMXBean;

import java.io.File;
import java.lang.management.ManagementFactory;

import oracle.sysman.ccr.collector.Homes;
import oracle.sysman.ccr.collector.diagcheck.ConfigDiagcheckProps;
import oracle.sysman.ccr.util.UplinkPath;

import org.junit.BeforeClass;
import org.junit.Test;

import static oracle.sysman.ccr.collector.cli.ConfigDiagcheckCmdTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * status_diagchecks on the errors of the last checks run
 * (state/previous/diagchecks.err: type name code, 0 missing properties,
 * 2 authentication failure), enable_diagchecks and disable_diagchecks.
 */
public class StatusDiagchecksCmdTest
{
    @BeforeClass
    public static void setUpHomes() throws Exception
    {
        // Lines traced: h1 code 0 is missing properties, h2 code 2 is authentication, h3 has both
        // on two lines, and h4 has no code and so is never reported.
        Homes.write(new File(Homes.useShipped(), UplinkPath.STATE_PREVIOUS_PATH + "/diagchecks.err"),
                    "host h1 0\nhost h2 2\nhost h3 2\nhost h3 0\nhost h4\n");
    }

    @Test
    public void reportsMissingPropertiesAndAuthenticationErrors() throws Exception
    {
        String out = run(new StatusDiagchecksCmd(), "status_diagchecks");
        assertTrue(out, out.startsWith("Diagnostic checks:        needs configuration"));
        assertTrue(out, out.contains("[host, h1]: missing properties\n"));
        assertTrue(out, out.contains("[host, h2]: authentication failed\n"));
        assertTrue(out, out.contains("[host, h3]: missing properties, authentication failed\n"));
        assertTrue(out, !out.contains("h4"));
    }

    @Test
    public void readingTheErrorsLeavesNoFileOpen() throws Exception
    {
        // The cast works only on a JVM of a Unix-like system, where this bean gives the count of
        // open descriptors.
        UnixOperatingSystemMXBean os = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        long open = os.getOpenFileDescriptorCount();
        for (int i = 0; i < 20; i++)
        {
            // Two of each: missing properties for h1 and h3, authentication failure for h2 and h3.
            assertEquals(2, ConfigDiagcheckProps.findMissingPropsErrors().size());
            assertEquals(2, ConfigDiagcheckProps.findAuthErrors().size());
        }
        // Forty reads in all; a descriptor left open by each read would raise the count by about
        // forty, far past the bound of ten.
        assertTrue(os.getOpenFileDescriptorCount() - open < 10);
    }

    @Test
    public void disableAndEnableOnlyOnce() throws Exception
    {
        // The order matters: the second disable and the second enable must each report that
        // nothing changed, and status must be back to "needs configuration" once checks are
        // enabled again.
        assertEquals("Diagnostic checks disabled.\n", run(new DisableDiagchecksCmd(), "disable_diagchecks"));
        assertEquals("Diagnostic checks are already disabled.\n", run(new DisableDiagchecksCmd(), "disable_diagchecks"));
        assertEquals("Diagnostic checks:        disabled\n", run(new StatusDiagchecksCmd(), "status_diagchecks"));
        assertEquals("Diagnostic checks enabled.\n", run(new EnableDiagchecksCmd(), "enable_diagchecks"));
        assertEquals("Diagnostic checks are already enabled.\n", run(new EnableDiagchecksCmd(), "enable_diagchecks"));
        assertTrue(run(new StatusDiagchecksCmd(), "status_diagchecks").contains("needs configuration"));
    }
}
