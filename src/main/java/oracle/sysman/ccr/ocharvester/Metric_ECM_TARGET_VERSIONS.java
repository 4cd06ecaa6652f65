/*
 * Produces the one-row ECM_TARGET_VERSIONS metric, whose only mapped column holds the OS version.
 * fetch checks that the metric, table descriptor and column list exist, adds one value row, and
 * for each column whose upper-cased name is in the map calls populate. populate takes the base
 * version from OpsCenterHarvesterUtil.os_base_and_update and writes "5." plus that base, but only
 * for Solaris-type systems. A result is returned only when some mapped cell ended up non-empty;
 * exceptions are logged and give null.
 */
package oracle.sysman.ccr.ocharvester;

import com.sun.hss.type.os.OperatingSystem;
import com.sun.hss.type.server.Server;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import oracle.sysman.ccr.collector.collectionMgr.CollectionResult;
import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
import oracle.sysman.ccr.collector.targets.metadata.ColumnDescriptor;
import oracle.sysman.ccr.collector.targets.metadata.Metric;
import oracle.sysman.ccr.collector.targets.metadata.TableDescriptor;

import org.apache.log4j.Category;

public class Metric_ECM_TARGET_VERSIONS implements MetricFetcher
{
    /**
     * Logging is controlled through log4j
     * 
     * log vars for log4j logging
     */
    private final static Category slog = Category.getInstance(Metric_ECM_TARGET_VERSIONS.class.getName());

    private final static String METRIC_NAME = "ECM_TARGET_VERSIONS";

    private final static int OC_METRIC_TARGET_VERSION = 1;

    /**
     * Error strings
     */
    private final static String OC_RETRIEVAL_ERROR = "Error retrieving OS data from Ops Center";

    /**
     * keys are the metadata columns for ECM_TARGET_VERSIONS table. values are the OC metrics
     */
    private final static Map<String, Integer> OCM_to_oc_map = new HashMap<String, Integer>()
    {
        {
                // The only mapped column; every other column in the table stays unset.
                put("TARGET_VERSION", OC_METRIC_TARGET_VERSION);
        }
    };

    static void populate(int ocm, ValueRow vrow, int idx, OperatingSystem os)
    {
        try
        {
            switch (ocm)
            {
                case OC_METRIC_TARGET_VERSION:
                    // Only element 0, the base version, is used here; any other elements are
                    // ignored.
                    String[] vinfo = OpsCenterHarvesterUtil.os_base_and_update(os);
                    String os_type = null;

                    // With no base version the cell is left unset, which fetch later treats as no
                    // data.
                    if (OpsCenterHarvesterUtil.is_empty(vinfo[0]))
                    {
                        break;
                    }
                    os_type = os.getType();
                    // The type check ignores case: base "11" on type "Solaris" gives "5.11". For
                    // any other OS type the cell stays unset, so fetch returns null for that host.
                    if (!OpsCenterHarvesterUtil.is_empty(os_type) && "solaris".equalsIgnoreCase(os_type))
                    {
                        // version = 5.11 or 5.10
                        vrow.setValue(idx, "5." + vinfo[0]);
                        break;
                    }
                    break;
            }
        }
        catch (Exception ex)
        {
            // Any exception while reading the OS data is logged and swallowed, which leaves the
            // cell unset; fetch then sees it as empty.
            slog.error(OC_RETRIEVAL_ERROR + ex);
        }
    }

    @Override
    public CollectionResult fetch(Server server, OperatingSystem os, String name, Metric m, SoftwareInventory sw_inv)
    {
        // Despite its name, this counts filled mapped cells, not rows; at most one row is ever
        // built.
        int nrows = 0; // count the number of rows in value result set
        if (m == null)
        {
            return null;
        }

        TableDescriptor tblDesc = m.getTblDesc();
        if (tblDesc == null)
        {
            return null;
        }

        Vector colDescs = tblDesc.getColDescs();
        if (colDescs == null)
        {
            return null;
        }
        
	    MetricResult mres = new MetricResult();
	    if (mres == null) {
	    	return null;
	    }

        CollectionResult cres = null;
        try
        {
            ValueRow vrow = mres.addValueRow();
            if (vrow == null) {
                return null;
            }
            
            for (int idx = 0; idx < colDescs.size(); idx++)
            {
                String col = ((ColumnDescriptor)colDescs.elementAt(idx)).getColumnName();
                Integer ocm;
                ocm = OCM_to_oc_map.get(col.toUpperCase());
                if (ocm != null)
                {
                    populate(ocm.intValue(), vrow, idx, os);
                    // Checked after populate, because populate may leave the cell unset; only a
                    // non-empty value counts towards producing a result.
                    if (!OpsCenterHarvesterUtil.is_empty(vrow.getValue(idx)))
                    {
                        nrows++;
                    }
                }
            }

            if (nrows > 0)
            {
                cres = new CollectionResult(METRIC_NAME, m.isIncremental(), false, m.getTblDesc(), mres);
            }
        }
        catch (Exception ex)
        {
            // An exception from creating the row or reading a column descriptor is logged, and
            // cres stays null.
            slog.error(OC_RETRIEVAL_ERROR + ex);
        }
        return cres;
    }
}
