package oracle.sysman.ccr.gcharvester.util;

import java.util.ArrayList;

import oracle.jdbc.OracleConnection;
import oracle.sysman.ccr.gcharvester.HarvesterSql;
import oracle.sysman.eml.ecm.track.TrackUtilities;

import org.apache.log4j.Category;

/**
 * The environment of a harvester run: the Grid Control version of the
 * repository, and switches given as system properties of the OMS:
 * ocm.harvester.test (a test installation, with the test converged target
 * type when ocm.harvester.test.converged is also true),
 * ocm.harvester.globalGC (upload all targets with the default registration),
 * ocm.harvester.keepFiles (keep the upload files once sent).
 */
public class GCHarvesterEnv
{
    private static final Category s_log = Category.getInstance(GCHarvesterEnv.class.getName());

    /**
     * Reads the EM core version from the repository.
     */
    public static void init(OracleConnection conn)
    {
        try
        {
            ArrayList rows = TrackUtilities.executePreparedStatement(conn, HarvesterSql.GET_OMS_VERSION,
                    null, null, new int[] {1}, new int[] {64}, false);
            GCVersion.setVersion(rows == null ? null : (String)((Object[])rows.get(0))[0]);
        }
        catch (Exception e)
        {
            s_log.error("GC OCM Harvester: Failed to get the EM version from the repository: " + e.getMessage());
        }
    }

    public static boolean isTestEnv()
    {
        return Boolean.getBoolean("ocm.harvester.test");
    }

    public static boolean overrideTestConverged()
    {
        return Boolean.getBoolean("ocm.harvester.test.converged");
    }

    public static boolean isGlobalGCForced()
    {
        return Boolean.getBoolean("ocm.harvester.globalGC");
    }

    public static boolean canDeleteFiles()
    {
        return !Boolean.getBoolean("ocm.harvester.keepFiles");
    }
}
