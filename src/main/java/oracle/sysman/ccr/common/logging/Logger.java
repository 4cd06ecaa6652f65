/*
 * Wraps a log4j logger so collector code can log plain objects or messages given by ResourceID.
 * MessageBundle.format looks up the text of a ResourceID in the facility's bundle and fills it
 * from the arguments. init configures log4j from properties and records that it was done. Each
 * getInstance call builds a new wrapper, while log4j hands back its one logger for the same name.
 */
package oracle.sysman.ccr.common.logging;

import java.util.Properties;

import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.ResourceID;

import org.apache.log4j.Level;
import org.apache.log4j.PropertyConfigurator;

/**
 * The collector's log, written through log4j. Messages given by
 * ResourceID are logged with their text from the message bundles.
 */
public class Logger
{
    /**
     * The log4j levels are exposed here so callers of isEnabledFor need not import log4j
     * themselves.
     */
    public static final Level DEBUG = Level.DEBUG;
    public static final Level INFO = Level.INFO;
    public static final Level WARN = Level.WARN;
    public static final Level ERROR = Level.ERROR;

    /**
     * Set only by init and never cleared, so isLoggingConfigured tells whether init has run at
     * least once.
     */
    private static boolean s_configured = false;

    private org.apache.log4j.Logger m_log;

    private Logger(org.apache.log4j.Logger log)
    {
        m_log = log;
    }

    /**
     * Configures log4j from the log4j.* settings of the collector's
     * properties (the log file lies under the config home).
     */
    public static synchronized void init(Properties props)
    {
        PropertyConfigurator.configure(props);
        s_configured = true;
    }

    public static synchronized boolean isLoggingConfigured()
    {
        return s_configured;
    }

    public static Logger getRootLogger()
    {
        return new Logger(org.apache.log4j.Logger.getRootLogger());
    }

    public static Logger getInstance(Class cls)
    {
        return new Logger(org.apache.log4j.Logger.getLogger(cls));
    }

    public static Logger getInstance(String name)
    {
        return new Logger(org.apache.log4j.Logger.getLogger(name));
    }

    public boolean isDebugEnabled()
    {
        return m_log.isDebugEnabled();
    }

    public boolean isEnabledFor(Level level)
    {
        return m_log.isEnabledFor(level);
    }

    /**
     * The text is looked up and formatted before log4j checks the level, so a disabled level still
     * pays for the bundle lookup.
     */
    private static String text(ResourceID id, Object[] args)
    {
        return MessageBundle.format(id, args);
    }

    public void debug(Object msg)
    {
        m_log.debug(msg);
    }

    public void debug(Object msg, Throwable t)
    {
        m_log.debug(msg, t);
    }

    public void info(ResourceID id)
    {
        // With null arguments no MessageFormat pass runs, so braces and quotes in the message text
        // are logged as written.
        m_log.info(text(id, null));
    }

    public void info(ResourceID id, Object[] args)
    {
        m_log.info(text(id, args));
    }

    public void warn(ResourceID id)
    {
        m_log.warn(text(id, null));
    }

    public void warn(ResourceID id, Object[] args)
    {
        m_log.warn(text(id, args));
    }

    public void warn(ResourceID id, Throwable t)
    {
        m_log.warn(text(id, null), t);
    }

    public void warn(ResourceID id, Object[] args, Throwable t)
    {
        m_log.warn(text(id, args), t);
    }

    public void error(Object msg)
    {
        m_log.error(msg);
    }

    public void error(ResourceID id)
    {
        m_log.error(text(id, null));
    }

    public void error(ResourceID id, Object[] args)
    {
        m_log.error(text(id, args));
    }

    public void error(ResourceID id, Throwable t)
    {
        m_log.error(text(id, null), t);
    }
}
