package oracle.sysman.ccr.collector.util;

import HTTPClient.ParseException;
import HTTPClient.URI;

import oracle.sysman.ccr.netmgr.EndPointAddr;

/**
 * The collector's system settings, such as the address of the content
 * receiver (ccr.endpoint). They are kept with the collector's settings.
 */
public class UplinkSystemConfig
{
    static final String ENDPOINT_PROPERTY = "ccr.endpoint";

    /**
     * Returns the address of the Oracle Configuration Manager content
     * receiver, from the ccr.endpoint setting.
     */
    public static EndPointAddr getOCMServiceEndPoint() throws ParseException
    {
        String endpoint =
            UplinkHomeConfig.getInstance().getProperty(ENDPOINT_PROPERTY);
        if (endpoint == null)
        {
            throw new ParseException(ENDPOINT_PROPERTY + " is not set");
        }
        return new EndPointAddr(new URI(endpoint.trim()));
    }
}
