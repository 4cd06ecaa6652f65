package oracle.sysman.ccr.collector.util;

import oracle.sysman.ccr.common.FileReadException;

/**
 * Writer of the collector's system settings. They are kept with the
 * user's settings, in $CCR_CONFIG_HOME/config/collector.properties.
 */
public class UplinkSystemConfigWriter extends UplinkHomeConfigWriter
{
    private UplinkSystemConfigWriter() throws FileReadException
    {
    }

    public static UplinkSystemConfigWriter getInstance()
        throws FileReadException
    {
        return new UplinkSystemConfigWriter();
    }
}
