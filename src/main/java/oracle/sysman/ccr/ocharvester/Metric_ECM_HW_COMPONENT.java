package oracle.sysman.ccr.ocharvester;

import com.sun.hss.type.os.OperatingSystem;
import com.sun.hss.type.server.Server;

import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import oracle.sysman.ccr.collector.collectionMgr.CollectionResult;
import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.targets.metadata.Metric;
import oracle.sysman.ccr.collector.targets.metadata.TableDescriptor;

/**
 * This fetchlet fetches the metric:
 *
 * ECM_HW_COMPONENT
 *
 * from the Ops Center Server object, one FRU type at a time.
 */
public class Metric_ECM_HW_COMPONENT
    implements MetricFetcher {
    /**
     * Log category keyed by this class's name.
     */
    private static final org.apache.log4j.Category slog =
        org.apache.log4j.Category.getInstance(Metric_ECM_HW_COMPONENT.class.getName());
    static final String METRIC_NAME = "ECM_HW_COMPONENT";

    /**
     * Column codes for component rows, keyed by column name in OCM_to_oc_map.
     */
    public static final int OC_METRIC_FRU_NAME = 1;
    public static final int OC_METRIC_FRU_MANUFACTURER = 2;
    public static final int OC_METRIC_FRU_TYPE = 3;
    public static final int OC_METRIC_FRU_SIZE = 4;
    public static final int OC_METRIC_FRU_PARTNO = 5;
    public static final int OC_METRIC_FRU_SERIALNO = 6;
    public static final int OC_METRIC_FRU_PCI_ID = 7;

    public static final Map<String, Integer> OCM_to_oc_map = new java.util.HashMap<String, Integer>()
        {
            {
                this.put("NAME", OC_METRIC_FRU_NAME);
                this.put("MANUFACTURER", OC_METRIC_FRU_MANUFACTURER);
                this.put("TYPE", OC_METRIC_FRU_TYPE);
                this.put("SIZE_IN_BYTES", OC_METRIC_FRU_SIZE);
                this.put("PART_NUMBER", OC_METRIC_FRU_PARTNO);
                this.put("SERIAL_NUMBER", OC_METRIC_FRU_SERIALNO);
                this.put("PCI_ID", OC_METRIC_FRU_PCI_ID);
            }
        };

    // fetchers for the different types of FRUs that
    // we need to support.
    private static final Map<String, FRUFetcher> FRU_map = new java.util.HashMap<String, FRUFetcher>()
        {
            {
                this.put("MEMORY", new FRU_Memory());
                this.put("DISK-DRIVE", new FRU_DiskDrive());
                this.put("BOARD", new FRU_Board());
                this.put("IO-UNIT", new FRU_IOUnit());
                this.put("POWER-SUPPLY", new FRU_Power_Supply());
                this.put("COOLING-FAN", new FRU_Fan());
                this.put("CPU", new FRU_CPU());
            }
        };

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
        // Returns null unless at least one row was produced, including when metric, its table
        // descriptor or its columns are null.
        CollectionResult crv = null;
        MetricResult mrs = null;
        int rows = 0;

        if (metric != null) {
            TableDescriptor td;
            if ((td = metric.getTblDesc()) != null) {
                Vector cds;

                if ((cds = td.getColDescs()) != null) {
                    mrs = new MetricResult();
                    Iterator it = FRU_map.entrySet().iterator();
                    Map.Entry entry;

                    // for each FRU type...
                    while (it.hasNext()) {
                        entry = (Map.Entry) it.next();

                        String etype = (String) entry.getKey();
                        FRUFetcher fetcher = (FRUFetcher) entry.getValue();

                        // fetch {value rows}.
                        rows += fetcher.fetch(s, mrs, cds, etype);
                    }
                }
            }
        }

        // set the return value (us) if we had any rows of data
        if (rows > 0) {
            // Reaching here with rows > 0 implies metric was non-null, so metric.isIncremental()
            // is safe to call.
            if (mrs != null) {
                crv = new CollectionResult(METRIC_NAME, metric.isIncremental(), false, metric.getTblDesc(), mrs);
            }
        }

        return crv;
    }
}


/* EOF */
