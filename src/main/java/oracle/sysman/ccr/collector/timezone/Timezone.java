/*
 * Loads the list of supported time zone regions once, on the first getInstance call, and matches
 * names against it. Each line is trimmed, and blank lines and lines starting with # are skipped.
 * findSupportedRegion matches a name ignoring case. getSupportedRegion first tries the machine's
 * default zone by name, then takes the first listed region whose rules are the same.
 */
package oracle.sysman.ccr.collector.timezone;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.TimeZone;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

/**
 * The time zone regions the collector supports: the list of the home,
 * $ORACLE_HOME/config/default/supportedtzs.lst, one region a line.
 */
public class Timezone
{
    static final String TIMEZONES_FILE = "supportedtzs.lst";

    private static Timezone s_instance = null;

    private ArrayList m_regions = new ArrayList();

    private Timezone()
    {
        String file = getTimezonesFilename();
        try
        {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            try
            {
                for (String line; (line = in.readLine()) != null;)
                {
                    line = line.trim();
                    if (line.length() > 0 && !line.startsWith("#"))
                        m_regions.add(line);
                }
            }
            finally
            {
                in.close();
            }
        }
        catch (IOException e)
        {
            // A failed read leaves s_instance null, so getInstance throws this and the next call
            // tries to read the file again.
            throw new RuntimeException("Unable to read the supported timezones " + file + ": " + e.getMessage(), e);
        }
    }

    public static synchronized Timezone getInstance()
    {
        if (s_instance == null)
            s_instance = new Timezone();
        return s_instance;
    }

    public static String getTimezonesFilename()
    {
        return FileSpec.catfile(new String[]{Collector.getOracleHome(), UplinkPath.DEFAULT_CONFIG_PATH, TIMEZONES_FILE});
    }

    /**
     * @return the supported region of that name, or null when it is not supported
     */
    public String findSupportedRegion(String timeZone)
    {
        for (int i = 0; i < m_regions.size(); i++)
        {
            // The stored spelling is returned, so a name given in another case comes back as the
            // list writes it.
            if (((String)m_regions.get(i)).equalsIgnoreCase(timeZone))
                return (String)m_regions.get(i);
        }
        return null;
    }

    /**
     * @return the region of this machine when supported, else a supported
     *         region with the same rules, or null
     */
    public String getSupportedRegion()
    {
        TimeZone local = TimeZone.getDefault();
        String region = findSupportedRegion(local.getID());
        for (int i = 0; region == null && i < m_regions.size(); i++)
        {
            // TimeZone.getTimeZone gives GMT for an ID Java does not know, so such a listed name
            // matches a machine zone with GMT rules.
            if (local.hasSameRules(TimeZone.getTimeZone((String)m_regions.get(i))))
                region = (String)m_regions.get(i);
        }
        return region;
    }
}
