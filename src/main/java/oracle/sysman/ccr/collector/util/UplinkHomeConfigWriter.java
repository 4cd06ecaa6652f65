/*
 * Edits the same user file that UplinkHomeConfig reads over its defaults.
 */
package oracle.sysman.ccr.collector.util;

import oracle.sysman.ccr.common.ConfigWriter;
import oracle.sysman.ccr.common.FileReadException;

/**
 * Changes the user's settings in $CCR_CONFIG_HOME/config/collector.properties.
 */
public class UplinkHomeConfigWriter extends ConfigWriter
{
    UplinkHomeConfigWriter() throws FileReadException
    {
        super(UplinkHomeConfig.getUserFile());
    }

    /**
     * Returns a new writer each time, loaded from the file as it is at this call.
     */
    public static UplinkHomeConfigWriter getInstance() throws FileReadException
    {
        return new UplinkHomeConfigWriter();
    }
}
