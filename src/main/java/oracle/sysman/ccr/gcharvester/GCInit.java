package oracle.sysman.ccr.gcharvester;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import oracle.sysman.ccr.collector.Collector;

/**
 * Sets up the harvester's folder, $INSTANCE_HOME/sysman/ocm/harvester (the
 * OMS instance home), which holds the files being uploaded (tmp) and the
 * request of a full collection: the file full_collection, whose first line
 * is the date of the request (yyyy-MM-dd HH:mm:ss z). A request newer than
 * the repository's last full resync makes the next run resynchronize.
 */
public class GCInit
{
    static final String HARVESTER_DIR = "sysman" + File.separator + "ocm" + File.separator + "harvester";
    static final String FULL_COLL_FILE = "full_collection";

    static File harvesterDir()
    {
        return new File(System.getProperty("INSTANCE_HOME"), HARVESTER_DIR);
    }

    /**
     * Checks that the OCM homes and the OMS instance home are known and makes
     * the harvester's folder.
     */
    public static void init() throws HarvesterException
    {
        if (Collector.getOracleHome() == null || Collector.getCCRConfigHome() == null)
        {
            throw new HarvesterException("The OCM homes (ORACLE_HOME, CCR_CONFIG_HOME) are not set");
        }
        if (System.getProperty("INSTANCE_HOME") == null)
        {
            throw new HarvesterException("The OMS instance home (INSTANCE_HOME) is not set");
        }
        File dir = harvesterDir();
        if (!dir.isDirectory() && !dir.mkdirs())
        {
            throw new HarvesterException("Unable to create the harvester folder " + dir);
        }
    }

    /** @return the date of the full collection requested, or null when none is */
    public static String fullCollectionDate()
    {
        File file = new File(harvesterDir(), FULL_COLL_FILE);
        if (!file.isFile())
        {
            return null;
        }
        try
        {
            BufferedReader in = new BufferedReader(new FileReader(file));
            try
            {
                String line = in.readLine();
                return line == null || line.trim().length() == 0 ? null : line.trim();
            }
            finally
            {
                in.close();
            }
        }
        catch (IOException e)
        {
            return null;
        }
    }

    public static void deleteFullCollFile()
    {
        new File(harvesterDir(), FULL_COLL_FILE).delete();
    }
}
