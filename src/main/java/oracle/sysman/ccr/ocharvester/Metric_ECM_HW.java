/*
 * Builds the single row of the ECM_HW metric from an Ops Center Server and its OperatingSystem.
 * fetch walks the column descriptors of the metric's table, upper-cases each column name and looks
 * it up in OCM_to_oc_map; each code found is passed to populate with the column's index. populate
 * dispatches on the code to a static helper or a direct getter and writes the value into that
 * column. Helpers catch their own exceptions and return zero or a partial sum, and populate logs
 * anything that escapes a case. Columns with no map entry, or whose value is missing, stay unset.
 */
package oracle.sysman.ccr.ocharvester;

import com.sun.hss.domain.types.CpuInfo;
import com.sun.hss.domain.types.CpuInfoSet;
import com.sun.hss.domain.types.FanInfo;
import com.sun.hss.domain.types.FanInfoSet;
import com.sun.hss.domain.types.LocalDiskInfo;
import com.sun.hss.domain.types.LocalDiskInfoSet;
import com.sun.hss.domain.types.MemoryInfo;
import com.sun.hss.domain.types.MemoryInfoSet;
import com.sun.hss.domain.types.PowerSupplyInfo;
import com.sun.hss.domain.types.PowerSupplyInfoSet;
import com.sun.hss.type.os.OperatingSystem;
import com.sun.hss.type.server.Server;

import java.math.BigInteger;
import java.util.Map;

import oracle.sysman.ccr.collector.collectionMgr.CollectionResult;
import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
import oracle.sysman.ccr.collector.targets.metadata.ColumnDescriptor;
import oracle.sysman.ccr.collector.targets.metadata.Metric;

/**
 * This fetchlet fetches the metric:
 *
 * ECM_HW
 *
 * from the Ops Center Server and OperatingSystem objects.
 */
public class Metric_ECM_HW
    implements MetricFetcher {
    /**
     * Used only by populate to log exceptions that escape a switch case.
     */
    private static final org.apache.log4j.Category slog = org.apache.log4j.Category.getInstance(
        Metric_ECM_HW.class.getName());
    /**
     * Metric name passed into every CollectionResult that fetch builds.
     */
    private static final String METRIC_NAME = "ECM_HW";

    // If this map changes, the switch() in populate() also needs to change.
    private static final int OC_METRIC_HOSTNAME = 1;
    private static final int OC_METRIC_DOMAIN = 2;
    private static final int OC_METRIC_MACHINE_ARCHITECTURE = 3;
    /**
     * This code has no entry in OCM_to_oc_map, so fetch never passes it to populate.
     */
    private static final int OC_METRIC_CLOCK_FREQ = 4;
    private static final int OC_METRIC_MEMORY_SIZE = 5;
    private static final int OC_METRIC_LOCAL_DISK_SPACE = 6;
    private static final int OC_METRIC_CPU_COUNT = 7;
    private static final int OC_METRIC_FAN_COUNT = 8;
    private static final int OC_METRIC_POWER_SUPPLY_COUNT = 9;
    private static final int OC_METRIC_SYSTEM_SERIAL_NUMBER = 10;
    private static final int OC_METRIC_HOSTID = 11;
    private static final int OC_METRIC_VENDOR = 12;
    private static final int OC_METRIC_SYSTEM_CONFIG = 13;
    private static final int OC_METRIC_PHYSICAL_CPU_COUNT = 14;
    private static final int OC_METRIC_LOGICAL_CPU_COUNT = 15;

    /**
     * Keys are upper-case because fetch upper-cases each column name before the lookup, so
     * matching ignores case. The double-brace initializer fills an anonymous HashMap subclass
     * once, at class initialization, and afterwards the map is only read.
     */
    private static final Map<String, Integer> OCM_to_oc_map = new java.util.HashMap<String, Integer>()
        {
            {
                this.put("HOSTNAME", OC_METRIC_HOSTNAME);
                this.put("DOMAIN", OC_METRIC_DOMAIN);
                this.put("MACHINE_ARCHITECTURE", OC_METRIC_MACHINE_ARCHITECTURE);
                this.put("MEMORY_SIZE_IN_MB", OC_METRIC_MEMORY_SIZE);
                this.put("LOCAL_DISK_SPACE_IN_GB", OC_METRIC_LOCAL_DISK_SPACE);
                this.put("CPU_COUNT", OC_METRIC_CPU_COUNT);
                this.put("FAN_COUNT", OC_METRIC_FAN_COUNT);
                this.put("POWER_SUPPLY_COUNT", OC_METRIC_POWER_SUPPLY_COUNT);
                this.put("SYSTEM_SERIAL_NUMBER", OC_METRIC_SYSTEM_SERIAL_NUMBER);
                this.put("HOST_ID", OC_METRIC_HOSTID);
                this.put("VENDOR_NAME", OC_METRIC_VENDOR);
                this.put("SYSTEM_CONFIG", OC_METRIC_SYSTEM_CONFIG);
                this.put("PHYSICAL_CPU_COUNT", OC_METRIC_PHYSICAL_CPU_COUNT);
                this.put("LOGICAL_CPU_COUNT", OC_METRIC_LOGICAL_CPU_COUNT);
            }
        };

    /**
     * Uses the OS friendly name first. Falls back to the Server's name only when the OS call
     * throws, for example a NullPointerException when os is null. If the OS call returns null
     * without throwing, there is no fallback and null is returned, so populate leaves the column
     * unset.
     */
    static private String hostname(Server s, OperatingSystem os) {
        String hostname = null;
        try {
            hostname = os.getUserFriendlyName();
        } catch (Exception e1) {
            try {
                hostname = s.getUserFriendlyName();
            } catch (Exception e2) {
            }
        }
        return hostname;
    }

    /**
     * Counts the non-null entries of the power supply set. A null set, a null array or any
     * exception gives the count reached so far, which is usually 0.
     */
    static private int power_supply_count(Server s) {
        int count = 0;
        try {
            PowerSupplyInfoSet psset = s.getPowerSupplySet();
            if (psset != null) {
                PowerSupplyInfo[] ps = psset.getValues();
                if (ps != null) {
                    for (int i = 0; i < ps.length; i++) {
                        if (ps[i] != null) {
                            count++;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return count;
    }

    /**
     * Counts fans the same way as power_supply_count: it counts non-null entries and returns 0
     * when the set or the array is missing.
     */
    static private int fan_count(Server s) {
        int count = 0;
        try {
            FanInfoSet fanset = s.getFanSet();
            if (fanset != null) {
                FanInfo[] fiv = fanset.getValues();
                if (fiv != null) {
                    for (int i = 0; i < fiv.length; i++) {
                        if (fiv[i] != null) {
                            count++;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return count;
    }

    /**
     * Sums the disk capacities as a BigInteger so a large total cannot overflow during the
     * addition. Any exception, such as a null array entry, returns 0 instead of a partial sum.
     */
    public static long local_disk_capacity(OperatingSystem os) {
        BigInteger total_bytes = BigInteger.ZERO;
        try {
            LocalDiskInfoSet lset = os.getLocalDiskInfos();
            if (lset != null) {
                LocalDiskInfo[] lina = lset.getValues();
                if (lina != null && lina.length > 0) {
                    for (int i = 0; i < lina.length; i++) {
                        total_bytes = total_bytes.add(BigInteger.valueOf(lina[i].getCapacity()));
                    }
                }
            }
        } catch (Exception e) {
            return 0;
        }

        // convert to whole gigabytes (truncated)
        total_bytes = total_bytes.divide(BigInteger.valueOf(OpsCenterHarvesterUtil.ONE_GIG));
        return total_bytes.longValue();
    }

    // cores metric
    static private int cpu_count(Server s) {
        int cpucount = 0;
        int coreno = 0;
        try {
            CpuInfoSet cpuSet = s.getCpuInfos();
            if (cpuSet != null) {
                CpuInfo[] cpu = cpuSet.getValues();

                if (cpu != null) {
                    for (int i = 0; i < cpu.length; i++) {
                        if (cpu[i] != null) {
                            Integer coreCount = cpu[i].getCoreCount();
                            if (coreCount != null) {
                                coreno = coreCount.intValue();
                                if (coreno > 0) {
                                    cpucount += coreno;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return cpucount;
    }

    // cpu threads
    static private int logical_cpu_count(Server s) {
        int cpucount = 0;
        int coreno = 0;
        int threads = 1;
        try {
            CpuInfoSet cpuSet = s.getCpuInfos();
            if (cpuSet != null) {
                CpuInfo[] cpu = cpuSet.getValues();

                if (cpu != null) {
                    for (int i = 0; i < cpu.length; i++) {
                        if (cpu[i] != null) {
                            Integer coreCount = cpu[i].getCoreCount();
                            if (coreCount != null) {
                                coreno = coreCount.intValue();
                                threads = cpu[i].getThreadCount();
                                if (coreno > 0 && threads > 0) {
                                    cpucount += coreno * threads;
                                }
                            }
                        }
                    }

                    // If no entry gave usable counts, the number of array slots is used instead,
                    // null slots included. For example, three entries without counts give 3.
                    if (cpucount == 0) {
                        if (cpu.length > 0) {
                            cpucount = cpu.length;
                        }
                    }
                }
            }

        } catch (Exception e) {
        }
        return cpucount;
    }

    // physical cpu count
    static private int physical_cpu_count(Server s) {
        int cpucount = 0;

        try {
            CpuInfoSet cpuSet = s.getCpuInfos();

            if (cpuSet != null) {
                CpuInfo[] cpu = cpuSet.getValues();

                if (cpu != null) {
                    for (int i = 0; i < cpu.length; i++) {
                        if (cpu[i] != null) {
                            Integer coreCount = cpu[i].getCoreCount();
                            if ((coreCount != null && coreCount.intValue() >= 0) || cpu[i].getThreadCount() >= 0) {
                                cpucount++;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        return cpucount;
    }

    /**
     * Return the memory size of the system, in whole megabytes (truncated).
     */
    public static long memory_size(Server s) {
        long memtotal = 0;
        try {
            MemoryInfoSet miset = s.getMemoryInfos();
            if (miset != null) {
                MemoryInfo[] mi = miset.getValues();
                if (mi != null) {
                    for (int i = 0; i < mi.length; i++) {
                        memtotal += mi[i].getSize();
                    }
                }
            }
        } catch (Exception e) {
            // keep what was summed so far.
        }

        // convert to megabytes
        memtotal = memtotal / OpsCenterHarvesterUtil.ONE_MEG;
        return memtotal;
    }

    /**
     * Query the metric, and populate the row.
     *
     * @param mcode the OC metric we are querying [one of the constants above]
     * @param row the ValueRow to populate
     * @param colno the column number to set
     * @param s the OC Server object
     * @param os the OC OperatingSystem object.
     */
    static void populate(int mcode, ValueRow row, int colno, Server s, OperatingSystem os) {
        try {
            switch (mcode) {
                case OC_METRIC_FAN_COUNT: {
                    int value = fan_count(s);
                    // A fan count of 0 leaves the column unset instead of writing 0.
                    if (value > 0) {
                        row.setValue(colno, value);
                    }

                    break;
                }

                case OC_METRIC_POWER_SUPPLY_COUNT: {
                    int value = power_supply_count(s);
                    if (value > 0) {
                        row.setValue(colno, value);
                    }

                    break;
                }

                // A CPU count of 0 is reported as 1.0F, so this column is always filled.
                case OC_METRIC_CPU_COUNT: {
                    int value = cpu_count(s);
                    if (value > 0) {
                        row.setValue(colno, value);
                    } else {
                        row.setValue(colno, 1.0F);
                    }

                    break;
                }

                case OC_METRIC_SYSTEM_SERIAL_NUMBER: {
                    String serialno = s.getSerialNumber();

                    if (serialno != null) {
                        // Leading and trailing whitespace is stripped from the serial number; a
                        // null serial leaves the column unset.
                        row.setValue(colno, serialno.trim());
                    }

                    break;
                }

                case OC_METRIC_LOCAL_DISK_SPACE: {
                    // Disk space comes only from the OS object. With os null, or with a total
                    // under one gigabyte, the column stays unset.
                    if (os != null) {
                        long value = local_disk_capacity(os);
                        if (value > 0) {
                            row.setValue(colno, value);
                        }
                    }
                    break;
                }

                case OC_METRIC_HOSTID: {
                    if (os != null) {
                        // The host id is written as returned; only a null os skips it.
                        row.setValue(colno, os.getHostId());
                    }

                    break;
                }
                case OC_METRIC_CLOCK_FREQ: {
                    // not collected
                    break;
                }

                // An empty case with no break: DOMAIN runs the HOSTNAME code, so the domain column
                // receives the same host name.
                case OC_METRIC_DOMAIN: {
                }

                // fall through
                case OC_METRIC_HOSTNAME: {
                    String hostname = hostname(s, os);
                    if (hostname != null) {
                        row.setValue(colno, hostname);
                    }

                    break;
                }

                case OC_METRIC_MACHINE_ARCHITECTURE: {
                    // The OS CPU architecture is preferred; the Server hardware class is used only
                    // when os is null.
                    if (os != null) {
                        row.setValue(colno, os.getCpuArchitecture());
                    } else {
                        row.setValue(colno, s.getMachineHardwareClass());
                    }

                    break;
                }

                case OC_METRIC_MEMORY_SIZE: {
                    long msize = memory_size(s);
                    // Written unconditionally, so memory that could not be read shows as 0, unlike
                    // the disk and fan columns.
                    row.setValue(colno, msize);
                    break;
                }

                case OC_METRIC_SYSTEM_CONFIG: {
                    String model = s.getModel();
                    boolean modelSet = false;

                    // Model first; when it is empty, the same OS/Server fallback as
                    // MACHINE_ARCHITECTURE fills the column.
                    if (!OpsCenterHarvesterUtil.is_empty(model)) {
                        modelSet = true;
                        row.setValue(colno, model);
                    }

                    if (!modelSet) {
                        if (os != null) {
                            modelSet = true;
                            row.setValue(colno, os.getCpuArchitecture());
                        } else {
                            row.setValue(colno, s.getMachineHardwareClass());
                        }
                    }
                    break;
                }

                case OC_METRIC_VENDOR: {
                    String vendor = s.getManufacturer();
                    // Written even when the manufacturer is null.
                    row.setValue(colno, vendor);
                    break;
                }

                case OC_METRIC_PHYSICAL_CPU_COUNT: {
                    int value = physical_cpu_count(s);
                    if (value > 0) {
                        row.setValue(colno, value);
                    } else {
                        // If physical_cpu_count finds nothing, 1.0F is written instead.
                        row.setValue(colno, 1.0F);
                    }

                    break;
                }

                case OC_METRIC_LOGICAL_CPU_COUNT: {
                    int value = logical_cpu_count(s);
                    if (value > 0) {
                        row.setValue(colno, value);
                    } else {
                        // Logical CPU count falls back to 1.0F in the same way.
                        row.setValue(colno, 1.0F);
                    }

                    break;
                }
            }
        } catch (Exception e) {
            slog.error("Error fetching HW info from Ops Center:  " + e);
        }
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
        MetricResult mrs;

        @SuppressWarnings("unchecked")
        java.util.Vector<ColumnDescriptor> cds = metric.getTblDesc().getColDescs();

        mrs = new MetricResult();
        // Exactly one row per fetch; every mapped column is written into it.
        ValueRow row = mrs.addValueRow();
        // The column's position i in the table descriptor is the index populate writes to, so
        // values follow descriptor order.
        for (int i = 0; i < cds.size(); i++) {
            String ocmetric = cds.elementAt(i).getColumnName();

            int code;
            Integer tmpInt;
            // Column names without a map entry are skipped and stay empty in the row.
            if ((tmpInt = OCM_to_oc_map.get(ocmetric.toUpperCase())) != null) {
                code = tmpInt.intValue();
                populate(code, row, i, s, os);
            }
        }

        // Always returns a result, even if every column stayed unset.
        return new CollectionResult(METRIC_NAME, metric.isIncremental(), false, metric.getTblDesc(), mrs);
    }
}


/* EOF */
