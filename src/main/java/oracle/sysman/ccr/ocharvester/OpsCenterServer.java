package oracle.sysman.ccr.ocharvester;

import java.io.IOException;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import oracle.sysman.ccr.collector.util.UplinkHomeConfig;

import org.apache.log4j.Category;

/**
 * The Ops Center enterprise controller, reached over JMX at the service URL
 * of the setting ccr.opscenter.jmx_url of the OCM home's configuration.
 */
public class OpsCenterServer
{
    private static final Category slog = Category.getInstance(OpsCenterServer.class.getName());

    static final String JMX_URL_PROPERTY = "ccr.opscenter.jmx_url";

    /**
     * @return the connection to the Ops Center MBean server, or null when
     *         it is not configured or can't be reached
     */
    public MBeanServerConnection connect()
    {
        String url = UplinkHomeConfig.getInstance().getProperty(JMX_URL_PROPERTY);
        if (OpsCenterHarvesterUtil.is_empty(url))
        {
            slog.error(JMX_URL_PROPERTY + " is not set");
            return null;
        }
        try
        {
            return JMXConnectorFactory.connect(new JMXServiceURL(url.trim())).getMBeanServerConnection();
        }
        catch (IOException e)
        {
            slog.error("Unable to connect to Ops Center at " + url + ": " + e);
            return null;
        }
    }
}
