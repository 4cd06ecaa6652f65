/*
 * Loads one properties file into its own Properties and keeps setProperty changes in memory. The
 * whole set is written back only when persistProperties is called, and parent folders are created
 * before writing.
 */
package oracle.sysman.ccr.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Changes the settings kept in one properties file and writes them back.
 */
public class ConfigWriter
{
    protected String m_file;
    protected Properties m_props = new Properties();

    protected ConfigWriter(String file) throws FileReadException
    {
        m_file = file;
        try
        {
            Config.load(m_props, file);
        }
        catch (RuntimeException re)
        {
            // Config.load reports read failures as RuntimeException; this turns them into the
            // checked FileReadException that callers declare.
            throw new FileReadException(re.getMessage(), re.getCause());
        }
    }

    public String propertyValue(String name)
    {
        return m_props.getProperty(name);
    }

    public void setProperty(String name, String value)
    {
        m_props.setProperty(name, value);
    }

    public void persistProperties() throws FileWriteException
    {
        try
        {
            new File(m_file).getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(m_file);
            try
            {
                // Properties.store rewrites the file with a date comment line, so the comments and
                // key order of the former file are not kept.
                m_props.store(out, null);
            }
            finally
            {
                out.close();
            }
        }
        catch (IOException ioe)
        {
            throw new FileWriteException("Unable to write " + m_file + ": "
                                         + ioe.getMessage(), ioe);
        }
    }
}
