/*
 * Builds the ECM_HW_CPU metric with one row for each CPU entry of an Ops Center Server. fetch
 * reads the CpuInfoSet and runs sanity_check_cpuset on it. If the check fails, the entries are
 * replaced by a single CpuInfo that make_sane_cpuvalue builds from the first entry or from
 * defaults. For each non-null CPU a row is added, and every column whose upper-cased name is in
 * OCM_to_oc_map is filled by populate, which applies fallbacks for vendor, model, core count and
 * hyperthreading. fetch returns null when no row was produced.
 */
package oracle.sysman.ccr.ocharvester;

import com.sun.hss.domain.types.CpuInfo;
import com.sun.hss.domain.types.CpuInfoSet;
import com.sun.hss.type.os.OperatingSystem;
import com.sun.hss.type.server.Server;

import java.util.Map;

import oracle.sysman.ccr.collector.collectionMgr.CollectionResult;
import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
import oracle.sysman.ccr.collector.targets.metadata.ColumnDescriptor;
import oracle.sysman.ccr.collector.targets.metadata.Metric;

/**
 * This fetchlet fetches the metric:
 *
 * ECM_HW_CPU
 *
 * from the CPU information of the Ops Center Server object, one row per CPU.
 */
public class Metric_ECM_HW_CPU
    implements MetricFetcher {
    private static final org.apache.log4j.Category slog = org.apache.log4j.Category.getInstance(
        Metric_ECM_HW_CPU.class.getName());
    private static final String METRIC_NAME = "ECM_HW_CPU";

    // If this map changes, the switch() in populate() also needs to change.
    private static final int OC_METRIC_CPU_VENDOR = 1;
    private static final int OC_METRIC_CPU_FREQ = 2;
    private static final int OC_METRIC_CPU_MODEL = 3;
    private static final int OC_METRIC_CPU_SIBLINGS = 4;
    private static final int OC_METRIC_CPU_NCORES = 5;
    private static final int OC_METRIC_CPU_INSTANCE_COUNT = 6;
    private static final int OC_METRIC_CPU_HYPERTHREADED = 7;

    /**
     * Keys are upper-case, and fetch upper-cases column names before the lookup.
     */
    private static final Map<String, Integer> OCM_to_oc_map = new java.util.HashMap<String, Integer>()
        {
            {
                this.put("VENDOR_NAME", OC_METRIC_CPU_VENDOR);
                this.put("FREQ_IN_MHZ", OC_METRIC_CPU_FREQ);
                this.put("IMPL", OC_METRIC_CPU_MODEL);
                this.put("SIBLINGS", OC_METRIC_CPU_SIBLINGS);
                this.put("IS_HYPERTHREAD_ENABLED", OC_METRIC_CPU_HYPERTHREADED);
                this.put("INSTANCE_COUNT", OC_METRIC_CPU_INSTANCE_COUNT);
                this.put("NUM_CORES", OC_METRIC_CPU_NCORES);
            }
        };

    /**
     * Query the metric, and populate the row.
     *
     * @param mcode the OC metric we are querying [one of the constants above]
     * @param row the ValueRow to populate
     * @param colno the column number to set
     * @param cv the OC CpuInfo object.
     */
    private static void populate(int mcode, ValueRow row, int colno, CpuInfo cv) {
        // Any getter exception is logged and leaves this column unset; the other columns of the
        // row are still filled by their own calls.
        try {
            switch (mcode) {
                // An empty manufacturer is replaced with a fixed vendor string when the
                // architecture contains "sparc" in any case, otherwise with "Unknown"; either way
                // the column is filled.
                case OC_METRIC_CPU_VENDOR:
                    String vendor = cv.getManufacturer();
                    if (OpsCenterHarvesterUtil.is_empty(vendor)) {
                        String arch = cv.getArchitecture();

                        if (arch != null && arch.toLowerCase().indexOf("sparc") != -1) {
                            vendor = "Oracle Corporation";
                        } else {
                            vendor = "Unknown";
                        }
                    }
                    row.setValue(colno, vendor);
                    break;

                case OC_METRIC_CPU_FREQ:
                    int freq = cv.getSpeed();
                    // A speed of 0 or below leaves the column unset.
                    if (freq > 0) {
                        row.setValue(colno, freq);
                    }
                    break;
                case OC_METRIC_CPU_MODEL:
                    String model = cv.getModel();
                    // A null or empty model falls back to the architecture; if both are missing,
                    // the column stays unset.
                    if (model == null || model.length() <= 0) {
                        model = cv.getArchitecture();
                        if (model != null) {
                            row.setValue(colno, model);
                        }
                    } else {
                        row.setValue(colno, model);
                    }
                    break;
                case OC_METRIC_CPU_SIBLINGS:
                    // Thread count is reported as siblings only when it is positive.
                    int siblings = cv.getThreadCount();
                    if (siblings > 0) {
                        row.setValue(colno, siblings);
                    }
                    break;
                case OC_METRIC_CPU_INSTANCE_COUNT:
                    // Each row stands for one CPU entry, so the instance count is always 1.0F.
                    row.setValue(colno, 1.0F);
                    break;
                case OC_METRIC_CPU_NCORES:
                    // A null Integer core count throws a NullPointerException when unboxed; the
                    // catch below logs it and the column stays unset. Counts of 0 or below become
                    // 1.0F.
                    int ncores = cv.getCoreCount();
                    if (ncores > 0) {
                        row.setValue(colno, ncores);
                    } else {
                        row.setValue(colno, 1.0F);
                    }
                    break;

                case OC_METRIC_CPU_HYPERTHREADED:
                    Integer coreCount = cv.getCoreCount();
                    int threadCount = cv.getThreadCount();

                    // 1.0F only when threads outnumber cores: 4 cores with 8 threads give 1.0F,
                    // while 4 cores with 4 threads, or a null core count, give 0.0F.
                    if (threadCount > 0 && coreCount != null && coreCount > 0 && threadCount > coreCount) {

                        row.setValue(colno, 1.0F);
                    } else {
                        row.setValue(colno, 0.0F);
                    }
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            slog.error("Error fetching CPU info from Ops Center:  " + e);
        }
    }

    /**
     * Build a single substitute CPU entry from the first reported CPU,
     * used when the reported CPU data looks inconsistent.
     */
    private CpuInfo[] make_sane_cpuvalue(CpuInfoSet cpuset) {
        // These defaults apply when the set has no entries. In that case fetch still emits one row
        // built from them.
        String architecture = "unknown";
        String manufacturer = null;
        String implementation = "unknown";
        String name = "cpu0";
        int freq = 1000;
        int ncpus = 1;
        CpuInfo[] rv = null;

        CpuInfo[] ci = cpuset.getValues();
        if (ci != null && ci.length >= 1) {
            String tstr;

            if (!OpsCenterHarvesterUtil.is_empty((tstr = ci[0].getArchitecture()))) {
                architecture = tstr;
            }

            if (!OpsCenterHarvesterUtil.is_empty((tstr = ci[0].getManufacturer()))) {
                manufacturer = tstr;
            }

            if (!OpsCenterHarvesterUtil.is_empty((tstr = ci[0].getName()))) {
                name = tstr;
            }

            if (!OpsCenterHarvesterUtil.is_empty((tstr = ci[0].getModel()))) {
                implementation = tstr;
            }

            // The speed is copied even when it is 0 or negative, which replaces the default of
            // 1000; populate then skips the frequency column.
            freq = ci[0].getSpeed();
            // ncpus counts every array slot, null ones included; five slots give 5.
            ncpus = ci.length;
        }

        // single CPU entry with a fixed name
        CpuInfo cpuinfo = new CpuInfo("CPU0", null, null, manufacturer, architecture, freq, implementation,
            new Integer(1), ncpus);

        // The result always holds exactly one entry, so fetch emits a single row whatever the
        // reported count.
        rv = new CpuInfo[1];
        rv[0] = cpuinfo;
        return rv;
    }

    /**
     * True only for a non-empty array in which every non-null entry has a non-null, non-negative
     * core count and a non-negative thread count. Null entries are skipped and do not fail the
     * check, and the loop stops at the first failing entry. For example, entries with core counts
     * 2 and null give false.
     */
    private static boolean sanity_check_cpuset(CpuInfoSet cpuset) {
        boolean rv = false;

        CpuInfo[] ci = cpuset.getValues();
        if (ci != null && ci.length >= 1) {
            rv = true;
            for (int i = 0; i < ci.length && rv; i++) {
                if (ci[i] != null) {
                    if (ci[i].getCoreCount() == null || ci[i].getCoreCount().intValue() < 0 || ci[i].getThreadCount() < 0) {
                        rv = false;
                    }
                }
            }
        }
        return rv;
    }

    /**
     * Retrieve data for the metric.
     *
     * @param s OC Server object
     * @param os OC OperatingSystem object
     * @param target unused
     * @param metric The metric definition
     * @param swi unused
     */
    @Override
    public CollectionResult fetch(Server s, OperatingSystem os, String target, Metric metric, SoftwareInventory swi) {
        CollectionResult crv = null;
        // Counts the rows added, so a set without usable entries yields a null result.
        int rows = 0;

        @SuppressWarnings("unchecked")
        java.util.Vector<ColumnDescriptor> cds = metric.getTblDesc().getColDescs();

        MetricResult mrs = new MetricResult();

        try {
            CpuInfoSet cpuset = s.getCpuInfos();
            if (cpuset != null) {
                CpuInfo[] ci;

                // If the reported CPU data looks inconsistent, substitute
                // a single CPU object built from the first entry.
                if (!sanity_check_cpuset(cpuset)) {
                    // The substitute collapses all CPUs into one row whose values come from the
                    // first entry.
                    ci = make_sane_cpuvalue(cpuset);
                } else {
                    ci = cpuset.getValues();
                }

                if (ci != null) {
                    for (int x = 0; x < ci.length; x++) {
                        if (ci[x] != null) {
                            // Only non-null entries produce rows, so null slots do not shift or
                            // add rows.
                            rows++;

                            ValueRow row = mrs.addValueRow();

                            // The column index i becomes colno, so values land in descriptor
                            // order.
                            for (int i = 0; i < cds.size(); i++) {
                                String ocmetric = cds.elementAt(i).getColumnName();

                                int code;
                                Integer tmpInt;
                                if ((tmpInt = OCM_to_oc_map.get(ocmetric.toUpperCase())) != null) {
                                    code = tmpInt.intValue();
                                    populate(code, row, i, ci[x]);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Rows added before the exception are kept and still returned when rows is above 0.
            slog.error("Error fetching CPU info from Ops Center:  " + e);
        }

        // Returns null when the CPU set is null or every entry is null.
        if (rows > 0) {
            crv = new CollectionResult(METRIC_NAME, metric.isIncremental(), false, metric.getTblDesc(), mrs);
        }

        return crv;
    }
}


/* EOF */
