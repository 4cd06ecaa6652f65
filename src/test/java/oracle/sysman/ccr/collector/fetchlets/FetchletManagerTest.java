/*
 * Runs the fetchlets registered in the shipped fetchlets.reg on small /bin/sh scripts and checks
 * the rows, contents or exception chains they produce. Class setup writes ccr.process.timeout=1000
 * into collector.properties before any fetchlet runs, and the timeout test relies on it. The run
 * helper writes each script to a file named after the fetchlet id and passes it as "script" along
 * with any extra properties. The rows helper flattens a MetricResult into comma-separated columns
 * with each row ending in a semicolon, so whole results compare as one string.
 */
package oracle.sysman.ccr.collector.fetchlets;

import java.io.File;
import java.util.Properties;
import java.util.Vector;

import oracle.sysman.ccr.collector.Homes;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The fetchlets of the shipped fetchlets.reg, run as the collector runs
 * them: FetchletManager.getInstance().getFetchlet(id).getMetric(props).
 */
public class FetchletManagerTest
{
    private static File s_configHome;

    @BeforeClass
    public static void setUpHomes() throws Exception
    {
        s_configHome = Homes.useShipped();
        Homes.write(new File(s_configHome, "config/collector.properties"), "ccr.process.timeout=1000\n");
    }

    /** Runs the script of the given text with /bin/sh through the fetchlet id */
    private static MetricResult run(String id, String script, String... props)
        throws Exception
    {
        Properties p = new Properties();
        p.setProperty("command", "/bin/sh");
        p.setProperty("script", Homes.write(new File(s_configHome, id + ".sh"), script).getPath());
        // props holds name/value pairs, so its length must be even; with an odd count the last
        // name has no value and props[i + 1] throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < props.length; i += 2)
        {
            p.setProperty(props[i], props[i + 1]);
        }
        return FetchletManager.getInstance().getFetchlet(id).getMetric(p);
    }

    private static String rows(MetricResult mr)
    {
        StringBuffer sb = new StringBuffer();
        Vector rows = mr.getValueRows();
        // A null row vector gives an empty string instead of a NullPointerException.
        for (int i = 0; rows != null && i < rows.size(); i++)
        {
            ValueRow vr = (ValueRow) rows.elementAt(i);
            for (int j = 0; j < vr.getRowSize(); j++)
            {
                sb.append(j == 0 ? "" : ",").append(vr.getValue(j));
            }
            sb.append(";");
        }
        return sb.toString();
    }

    private static String chain(FetchletException e)
    {
        return e.formatExceptionChain().toString();
    }

    @Test
    public void osLineTokenSplitsResultLinesIntoColumns() throws Exception
    {
        // The c|d line is printed first, yet the expected rows are a,b then c,d, so the rows come
        // back sorted. The "other" line lacks the prefix and is dropped.
        MetricResult mr = run("OSLineToken",
            "echo em_result=c\\|d\necho other\necho em_result=a\\|b\n",
            "startsWith", "em_result=", "delimiter", "|");
        assertEquals("a,b;c,d;", rows(mr));
    }

    @Test
    public void osLineTokenEscapesDelimiters() throws Exception
    {
        // Inside single quotes, the shell passes the lines as em_result=a\|b|c\\d and
        // em_result=e|f\| unchanged. With backslash as the escape, \| keeps a literal bar and \\
        // keeps one backslash, which gives a|b,c\d and e,f|.
        MetricResult mr = run("OSLineToken",
            "printf '%s\\n' 'em_result=a\\|b|c\\\\d' 'em_result=e|f\\|'\n",
            "startsWith", "em_result=", "delimiter", "|",
            "delimiter_escape", "\\");
        assertEquals("a|b,c\\d;e,f|;", rows(mr));
        try
        {
            // A delimiter that contains its own escape character is refused with a
            // FetchletException.
            run("OSLineToken", "echo x\n", "delimiter", "|#",
                "delimiter_escape", "#");
            fail();
        }
        catch (FetchletException e)
        {
            assertTrue(chain(e), chain(e).contains("\"|#\" must not contain"));
        }
    }

    @Test
    public void osLinesKeepsAndStripsMatchingLines() throws Exception
    {
        // Lines starting with v= are kept with the prefix removed and come back sorted, so v=2
        // then v=1 becomes 1;2.
        MetricResult mr = run("OSLines", "echo v=2\necho x\necho v=1\n",
                              "startsWith", "v=");
        assertEquals("1;2;", rows(mr));
    }

    @Test
    public void osSortsNumbersAscending() throws Exception
    {
        MetricResult mr = new MetricResult();
        String[] values = {"10", "9", "100"};
        for (int i = 0; i < values.length; i++)
        {
            mr.addValueRow().setValue(0, values[i]);
        }
        // Passing true gives numeric order 9, 10, 100; a string sort would have given 10, 100, 9.
        OSFetchlet.sortString(mr, 0, true);
        assertEquals("9;10;100;", rows(mr));
    }

    @Test
    public void osGivesOutputOrFailureLines() throws Exception
    {
        // "args" reaches the script as $1, and getContents returns the whole standard output,
        // including its trailing newline.
        assertEquals("one two\n",
                     run("OS", "echo one $1\n", "args", "two").getValue().getContents());
        try
        {
            // On a non-zero exit with errStartsWith set, the chain shows the ERR: line without its
            // prefix, ending "bad input" and a newline before the closing bracket, so the noise
            // line is left out.
            run("OS", "echo ERR:bad input\necho noise\nexit 3\n",
                "errStartsWith", "ERR:");
            fail();
        }
        catch (FetchletException e)
        {
            assertTrue(chain(e), chain(e).contains("bad input\n]"));
        }
        try
        {
            // Properties with neither "command" nor "script" are refused.
            FetchletManager.getInstance().getFetchlet("OS").getMetric(new Properties());
            fail();
        }
        catch (FetchletException e)
        {
            assertTrue(e.getMessage(), e.getMessage().contains("\"command\" or \"script\""));
        }
    }

    @Test
    public void osEndsCommandPastTimeout() throws Exception
    {
        // The script would sleep five seconds. The failure must arrive in under four, and the
        // exception must keep the output read before the timeout.
        long start = System.currentTimeMillis();
        try
        {
            run("OS", "echo started\nsleep 5\n");
            fail();
        }
        catch (FetchletException e)
        {
            assertTrue(chain(e), chain(e).contains("started\nCommand timed out"));
        }
        assertTrue(System.currentTimeMillis() - start < 4000);

        // the command ends in time; a child it started holds its output open
        start = System.currentTimeMillis();
        // The backgrounded sleep keeps the output pipe open after sh exits. The run must still
        // return "done" within four seconds instead of waiting for that child.
        assertEquals("done\n", run("OS", "sleep 5 &\necho done\nsleep 0.5\n").getValue().getContents());
        assertTrue(System.currentTimeMillis() - start < 4000);
    }

    @Test
    public void versionRangeComputerPicksRangeOfVersion() throws Exception
    {
        Fetchlet f = FetchletManager.getInstance().getFetchlet("VersionRangeComputer");
        Properties p = new Properties();
        p.setProperty("Old", ";10.1");
        p.setProperty("Ten", "10.1;11");
        p.setProperty("New", "11;");
        p.setProperty("DefaultRange", "None");
        p.setProperty("Version", "10.2.0.4");
        assertEquals("Ten", f.getMetric(p).getValue().getContents());
        p.setProperty("Version", "9.2");
        assertEquals("Old", f.getMetric(p).getValue().getContents());
        p.setProperty("Version", "11.0");
        assertEquals("New", f.getMetric(p).getValue().getContents());
        p.remove("New");
        assertEquals("None", f.getMetric(p).getValue().getContents());
        // a range without ";" holds its version alone
        p.setProperty("Twelve", "12.1");
        p.setProperty("Version", "12.1");
        assertEquals("Twelve", f.getMetric(p).getValue().getContents());
    }

    @Test
    public void unregisteredFetchletIsRefused() throws Exception
    {
        try
        {
            // An id that is not in the registry throws instead of returning null.
            FetchletManager.getInstance().getFetchlet("NOSUCH");
            fail();
        }
        catch (FetchletException e)
        {
            assertEquals("Fetchlet NOSUCH not found", e.getMessage());
        }
    }
}
