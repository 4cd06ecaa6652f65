/*
 * Merges two properties files into one Properties object. The defaults are loaded first and the
 * user file second, so a key found in both takes the user's value. A null or missing file is
 * skipped.
 */
package oracle.sysman.ccr.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings read from a file of defaults, overridden by the values of
 * a second file that holds the user's settings.
 */
public class Config
{
    protected Properties m_props = new Properties();

    protected Config(String defaultsFile, String userFile)
    {
        load(m_props, defaultsFile);
        load(m_props, userFile);
    }

    /**
     * Adds the properties of the file, when it exists, to props.
     */
    protected static void load(Properties props, String file)
    {
        // Skipping a missing file lets a home without user settings run on the defaults alone.
        if (file == null || !new File(file).isFile())
        {
            return;
        }
        try
        {
            InputStream in = new FileInputStream(file);
            try
            {
                props.load(in);
            }
            finally
            {
                in.close();
            }
        }
        catch (IOException ioe)
        {
            throw new RuntimeException("Unable to read " + file + ": "
                                       + ioe.getMessage(), ioe);
        }
    }

    public Properties getProperties()
    {
        // The live object is returned, so changes made through it alter every later getProperty.
        return m_props;
    }

    public String getProperty(String name)
    {
        return m_props.getProperty(name);
    }

    public String getProperty(String name, String defaultValue)
    {
        return m_props.getProperty(name, defaultValue);
    }

    public long getProperty(String name, int defaultValue)
    {
        String value = getProperty(name);
        // A value that is not a whole number after trimming throws NumberFormatException here.
        return value == null ? defaultValue : Long.parseLong(value.trim());
    }

    public boolean getProperty(String name, boolean defaultValue)
    {
        String value = getProperty(name);
        // Only true, in any case, gives true; any other set value gives false, not the default.
        return value == null ? defaultValue
                             : Boolean.valueOf(value.trim()).booleanValue();
    }
}
