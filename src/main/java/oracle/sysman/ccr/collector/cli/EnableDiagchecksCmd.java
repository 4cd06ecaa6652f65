/*
 * Turns diagnostic checks back on by setting diagcheck.disable to false in the collector
 * configuration, but only when that flag currently reads true. It then saves the properties and
 * prints a localized message either way. File read and write failures from the configuration
 * writer are rewrapped as CCRException.
 */
package oracle.sysman.ccr.collector.cli;

import oracle.sysman.ccr.collector.util.UplinkHomeConfigWriter;
import oracle.sysman.ccr.common.ConfigWriter;
import oracle.sysman.ccr.common.FileReadException;
import oracle.sysman.ccr.common.FileWriteException;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.CCRException;

/**
 * Command to enable diagnostic checks
 * 
 */
public class EnableDiagchecksCmd extends CollectorCliCmd
{
	private static MessageBundle s_bundle;

    static
    {
        // Loaded once when the class initializes and shared by every instance.
        s_bundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.cli.Cli"); //$NON-NLS-1$
    }

    public EnableDiagchecksCmd()
    {
    }

    /**
     * Enables diagnostic checks
     * 
     * @param args String[] - command line arguments
     * 
     * @throws CCRException
     */
    public void executeCommand(String[] args) throws CCRException
    {
        try
        {
            ConfigWriter configWriter = UplinkHomeConfigWriter.getInstance();

            // Only enable diagcheck if it is currently disabled
            String disableDiagcheck = configWriter.propertyValue("diagcheck.disable");
            // Boolean.valueOf accepts "true" in any letter case, so "TRUE" triggers the update,
            // while a missing key, "yes" or "false" all leave the file untouched.
            if (disableDiagcheck != null && Boolean.valueOf(disableDiagcheck).booleanValue())
            {
                configWriter.setProperty("diagcheck.disable", "false");
                configWriter.persistProperties();
                System.out.println(s_bundle.getMessage(CliMsgID.DIAGCHECKS_ENABLED, false));
            }
            else
            {
                System.out.println(s_bundle.getMessage(CliMsgID.DIAGCHECKS_ALREADY_ENABLED, false));
            }
        }
        catch (FileReadException e)
        {
            throw new CCRException("Failed to open collector.properties file", e);
        }
        catch (FileWriteException e)
        {
            throw new CCRException("Failed to write property to collector.properties file", e);
        }
    }
}
