package oracle.sysman.ccr.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.Properties;

import oracle.sysman.ccr.collector.Collector;

/**
 * The plugin each target type belongs to: the plugins file of the home,
 * $ORACLE_HOME/config/default/plugins.properties (type=plugin id). A type
 * that has no plugin of its own belongs to the default plugin.
 */
public class PluginsMetadata
{
    public static final String DEFAULT_PLUGIN = "default";

    static final String PLUGINS_FILE = "plugins.properties";

    private static Properties s_plugins = null;

    private static synchronized Properties getPlugins()
    {
        if (s_plugins == null)
        {
            String file = FileSpec.catfile(new String[]{Collector.getOracleHome(),
                                                        UplinkPath.DEFAULT_CONFIG_PATH, PLUGINS_FILE});
            Properties plugins = new Properties();
            try
            {
                InputStream in = new FileInputStream(new File(file));
                try
                {
                    plugins.load(in);
                }
                finally
                {
                    in.close();
                }
            }
            catch (IOException e)
            {
                throw new RuntimeException("Unable to read " + file + ": " + e.getMessage(), e);
            }
            s_plugins = plugins;
        }
        return s_plugins;
    }

    public static String getPluginId(String targetType)
    {
        return getPlugins().getProperty(targetType, DEFAULT_PLUGIN).trim();
    }

    /**
     * The plugins named in the plugins file
     */
    public static Collection getPluginIds()
    {
        HashSet ids = new HashSet();
        for (java.util.Iterator it = getPlugins().values().iterator(); it.hasNext();)
            ids.add(((String)it.next()).trim());
        return ids;
    }
}
