/*
 * Runs AUTOMATIC_UPDATE through UpdatePropertyCmd on the shipped home, in this JVM and in a second
 * run with its own class loader. The stored value is read back from the config home's
 * collector.properties with java.util.Properties. The refusals are checked as CommandException
 * messages.
 */
package oracle.sysman.ccr.collector.cli;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import oracle.sysman.ccr.collector.FreshRun;
import oracle.sysman.ccr.collector.Homes;
import oracle.sysman.ccr.collector.cmd.CommandException;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * AUTOMATIC_UPDATE on|off: kept as ccr.autoupdate in the user's
 * collector.properties.
 */
public class UpdatePropertyCmdTest
{
    private static File s_configHome;

    @BeforeClass
    public static void setUpHomes() throws Exception
    {
        // The config home is kept so the test can read the collector.properties the command writes
        // there.
        s_configHome = Homes.useShipped();
    }

    /** Runs the command in a second run of the collector; returns its refusal */
    private static String refused(String... args) throws Exception
    {
        try
        {
            // FreshRun loads the command class anew, so the second run knows the earlier setting
            // only from the file on disk.
            FreshRun.call(UpdatePropertyCmd.class.getName(), "executeCommand",
                          new Class[]{String[].class}, new Object[]{args});
        }
        catch (Exception e)
        {
            // The exception comes from the other class loader, so its class is a different
            // CommandException than this one; only the names are compared.
            assertEquals(CommandException.class.getName(), e.getClass().getName());
            return e.getMessage();
        }
        // Reached only when the command did not throw; the return is there for the compiler.
        fail();
        return null;
    }

    @Test
    public void automaticUpdateOffIsStoredOnce() throws Exception
    {
        // "off" is kept as ccr.autoupdate=false.
        new UpdatePropertyCmd().executeCommand(new String[]{"AUTOMATIC_UPDATE", "off"});
        Properties user = new Properties();
        FileInputStream in = new FileInputStream(new File(s_configHome, "config/collector.properties"));
        user.load(in);
        in.close();
        assertEquals("false", user.getProperty("ccr.autoupdate"));

        // the next run finds it set
        assertEquals("AUTOMATIC_UPDATE is already set to OFF", refused("AUTOMATIC_UPDATE", "off"));
    }

    @Test
    public void badValueOrNoValueIsRefused() throws Exception
    {
        try
        {
            // A value other than on or off is refused, and so is a command with no value.
            new UpdatePropertyCmd().executeCommand(new String[]{"AUTOMATIC_UPDATE", "maybe"});
            fail();
        }
        catch (CommandException e)
        {
            assertEquals("Invalid value maybe for AUTOMATIC_UPDATE", e.getMessage());
        }
        try
        {
            new UpdatePropertyCmd().executeCommand(new String[]{"AUTOMATIC_UPDATE"});
            fail();
        }
        catch (CommandException e)
        {
            assertEquals("The property name or its value is missing", e.getMessage());
        }
    }
}
