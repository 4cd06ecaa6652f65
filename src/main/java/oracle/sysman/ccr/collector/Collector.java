/*
 * Command-line entry point for the collector: it resolves the home directories from system
 * properties, sets up logging, and in grid agent mode obtains an agent seed from stdin or a
 * hostname-based fallback. It then splits the arguments into qualifiers and command words, and
 * applies the connect, silent and on_target qualifiers. After checking PERL5LIB and the signed
 * license agreement, it hands the command words to the CommandDispatcher and exits with the
 * resulting status. The parsed qualifiers and the cached home paths are held in static fields that
 * the rest of the program reads through the public accessors.
 */
package oracle.sysman.ccr.collector;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.sysman.ccr.collector.cmd.CommandDispatcher;
import oracle.sysman.ccr.collector.cmd.CommandQualifier;
import oracle.sysman.ccr.collector.cmd.DiagnosticCmd;
import oracle.sysman.ccr.collector.util.AgentConfig;
import oracle.sysman.ccr.collector.util.Hostname;
import oracle.sysman.ccr.collector.util.UplinkHomeConfig;
import oracle.sysman.ccr.collector.util.UplinkSystemConfigWriter;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.CCRException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.common.network.JCEInitializationException;
import oracle.sysman.ccr.netmgr.OCMEndPoint;
import oracle.sysman.ccr.util.UplinkPath;

public class Collector
{
    private static final String SILENT_QUALIFIER = "silent";
    private static final String CONNECT_QUALIFIER = "connect";

    private static Logger s_log = null;

    private static MessageBundle s_bundle = MessageBundle.getInstance(Collector.class.getName());

    private static Boolean s_bFailOnError = null;

    /**
     * Process exit statuses; main itself only ever produces 0, ERR_COMMAND_PROCESSING, the
     * dispatcher's own result or a diagnostic code, so the other values are for callers elsewhere.
     */
    public static final int ERR_NO_ORACLE_HOME = 1;

    public static final int ERR_UNABLE_TO_TRACE = 2;

    public static final int ERR_COMMAND_PROCESSING = 3;

    public static final int UPDATES_AVAILABLE = 5;

    public static final int NON_MANDATORY_DOWNLOAD_FAILED = 6;

    public static final int LICENSE_DECLINED = 12;

    private static final String ENV_PERL5LIB = "PERL5LIB";

    private static boolean OCM_DISCONNECTED_MODE = false;

    public static final String XML_ATTR_AGENT_MODE = "AGENT_MODE";

    private static final String OCM = "OCM";

    private static final String GC = "GC";

    // set when an on_target qualifier was specified
    private static boolean OCM_GRID_AGENT_REMOTE_MODE = false;
    public static final String ON_TARGET_LOCAL = "local";
    private static String OCM_GRID_AGENT_ON_TARGET = ON_TARGET_LOCAL;
    private static final String ON_TARGET_QUALIFIER = "on_target";
    static String s_strOracleHome = null;
    static String s_strConfigHome = null;
    static String s_strCCRConfigHome = null;

    /**
     * Keyed by qualifier name; filled once by parseCommandQualifiers in main, and every qualifier
     * lookup reads it afterwards.
     */
    static HashMap s_hashQualifiers = new HashMap();

    static String s_strFullPath = null;

    /**
     * Milliseconds that readAgentSeed sleeps before it checks whether the stdin reader thread
     * found a seed.
     */
    static final int STDIN_READ_TIMEOUT = 2000;

    /**
     * Set to true only by the ReadAgentSeed thread when it accepts a line; if it stays false,
     * readAgentSeed falls back to a hostname-derived seed.
     */
    static boolean s_readAgentSeed = false;

    private static void checkForSignedLicenseAgreement() throws CCRException
    {
        if (UplinkPath.gridAgentMode())
        {
            return;
        }

        UplinkHomeConfig config = UplinkHomeConfig.getInstance();
        String agreementSigner = config.getProperty("ccr.agreement_signer");

        // A missing property and one made only of whitespace are both treated as not accepted.
        if (agreementSigner == null
            || agreementSigner.trim().length() == 0)
        {
            throw new CCRException(
                "Unable to perform the requested operation.\n"
                    + "The License Agreement has not been accepted.\n"
                    + "Re-run \"$ORACLE_HOME/ccr/bin/emCCR config\" and "
                    + "accept the license agreement.");
        }
    }

    private static void checkPERL5LIB(String[] args) throws CCRException
    {
        // Reads a JVM system property, not the process environment, so the launcher must pass
        // PERL5LIB through as -D for this check to succeed.
        String perlLibStr = System.getProperty(ENV_PERL5LIB);
        if (perlLibStr == null || perlLibStr.trim().equals(""))
        {
            StringBuffer argsStr = new StringBuffer();
            for (int i = 0; i < args.length; i++)
            {
                if (i != 0)
                {
                    argsStr.append(", ");
                }
                argsStr.append(args[i]);
            }

            // The message names the command the user ran. No arguments means the default command,
            // so "collect" is reported.
            if (argsStr.length() == 0)
            {
                argsStr = new StringBuffer("collect");
            }

            // The exact joined text of the arguments discover, collect, upload is also reported as
            // just "collect"; any other order or subset is reported as it was typed.
            if (argsStr.toString().equals("discover, collect, upload"))
            {
                argsStr = new StringBuffer("collect");
            }

            throw new CCRException(s_bundle.getMessage(
                                       CollectorMsgID.PERL5LIB_UNDEF, false,
                                       new String[]{argsStr.toString()}));
        }
    }

    public static void configLogging()
    {
        Logger.init(UplinkHomeConfig.getInstance().getProperties());

        s_log = Logger.getRootLogger();
    }

    /**
     * Reads ccr.fail_on_error (default false) once, under the class lock, and caches it as a
     * Boolean; later changes to the configuration are not seen.
     */
    public static boolean failOnError()
    {
        if (s_bFailOnError == null)
        {

            synchronized (Collector.class)
            {
                if (s_bFailOnError == null)
                {
                    boolean fail =
                        UplinkHomeConfig.getInstance().getProperty(
                            "ccr.fail_on_error", false);
                    s_bFailOnError = Boolean.valueOf(fail);
                }
            }
        }

        return s_bFailOnError.booleanValue();
    }

    // get the CCR config home that we've been started with
    public static String getCCRConfigHome()
    {
        if (s_strCCRConfigHome == null)
        {
            synchronized (Collector.class)
            {
                if (s_strCCRConfigHome == null)
                {
                    s_strCCRConfigHome = System.getProperty("CCR_CONFIG_HOME");
                }
            }
        }
        // The exception is raised on every call while CCR_CONFIG_HOME is unset, because a null
        // value is not cached.
        if (s_strCCRConfigHome == null)
        {
            throw new RuntimeException(
                s_bundle.getMessage(CollectorMsgID.ORACLE_HOME_UNDEF, false));
        }
        return s_strCCRConfigHome;
    }

    // get the ORACLE config home that we've been started with
    public static String getConfigHome()
    {
        if (s_strConfigHome == null)
        {
            synchronized (Collector.class)
            {
                if (s_strConfigHome == null)
                {
                    s_strConfigHome = System.getProperty("ORACLE_CONFIG_HOME");
                }
            }
        }
        // An unset ORACLE_CONFIG_HOME is cached as "", so after the first call the property is
        // never read again.
        if (s_strConfigHome == null)
        {
            s_strConfigHome = "";
        }
        return s_strConfigHome;
    }

    // get the full path that we've been started with
    public static String getFullPath()
    {
        if (s_strFullPath == null)
        {
            synchronized (Collector.class)
            {
                if (s_strFullPath == null)
                {
                    s_strFullPath = System.getProperty("FULL_PATH");
                }
            }
        }
        if (s_strFullPath == null)
        {
            s_strFullPath = "";
        }
        return s_strFullPath;
    }

    public static String getGridAgentOnTarget()
    {
        return OCM_GRID_AGENT_ON_TARGET;
    }

    // get the ORACLE home that we've been started with
    public static String getOracleHome()
    {
        if (s_strOracleHome == null)
        {
            synchronized (Collector.class)
            {
                if (s_strOracleHome == null)
                {
                    s_strOracleHome = System.getProperty("ORACLE_HOME");
                }
            }
        }
        // main calls this first, before logging is configured, so an unset ORACLE_HOME ends the
        // run with this RuntimeException rather than with an exit code.
        if (s_strOracleHome == null)
        {
            throw new RuntimeException(
                s_bundle.getMessage(CollectorMsgID.ORACLE_HOME_UNDEF, false));
        }
        return s_strOracleHome;
    }

    public static CommandQualifier getQualifier(String name)
    {
        return (CommandQualifier)s_hashQualifiers.get(name);
    }

    public static HashMap getQualifierMap()
    {
        // The clone is shallow: callers can add or remove entries without touching the shared map,
        // but the CommandQualifier objects are shared.
        return (HashMap)s_hashQualifiers.clone();
    }

    /**
     * agentMode is a comma-separated list matched case-insensitively, e.g. "OCM,GC" with mode "gc"
     * gives true. Tokens are not trimmed, so "OCM, GC" yields " GC", which does not match GC. A
     * null list gives false.
     */
    private static boolean isApplicableForAgentMode(String agentMode,
            String mode)
    {
        if (agentMode != null)
        {
            StringTokenizer st = new StringTokenizer(agentMode, ",");
            while (st.hasMoreTokens())
            {
                String sTok = st.nextToken();
                if (sTok.equalsIgnoreCase(mode))
                {
                    return true;
                }
            }

        }
        return false;
    }

    public static boolean isApplicableForGC(String onLine)
    {
        return isApplicableForAgentMode(onLine, GC);
    }

    public static boolean isApplicableForOcm(String onLine)
    {
        return isApplicableForAgentMode(onLine, OCM);
    }

    public static boolean isDisconnected()
    {
        return UplinkHomeConfig.isDisconnected();
    }

    public static boolean isRemoteGridAgentMode()
    {
        return OCM_GRID_AGENT_REMOTE_MODE;
    }

    public static void logExceptionChainToStderr(CCRException ccrEx)
    {
        // dump the exception chain
        Throwable tw = ccrEx;
        // Walks the cause chain only while each link is a CCRException; a cause of another type is
        // printed, but its own cause is not followed.
        while (tw != null)
        {
            System.err.println(tw.getMessage());
            if (s_log != null)
            {
                s_log.error(CollectorMsgID.EXIT_ERROR_WRAPPER, new String[]{tw
                            .getMessage()});
            }

            if (tw instanceof CCRException)
            {
                tw = ((CCRException)tw).getCause();
            }
            else
            {
                tw = null;
            }
        }
    }

    public static void main(String[] args)
    {
        // the first thing we want to do is determine our oracle home.
        getOracleHome();

        // configure logging.
        configLogging();
        // Must come after configLogging, because readAgentSeed logs through s_log, which
        // configLogging assigns.
        readAgentSeed();

        // separate the qualifiers from the command arguments
        String[] cmdStr = parseCommandQualifiers(args);
        // Qualifiers must already be parsed here, because setDisconnected, silentMode and
        // setGridAgentOnTarget all read s_hashQualifiers.
        setDisconnected();
        if (isDisconnected())
        {
            OCMEndPoint.logConnectFailure();
        }

        if (!silentMode())
        {
            System.out.println(s_bundle.getMessage(CollectorMsgID.BANNER, false));
        }
        s_log.info(CollectorMsgID.BANNER);

        setGridAgentOnTarget();

        int result = 0;

        try
        {
            checkPERL5LIB(cmdStr);
        }
        catch (CCRException ccre)
        {
            System.err.println(ccre.getMessage());
            if (s_log != null)
            {
                s_log.error(CollectorMsgID.EXIT_ERROR_WRAPPER, new String[]{ccre
                            .getMessage()});
            }

            result = ERR_COMMAND_PROCESSING;
        }

        // A PERL5LIB failure leaves result at ERR_COMMAND_PROCESSING, which skips the license
        // check and the dispatch and goes straight to exit.
        try
        {
            if (result == 0)
            {
                UplinkSystemConfigWriter.getInstance();

                checkForSignedLicenseAgreement();

                CommandDispatcher dispatcher =
                    CommandDispatcher.getInstance();
                dispatcher.addCommand(cmdStr);
                result = dispatcher.processRequests();
            }
        }
        catch (CCRException ccrEx)
        {
            logExceptionChainToStderr(ccrEx);
            // With the diagnostic qualifier, DiagnosticCmd maps the exception to the exit code;
            // otherwise every CCRException gives ERR_COMMAND_PROCESSING.
            if (qualifierSpecified("diagnostic"))
            {
                result = DiagnosticCmd.getDiagExitCode(ccrEx);
            }
            else
            {
                result = ERR_COMMAND_PROCESSING;
            }
        }
        catch (JCEInitializationException jie)
        {
            System.err.println(jie.getMessage());
            result = ERR_COMMAND_PROCESSING;
        }
        System.exit(result);
    }

    // need to get qualifiers first as they influence command execution
    private static String[] parseCommandQualifiers(String[] args)
    {
        // Arguments that are not qualifiers keep their relative order; a qualifier name given
        // twice keeps only the later one, because put replaces the earlier entry.
        Vector vec = new Vector(args.length);

        for (int i = 0; i < args.length; i++)
        {

            if (CommandQualifier.isQualifier(args[i]))
            {
                CommandQualifier q = new CommandQualifier(args[i]);
                s_hashQualifiers.put(q.getQualifierName(), q);
            }
            else
            {
                vec.add(args[i]);
            }
        }

        String[] retn = new String[vec.size()];
        vec.copyInto(retn);
        return retn;
    }

    public static boolean qualifierSpecified(String qName)
    {
        return s_hashQualifiers.containsKey(qName);
    }

    private static void readAgentSeed()
    {
        if (!UplinkPath.gridAgentMode())
        {
            return;
        }

        s_readAgentSeed = false;

        int stdinLength = 0;
        try
        {
            // available() only estimates the bytes ready now; an IOException leaves it at 0, which
            // skips the reader thread and goes to the fallback.
            stdinLength = System.in.available();
        }
        catch (IOException ioex)
        {
        }

        if (stdinLength > 0)
        {
            s_log.debug(new StringBuffer("Starting thread to read ")
                        .append(stdinLength).append(" bytes from stdin")
                        .toString());
            Thread t = new Thread(new ReadAgentSeed());
            t.start();

            // now wait for stdin read to complete or time out
            try
            {
                // The main thread always waits the full timeout after starting the reader, even if
                // the reader finishes sooner. It never joins the thread, so a reader that is still
                // blocked keeps running.
                Thread.sleep(STDIN_READ_TIMEOUT);
            }
            catch (Exception ex)
            {
            }
        }

        if (!s_readAgentSeed)
        {
            String hname = Hostname.getHostname();
            if (hname == null)
            {
                // With no hostname, the literal "Property" is used as the base of the fallback
                // seed.
                hname = "Property";
            }

            // The fallback seed is the hostname followed by 1.5 times its length, formatted as a
            // double, e.g. a 4-character name gives the name followed by "6.0".
            String agentSeed =
                new StringBuffer(hname).append(1.5 * hname.length()).toString();

            s_log.debug("Setting agent seed");
            AgentConfig.setAgentSeed(agentSeed);
        }
    }

    public static void setDisconnected()
    {
        // A connect qualifier forces connected mode even when the configuration says disconnected;
        // setConnected is also called when the configuration is already connected.
        if ((!UplinkHomeConfig.isDisconnected())
            || qualifierSpecified(CONNECT_QUALIFIER))
        {
            UplinkHomeConfig.setConnected();
        }
    }

    private static void setGridAgentOnTarget()
    {
        CommandQualifier q = getQualifier(ON_TARGET_QUALIFIER);
        if (q != null)
        {
            // The qualifier's value replaces the default "local", and remote mode is set whatever
            // that value is, including "local".
            OCM_GRID_AGENT_ON_TARGET = q.getQualifierValue();
            OCM_GRID_AGENT_REMOTE_MODE = true;
        }
    }

    public static boolean silentMode()
    {
        return qualifierSpecified(SILENT_QUALIFIER);
    }

    static class ReadAgentSeed implements Runnable
    {
        public ReadAgentSeed()
        {
        }

        public void run()
        {
            try
            {
                BufferedReader bin =
                    new BufferedReader(new InputStreamReader(System.in));
                s_log.debug("Reading agent see from stdin");
                // Only the first line of stdin is read; its seed is the text after the first '=',
                // e.g. "key=abc" gives "abc".
                String strLine = bin.readLine();
                if (strLine != null)
                {
                    int index = strLine.indexOf("=");
                    // A line with no '=', or with nothing after it, sets no seed and leaves
                    // s_readAgentSeed false, so the caller uses the hostname fallback.
                    if ((index != -1) && (strLine.length() > (index + 1)))
                    {
                        s_readAgentSeed = true;
                        String agentSeed = strLine.substring(index + 1);
                        AgentConfig.setAgentSeed(agentSeed);
                        s_log.debug("Read agent seed");
                    }
                }
            }
            catch (IOException ioex)
            {
                s_log.debug(new StringBuffer("Error reading agent seed: ")
                            .append(ioex.getMessage()).toString());
            }
        }
    }
}
