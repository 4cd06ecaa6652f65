package oracle.sysman.ccr.common.logging;

import java.util.Properties;

import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.ResourceID;

import org.apache.log4j.PropertyConfigurator;

/**
 * The collector's log, written through log4j. Messages given by
 * ResourceID are logged with their text from the message bundles.
 */
public class Logger
{
    private org.apache.log4j.Logger m_log;

    private Logger(org.apache.log4j.Logger log)
    {
        m_log = log;
    }

    /**
     * Configures log4j from the log4j.* settings of the collector's
     * properties (the log file lies under the config home).
     */
    public static void init(Properties props)
    {
        PropertyConfigurator.configure(props);
    }

    public static Logger getRootLogger()
    {
        return new Logger(org.apache.log4j.Logger.getRootLogger());
    }

    public static Logger getInstance(Class cls)
    {
        return new Logger(org.apache.log4j.Logger.getLogger(cls));
    }

    public void debug(String msg)
    {
        m_log.debug(msg);
    }

    public void info(ResourceID id)
    {
        m_log.info(MessageBundle.format(id, null));
    }

    public void error(ResourceID id, String[] args)
    {
        m_log.error(MessageBundle.format(id, args));
    }
}
