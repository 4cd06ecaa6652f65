package oracle.sysman.ccr.collector.util;

import HTTPClient.ParseException;
import HTTPClient.URI;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.netmgr.EndPointAddr;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

/**
 * The collector's system settings, such as the address of the content
 * receiver (ccr.endpoint). They are kept with the collector's settings.
 */
public class UplinkSystemConfig extends Config
{
    static final String ENDPOINT_PROPERTY = "ccr.endpoint";

    /**
     * Returns the address of the Oracle Configuration Manager content
     * receiver, from the ccr.endpoint setting.
     */
    public static EndPointAddr getOCMServiceEndPoint() throws ParseException
    {
        String endpoint =
            getInstance().getProperty(ENDPOINT_PROPERTY);
        if (endpoint == null)
        {
            // An unset endpoint is reported like a malformed one, so callers handle a single
            // exception type.
            throw new ParseException(ENDPOINT_PROPERTY + " is not set");
        }
        // Trimmed so that stray whitespace in the settings file does not break the URI.
        return new EndPointAddr(new URI(endpoint.trim()));
    }

    private static UplinkSystemConfig s_instance = null;

    private UplinkSystemConfig()
    {
        // Reads the home's default collector properties together with the user's settings file.
        super(FileSpec.catfile(new String[]{Collector.getOracleHome(),
                UplinkPath.DEFAULT_CONFIG_PATH, UplinkHomeConfig.COLLECTOR_PROPERTIES}),
              UplinkHomeConfig.getUserFile());
    }

    /**
     * The system settings as read from the collector's settings files.
     */
    public static synchronized UplinkSystemConfig getInstance()
    {
        if (s_instance == null)
        {
            s_instance = new UplinkSystemConfig();
        }
        return s_instance;
    }

    /**
     * Reads the settings files again at the next getInstance().
     */
    public static synchronized void reload()
    {
        // Callers still holding the old instance keep the old values.
        s_instance = null;
    }
}
