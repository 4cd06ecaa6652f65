/*
 * Builds the ECM_OS_REGISTERED_SW metric result, with one value row for each named package in the
 * host's software inventory. fetch finds the host's OSInventory by hostname and reads the CPU
 * architecture once. For every package it walks the metric's column descriptors, upper-cases each
 * column name and looks it up in the map; populate then writes the matching cell. Null is returned
 * when the inventory, hostname, host entry or named packages are missing.
 */
package oracle.sysman.ccr.ocharvester;

import com.sun.hss.type.os.OperatingSystem;
import com.sun.hss.type.server.Server;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import oracle.sysman.ccr.collector.collectionMgr.CollectionResult;
import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
import oracle.sysman.ccr.collector.targets.metadata.ColumnDescriptor;
import oracle.sysman.ccr.collector.targets.metadata.Metric;

import org.apache.log4j.Category;

public class Metric_ECM_OS_REGISTERED_SW implements MetricFetcher
{
    private final static Category slog = Category.getInstance(Metric_ECM_OS_REGISTERED_SW.class.getName());

    private final static String SLASH = "/";
    private final static String COMMA = ",";

    private final static String METRIC_NAME = "ECM_OS_REGISTERED_SW";

    /*
     * These are the OC metrics map to the ECM_OS_REGISTERED_SW metric columns
     */
    private final static int OC_METRIC_PKG_NAME = 2;
    private final static int OC_METRIC_PKG_LOCATION = 3;
    private final static int OC_METRIC_PKG_VERSION = 4;
    private final static int OC_METRIC_PKG_ARCH = 5;

    /*
     * The keys are metadata columns for ECM_OS_REGISTERED_SW table. The values are the OC metrics.
     */
    private final static Map<String, Integer> OCM_to_oc_map = new HashMap<String, Integer>()
    {
        {
                // Keys are upper-case, so fetch upper-cases column names before the lookup; any
                // column not listed here is left unset in every row.
                put("NAME", OC_METRIC_PKG_NAME);
                put("VERSION", OC_METRIC_PKG_VERSION);
                put("INSTALLED_LOCATION", OC_METRIC_PKG_LOCATION);
                put("SOFTWARE_ARCHITECTURE", OC_METRIC_PKG_ARCH);
        }
    };

    /**
     * Writes one cell of the row for the given code; a code that matches none of the four
     * constants writes nothing.
     */
    static void populate(int ocm, ValueRow vrow, int idx, OSPackage sup, String arch)
    {
        switch (ocm)
        {
            case OC_METRIC_PKG_NAME:
                vrow.setValue(idx, sup.getName());
                break;
            case OC_METRIC_PKG_LOCATION:
                // The installed location is the same "/" for every package, whatever its type.
                vrow.setValue(idx, SLASH);
                break;
            case OC_METRIC_PKG_VERSION:
                String ver = null;
                // SVR4 packages carry a separate revision, which is appended after a comma:
                // version "1.2" with revision "3" gives "1.2,3"; other types use the version
                // alone.
                if (sup.getType() == OSPackage.PackageType.SVR4) {
                    ver = sup.getVersion() + COMMA + sup.getSVR4_Revision();
                } else {  //IPS/RPM
                    ver = sup.getVersion();
                }
                vrow.setValue(idx, ver);
                break;
            case OC_METRIC_PKG_ARCH:
                // When the architecture lookup failed, this cell is simply not set rather than set
                // to null.
                if (arch != null) {
                    vrow.setValue(idx, arch);
                }
                break;
        }
    }

    /**
     * Any exception from the OS object is swallowed and yields null, so a failed lookup only
     * leaves the architecture column empty instead of aborting the fetch.
     */
    private static String host_arch(OperatingSystem os)
    {
        String ma = null;
        try {
        	ma = os.getCpuArchitecture();
        } catch (Exception ex) {};
        
        return ma;    
    }

    @Override
    public CollectionResult fetch(Server server, OperatingSystem os, String name, Metric m, SoftwareInventory sw_inv)
    {
        CollectionResult cres = null;
        OSInventory osi;
        int nrows = 0; // count the number of rows in value result set

        if (sw_inv == null)
        {
            return null;
        }
        String hname = OpsCenterHarvesterUtil.os_hostname(os);
        if (hname != null)
        {
            osi = sw_inv.findhost(hname);
            // A host with no packages produces no result at all (null), not an empty one.
            if (osi != null && osi.getPackageCount() > 0)
            {
                Vector colDescs = m.getTblDesc().getColDescs();
                String marc = null;

                // Read once per fetch and shared by every row, since all packages belong to the
                // same host.
                marc = host_arch(os);

                MetricResult mres = new MetricResult();
                Set<OSPackage> plist = osi.getPackages();
                Iterator<OSPackage> psi = plist.iterator();
                while (psi.hasNext())
                {
                    OSPackage op = psi.next();
                    // Nameless packages are skipped before nrows is incremented, so nrows counts
                    // only rows actually added.
                    if (OpsCenterHarvesterUtil.is_empty(op.getName()))
                    {
                        continue;
                    }
                    nrows++;
                    ValueRow vrow = mres.addValueRow();
                    for (int idx = 0; idx < colDescs.size(); idx++)
                    {
                        String col = ((ColumnDescriptor)colDescs.elementAt(idx)).getColumnName();
                        Integer ocm;
                        ocm = OCM_to_oc_map.get(col.toUpperCase());
                        if (ocm != null)
                        {
                            populate(ocm.intValue(), vrow, idx, op, marc);
                        }
                    }
                }
                // If every package was skipped, null is returned even though a MetricResult was
                // created.
                if (nrows > 0)
                {
                    cres = new CollectionResult(METRIC_NAME, m.isIncremental(), false, m.getTblDesc(), mres);
                }
            }
        }

        return cres;
    }
}
