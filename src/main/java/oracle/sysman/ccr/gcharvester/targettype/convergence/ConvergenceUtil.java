/*
 * Finds target types that have become converged and flags their targets for a full upload.
 * processPendingConvergedTargetTypes reads the comma-separated list of types already handled from
 * the upload property. It then lists the distinct types in mgmt_ocm_upl_metrics, and for each
 * unlisted type that isConverged accepts, flags its metric rows and adds it to the list. The grown
 * list is merged back into the property and everything is committed together, so a type handled in
 * one run is skipped in later runs.
 */
package oracle.sysman.ccr.gcharvester.targettype.convergence;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.jdbc.OracleConnection;
import oracle.sysman.ccr.collector.targets.metadata.TargetMetadata;
import oracle.sysman.ccr.collector.targets.metadata.TargetMetadataManager;
import oracle.sysman.ccr.gcharvester.HarvesterException;
import oracle.sysman.ccr.gcharvester.util.GCHarvesterEnv;
import oracle.sysman.eml.ecm.track.TrackUtilities;

import org.apache.log4j.Category;

/**
 * Converged target types: those whose OCM metadata is EM's own
 * (CONVERGED="TRUE"). When a type becomes converged, its targets are sent
 * again in full; the types done are kept in the upload property
 * converged_target_types (a comma-separated list).
 */
public class ConvergenceUtil
{
    private static final Category s_log = Category.getInstance(ConvergenceUtil.class.getName());

    static final String TEST_TARGET_TYPE = "test_target_1";
    static final String CONVERGED_TYPES_PROP = "converged_target_types";

    public static boolean isConverged(String harvesterTargetType, String ocmTargetType, Connection conn)
    {
        // With both test switches on, test_target_1 counts as converged whatever its metadata
        // says.
        if (GCHarvesterEnv.isTestEnv() && GCHarvesterEnv.overrideTestConverged()
            && TEST_TARGET_TYPE.equals(harvesterTargetType))
        {
            return true;
        }
        // A type with no metadata is treated as not converged.
        TargetMetadata md = TargetMetadataManager.getTargetMetadata(harvesterTargetType);
        return md != null && md.isMetadataConverged();
    }

    /**
     * Marks for a full upload the tracked targets of the types that became converged.
     */
    public static void processPendingConvergedTargetTypes(OracleConnection conn) throws HarvesterException
    {
        try
        {
            ArrayList done = TrackUtilities.executePreparedStatement(conn,
                    "SELECT str_value FROM mgmt_ocm_upl_props WHERE name = '" + CONVERGED_TYPES_PROP + "'",
                    null, null, new int[] {1}, new int[] {4000}, false);
            String doneList = done == null ? null : (String)((Object[])done.get(0))[0];
            // The list is copied into an ArrayList because the one from Arrays.asList is
            // fixed-size and the add below would fail. A null result gives an empty list, and
            // "a,b" gives [a, b].
            List doneTypes = new ArrayList(Arrays.asList(doneList == null ? new String[0] : doneList.split(",")));

            ArrayList types = TrackUtilities.executePreparedStatement(conn,
                    "SELECT DISTINCT target_type FROM mgmt_ocm_upl_metrics", null, null,
                    new int[] {1}, new int[] {64}, false);
            boolean changed = false;
            for (int i = 0; types != null && i < types.size(); i++)
            {
                String type = (String)((Object[])types.get(i))[0];
                // Types already in the list are skipped, so their rows are not flagged again.
                if (!doneTypes.contains(type) && isConverged(type, type, conn))
                {
                    ArrayList binds = new ArrayList(1);
                    binds.add(new Object[] {type});
                    // Setting is_changed on every row of the type makes its targets go out again
                    // in full.
                    TrackUtilities.executePreparedStatement(conn,
                            "UPDATE mgmt_ocm_upl_metrics SET is_changed = 1 WHERE target_type = ?",
                            new int[] {1}, binds, null, null, false);
                    doneTypes.add(type);
                    changed = true;
                }
            }
            // The property is written only when this run added a type.
            if (changed)
            {
                StringBuffer list = new StringBuffer();
                for (int i = 0; i < doneTypes.size(); i++)
                {
                    // Joins with commas and no spaces, so [a, b, c] becomes "a,b,c", the form the
                    // split above reads back.
                    list.append(i > 0 ? "," : "").append(doneTypes.get(i));
                }
                ArrayList binds = new ArrayList(1);
                // The list is bound twice: once for the UPDATE branch and once for the INSERT
                // branch of the MERGE.
                binds.add(new Object[] {list.toString(), list.toString()});
                TrackUtilities.executePreparedStatement(conn,
                        "MERGE INTO mgmt_ocm_upl_props p USING dual ON (name = '" + CONVERGED_TYPES_PROP + "')"
                        + " WHEN MATCHED THEN UPDATE SET p.str_value = ?"
                        + " WHEN NOT MATCHED THEN INSERT (name, str_value) VALUES ('" + CONVERGED_TYPES_PROP + "', ?)",
                        new int[] {1, 1}, binds, null, null, false);
            }
            // One commit covers the flag updates and the property write together.
            conn.commit();
        }
        catch (Exception e)
        {
            String errMsg = "Failed to process converged target types: " + e.getMessage();
            s_log.error("GC OCM Harvester: " + errMsg);
            throw new HarvesterException(errMsg, e);
        }
    }
}
