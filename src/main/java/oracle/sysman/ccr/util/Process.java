package oracle.sysman.ccr.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;

/**
 * An external command started by the collector: its environment is
 * exactly the one given, its standard input gets the given lines, and
 * its output (standard output and error together) is collected.
 */
public class Process
{
    private java.lang.Process m_process;

    private long m_timeoutMillis;

    /** How long the output of an ended command is still read */
    private static final long DRAIN_MILLIS = 1000;

    private Process(java.lang.Process process, long timeoutMillis)
    {
        m_process = process;
        m_timeoutMillis = timeoutMillis;
    }

    /**
     * Starts the command.
     *
     * @param command the program and its arguments
     * @param env the environment, as name=value strings (null: none)
     * @param stdinLines lines written to the command's standard input
     * @param timeout milliseconds the command may run (ccr.process.timeout),
     *                or null for no limit
     */
    public static Process exec(String[] command, String[] env,
                               String[] stdinLines, String timeout)
        throws IOException
    {
        // Standard error goes into standard output, so the one reader thread drains both.
        ProcessBuilder pb = new ProcessBuilder(command).redirectErrorStream(true);
        // Cleared so the command sees only the given environment and inherits nothing.
        pb.environment().clear();
        for (int i = 0; env != null && i < env.length; i++)
        {
            int index = env[i].indexOf('=');
            // An entry with no '=' or starting with '=' is dropped. The split is at the first '=',
            // so "A=b=c" sets A to "b=c".
            if (index > 0)
            {
                pb.environment().put(env[i].substring(0, index),
                                     env[i].substring(index + 1));
            }
        }
        java.lang.Process process = pb.start();
        PrintWriter stdin = new PrintWriter(process.getOutputStream());
        for (int i = 0; stdinLines != null && i < stdinLines.length; i++)
        {
            stdin.println(stdinLines[i]);
        }
        // Closing standard input ends the command's input, so a command reading to the end does
        // not wait for more.
        stdin.close();
        // The timeout is parsed as a double and truncated: "1500.7" gives 1500 ms. 0 or a negative
        // value means no limit.
        long timeoutMillis = timeout == null ? 0
                             : (long) Double.parseDouble(timeout.trim());
        return new Process(process, timeoutMillis);
    }

    /**
     * Waits for the command, appends its output to output and returns its
     * exit code. A command still running after the timeout is ended; its
     * output then closes with a line that says so, and the exit code is -1.
     */
    public int waitFor(final StringBuffer output) throws InterruptedException
    {
        final InputStream in = m_process.getInputStream();
        // Output is read while waiting, so the command is not held up by a full pipe. Appends lock
        // output because the timeout path also writes to it.
        Thread reader = new Thread()
        {
            public void run()
            {
                try
                {
                    Reader r = new InputStreamReader(in);
                    char[] buf = new char[4096];
                    // A read error ends reading quietly; output keeps what was read before it.
                    for (int n; (n = r.read(buf)) > 0;)
                    {
                        synchronized (output)
                        {
                            output.append(buf, 0, n);
                        }
                    }
                }
                catch (IOException ioe)
                {
                }
            }
        };
        // A daemon thread, so a reader stuck on output that a child holds open does not keep the
        // JVM running.
        reader.setDaemon(true);
        reader.start();
        if (m_timeoutMillis > 0
            && !m_process.waitFor(m_timeoutMillis,
                                  java.util.concurrent.TimeUnit.MILLISECONDS))
        {
            // Waits until the command has really ended before giving the reader its last second.
            m_process.destroyForcibly().waitFor();
            // a child the command started may still hold its output open
            reader.join(DRAIN_MILLIS);
            synchronized (output)
            {
                // For example, 2500 ms gives "Command timed out after 2.5 seconds".
                output.append("Command timed out after ")
                      .append(m_timeoutMillis / 1000.0).append(" seconds\n");
            }
            return -1;
        }
        int exitValue = m_process.waitFor();
        // with a timeout, a child the command started may hold its output open
        reader.join(m_timeoutMillis > 0 ? DRAIN_MILLIS : 0);
        return exitValue;
    }
}
