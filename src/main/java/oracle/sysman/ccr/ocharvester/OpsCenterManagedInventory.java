/*
 * Uses a JMX MBeanServerConnection to collect and log server inventory from management services.
 * Proxies for the server-management, gear and switch services are built on demand. retrieveAssets
 * walks the gear object names, keeps those of type "Server", and fetches each server along with
 * its associated operating system when one exists. It stores each pair as an OCSystem keyed by the
 * server's name. getSwitches and getChassis each fetch their objects in one batch call. topodump
 * takes the map from retrieveAssets and writes each server's properties, hardware sections and OS
 * details to the debug log through the pr_ helpers, which share prval for string formatting.
 */
package oracle.sysman.ccr.ocharvester;

import com.sun.cacao.ObjectNameFactory;
import com.sun.hss.domain.MXBeanProxyFactory;
import com.sun.hss.domain.types.BoardInfo;
import com.sun.hss.domain.types.BoardInfoSet;
import com.sun.hss.domain.types.CpuInfo;
import com.sun.hss.domain.types.CpuInfoSet;
import com.sun.hss.domain.types.DiskInfo;
import com.sun.hss.domain.types.DiskInfoSet;
import com.sun.hss.domain.types.FirmwareInfo;
import com.sun.hss.domain.types.FirmwareInfoSet;
import com.sun.hss.domain.types.HardDiskInfo;
import com.sun.hss.domain.types.HardDiskInfoSet;
import com.sun.hss.domain.types.IOUnitInfo;
import com.sun.hss.domain.types.IOUnitInfoSet;
import com.sun.hss.domain.types.InterfaceInfo;
import com.sun.hss.domain.types.InterfaceInfoSet;
import com.sun.hss.domain.types.LocalDiskInfo;
import com.sun.hss.domain.types.LocalDiskInfoSet;
import com.sun.hss.domain.types.MemoryInfo;
import com.sun.hss.domain.types.MemoryInfoSet;
import com.sun.hss.type.os.OperatingSystem;
import com.sun.hss.type.server.Server;
import com.sun.hss.type.servercontainer.ServerContainer;
import com.sun.hss.type.switchmgmt.Switch;
import com.sun.xvm.services.gear.GearServiceMXBean;
import com.sun.xvm.services.svrmgmt.SvrMgmtServiceMXBean;
import com.sun.xvm.services.switchmgmt.SwitchServiceMXBean;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import org.apache.log4j.Category;

public class OpsCenterManagedInventory {

    /**
     * Shared by every static method here; most output goes through debug, so the inventory dump
     * only appears when debug is enabled for this class's category.
     */
    private static final Category slog = Category.getInstance(
            OpsCenterManagedInventory.class.getName());

    /**
     * Builds a new proxy on every call, using the ObjectName that ObjectNameFactory derives from
     * the MXBean interface; nothing is cached, and any lookup or connection failure propagates to
     * the caller as a checked Exception.
     */
    public static SvrMgmtServiceMXBean getSvrMgmtService(MBeanServerConnection mbs)
            throws Exception {
        return (SvrMgmtServiceMXBean) MXBeanProxyFactory.newProxyInstance(mbs,
                new ObjectNameFactory(SvrMgmtServiceMXBean.class)
                .getObjectName(SvrMgmtServiceMXBean.class, null),
                SvrMgmtServiceMXBean.class, false);
    }

    /**
     * Same proxy construction as getSvrMgmtService, for the gear service that lists gear object
     * names and their associations.
     */
    public static GearServiceMXBean getGearService(MBeanServerConnection mbs)
            throws Exception {
        return (GearServiceMXBean) MXBeanProxyFactory.newProxyInstance(mbs,
                new ObjectNameFactory(GearServiceMXBean.class)
                .getObjectName(GearServiceMXBean.class, null),
                GearServiceMXBean.class, false);
    }

    /**
     * Same proxy construction, for the switch service used only by getSwitches.
     */
    public static SwitchServiceMXBean getSwitchService(MBeanServerConnection mbs)
            throws Exception {
        return (SwitchServiceMXBean) MXBeanProxyFactory.newProxyInstance(mbs,
                new ObjectNameFactory(SwitchServiceMXBean.class)
                .getObjectName(SwitchServiceMXBean.class, null),
                SwitchServiceMXBean.class, false);
    }

    /**
     * Matches the ObjectName's "type" key property against s, ignoring case, so "type=server"
     * matches "Server"; a name with no "type" key yields null from getKeyProperty and
     * equalsIgnoreCase(null) is false, so such names never match.
     */
    public static boolean ObjectNameType(ObjectName o, String s) {
        return s.equalsIgnoreCase(o.getKeyProperty("type"));
    }

    /*
     * Maps each managed server to its associated operating system (or null)
     */
    public static Map retrieveAssets(MBeanServerConnection mbsc) {
        // Keyed by Server.getName() with OCSystem values; HashMap.put means a later server with
        // the same name replaces the earlier entry.
        Map topo = new HashMap();

        try {
            GearServiceMXBean gearMXBean = getGearService(mbsc);
            SvrMgmtServiceMXBean smMXBean = getSvrMgmtService(mbsc);
            // A null proxy makes the method return null instead of an empty map, so callers must
            // handle both a null result and an empty one.
            if (gearMXBean == null || smMXBean == null) {
                return null;
            }
            // If this returns null, reading its length throws, and the catch below turns that into
            // an empty map being returned.
            ObjectName[] gearNames = gearMXBean.getGearObjectNames(null, null);

            for (int i = 0; i < gearNames.length; i++) {
                // Null entries and names whose type is not "Server" are skipped, so chassis,
                // switches and other gear never reach the map.
                if ((gearNames[i] != null) &&
                        ObjectNameType(gearNames[i], "Server")) {

                    // Wraps the single name in a one-element array, so at most one server is
                    // expected back and only sv[0] is used.
                    com.sun.hss.type.server.Server sv[] =
                            smMXBean.getServers(
                            new ObjectName[] {gearNames[i]}, null);
                    // Stays null unless an associated OperatingSystem is found; OCSystem then
                    // carries a null OS, which topodump checks before printing OS details.
                    com.sun.hss.type.os.OperatingSystem os = null;
                    if (sv != null && sv.length > 0 && sv[0] != null) {
                        // Only the one associated name returned here is considered; it is used
                        // only when its "type" is OperatingSystem, otherwise the server is stored
                        // without an OS.
                        ObjectName gearON = gearMXBean.getAssociated(
                                gearNames[i]);

                        if ((gearON != null) &&
                                ObjectNameType(gearON, "OperatingSystem")) {
                            com.sun.hss.type.os.OperatingSystem osys[] =
                                    smMXBean.getOperatingSystems(
                                    new ObjectName[] {gearON}, null);
                            if ((osys != null) && (osys.length > 0) &&
                                    (osys[0] != null)) {
                                os = osys[0];
                            }
                        }
                        com.sun.hss.type.server.Server sobj = sv[0];
                        // Reached only when a non-null server came back, so servers that
                        // getServers cannot resolve never appear in the map even though their gear
                        // name matched.
                        topo.put(sobj.getName(), new OCSystem(sobj, os));
                    }

                }
            }
        }

        catch (Exception e) {
            // Any exception ends the whole walk, but the entries added before it remain in topo
            // and are still returned.
            slog.error("Gear client retrieval error :" + e.toString());
            e.printStackTrace();
        }

        return topo;
    }

    /**
     * Returns null if the proxy, the name lookup or the batch fetch throws; otherwise returns
     * whatever getSwitches yields for all listed names.
     */
    public static Switch[] getSwitches(MBeanServerConnection mbsc) {
        Switch[] stuff = null;

        try {
            SwitchServiceMXBean switchMX = getSwitchService(mbsc);
            ObjectName[] names = switchMX.getObjectNames(null, null);
            // Logs each switch name at debug; a null names array throws here and is absorbed by
            // the catch, leaving the result null.
            for (int i = 0; i < names.length; i++) {
                slog.debug("Switch " + i + " = " + names[i]);
            }
            // All names go in a single call; the count logged next is the number of names
            // requested, which need not equal the length of the returned array.
            stuff = switchMX.getSwitches(names, null);
            slog.debug("Number of switch objects = " + names.length);

        } catch (Exception e) {
            slog.error("Error fetching Switch objects:  " + e);
        }

        return stuff;
    }

    /**
     * Same shape as getSwitches, for chassis objects through the server-management service;
     * returns null on any failure.
     */
    public static ServerContainer[] getChassis(MBeanServerConnection mbsc) {
        ServerContainer[] stuff = null;

        try {
            SvrMgmtServiceMXBean smMXBean = getSvrMgmtService(mbsc);
            ObjectName[] names = smMXBean.getChassisObjectNames(null, null);

            stuff = smMXBean.getChassis(names, null);
            // If getChassis returned null, reading length throws and the catch logs it, but stuff
            // is already null, so null is returned either way.
            slog.debug("Number of Chassis = " + stuff.length);
        } catch (Exception e) {
            slog.error("Error fetching Chassis objects:  " + e);
        }

        return stuff;
    }

    /**
     * Separates an empty value from a missing one in the log: "" gives "<empty>", null gives "<not
     * available>", and "T5" gives "T5" unchanged.
     */
    private static String prval(String s) {
        if (s != null && s.length() == 0) {
            return "<empty>";
        } else {
            return (s != null ? s : "<not available>");
        }
    }

    /**
     * Logs each firmware entry with 1-based numbering taken from its array position, so a skipped
     * null entry leaves a gap in the numbers. Exceptions are swallowed, so a failure here does not
     * stop topodump's other sections.
     */
    private static void pr_firmware(com.sun.hss.type.server.Server sv) {
        try {

            FirmwareInfoSet fis = sv.getFirmwareInfos();

            if (fis != null) {
                FirmwareInfo[] fia = fis.getValues();
                if (fia != null) {
                    for (int i = 0; i < fia.length; i++) {
                        if (fia[i] != null) {
                            slog.debug("   Firmware[" + (i + 1) +
                                    "]  Description: " +
                                    prval(fia[i].getDescription()));
                            slog.debug("   Firmware[" + (i + 1) +
                                    "]  Type: " + prval(fia[i].getType()));
                            slog.debug("   Firmware[" + (i + 1) +
                                    "]  Version: " + prval(fia[i].getVersion()));
                            slog.debug("   Firmware[" + (i + 1) +
                                    "]  is Compliant?: " + fia[i].isCompliant());
                        }
                    }
                }

            }
        }

        catch (Exception e) {
        }
    }
    /**
     * Logs the server's IO units. The part number is concatenated without prval, so a null value
     * prints as the text "null".
     */
    private static void pr_io(com.sun.hss.type.server.Server sv) {
        try {
            IOUnitInfoSet ius = sv.getIOUnitSet();
            if (ius != null) {
                IOUnitInfo[] iu = ius.getValues();
                if (iu != null) {
                    for (int i = 0; i < iu.length; i++) {
                        if (iu[i] != null) {
                            slog.debug("   IO[" + (i + 1) +
                                    "]  Name: " + prval(iu[i].getName()));
                            slog.debug("   IO[" + (i + 1) +
                                    "]  Manufacturer: " +
                                    prval(iu[i].getManufacturer()));
                            slog.debug("   IO[" + (i + 1) +
                                    "]  Version: " + prval(iu[i].getVersion()));
                            slog.debug("   IO[" + (i + 1) +
                                    "]  Part Number: " + iu[i].getPartNumber());

                        }
                    }
                }
            }
        }

        catch (Exception e) {
        }
    }

    /**
     * Logs CPU entries; speed and core and thread counts are appended directly, without prval, as
     * they are not strings passed through it.
     */
    private static void pr_cpu(com.sun.hss.type.server.Server sv) {

        try {
            CpuInfoSet cpuSet = sv.getCpuInfos();
            if (cpuSet != null) {
                CpuInfo[] cpu = cpuSet.getValues();
                if (cpu != null) {
                    for (int i = 0; i < cpu.length; i++) {
                        if (cpu[i] != null) {
                            slog.debug("   CPU[" + (i + 1) +
                                    "]  Architecture: " +
                                    prval(cpu[i].getArchitecture()));
                            slog.debug("   CPU[" + (i + 1) +
                                    "]  Model: " + prval(cpu[i].getModel()));
                            slog.debug("   CPU[" + (i + 1) +
                                    "]  Speed: " + cpu[i].getSpeed());
                            slog.debug("   CPU[" + (i + 1) +
                                    "]  Core Count: " + cpu[i].getCoreCount());
                            slog.debug("   CPU[" + (i + 1) +
                                    "]  Thread Count: " +
                                    cpu[i].getThreadCount());
                        }
                    }
                }
            }
        }

        catch (Exception e) {
        }
    }

    /**
     * Logs memory modules. Any exception while reading an entry ends this section, keeping the
     * lines already written, and topodump moves on to the next section.
     */
    private static void pr_memory(com.sun.hss.type.server.Server sv) {

        try {
            MemoryInfoSet memSet = sv.getMemoryInfos();
            if (memSet != null) {
                MemoryInfo[] mem = memSet.getValues();
                if (mem != null) {
                    for (int i = 0; i < mem.length; i++) {
                        slog.debug("   Memory[" + (i + 1) +
                                "]  Architecture: " + prval(mem[i].getType()));
                        slog.debug("   Memory[" + (i + 1) +
                                "]  Name: " + prval(mem[i].getName()));
                        slog.debug("   Memory[" + (i + 1) +
                                "]  Size: " + mem[i].getSize());
                        slog.debug("   Memory[" + (i + 1) +
                                "] Manufacturer: " + mem[i].getManufacturer());
                        slog.debug("   Memory[" + (i + 1) +
                                "] Part Number: " + mem[i].getPartNumber());
                        slog.debug("   Memory[" + (i + 1) +
                                "] Serial Number: " + mem[i].getSerialNumber());
                    }
                }
            }
        }

        catch (Exception e) {
        }
    }

    /**
     * Logs the server's hard disks with size in bytes; manufacturer, part and serial numbers are
     * appended raw, so nulls print as "null".
     */
    private static void pr_diskset(com.sun.hss.type.server.Server sv) {
        try {

            HardDiskInfoSet disk = sv.getHardDiskSet();

            if (disk != null) {
                HardDiskInfo[] hd = disk.getValues();
                if (hd != null) {
                    for (int i = 0; i < hd.length; i++) {
                        slog.debug("    Disk[" + (i + 1) +
                                "]      Architecture: " +
                                prval(hd[i].getName()));
                        slog.debug("    Disk[" + (i + 1) +
                                "]      Size: " + hd[i].getSizeInBytes());
                        slog.debug("    Disk[" + (i + 1) +
                                "]      Part Number: " +
                                hd[i].getPartNumber());
                        slog.debug("    Disk[" + (i + 1) +
                                "]      Manufacturer: " +
                                hd[i].getManufacturer());
                        slog.debug("    Disk[" + (i + 1) +
                                "]      Serial Number: " +
                                hd[i].getSerialNumber());
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Logs board entries; only the name goes through prval, and the rest are appended raw.
     */
    private static void pr_boards(com.sun.hss.type.server.Server sv) {
        try {
            BoardInfoSet boardSet = sv.getBoardInfoSet();

            if (boardSet != null) {
                BoardInfo[] bd = boardSet.getValues();
                if (bd != null) {
                    for (int i = 0; i < bd.length; i++) {
                        slog.debug("    Board[" + (i + 1) +
                                "]      Name: " + prval(bd[i].getName()));
                        slog.debug("    Board[" + (i + 1) +
                                "]      Manufacturer: " +
                                bd[i].getManufacturer());
                        slog.debug("    Board[" + (i + 1) +
                                "]      Part Number: " + bd[i].getPartNumber());
                        slog.debug("    Board[" + (i + 1) +
                                "]      Serial Number: " +
                                bd[i].getSerialNumber());
                        slog.debug("    Disk[" + (i + 1) +
                                "]      Version: " + bd[i].getVersion());
                    }
                }
            }
        }

        catch (Exception e) {
        }
    }

    /**
     * Reads network interfaces from the OS object rather than the server; the interface name is
     * appended raw, while the addresses and mask go through prval.
     */
    private static void pr_interfaces(OperatingSystem os) {
        try {
            InterfaceInfoSet nis = os.getInterfaceInfos();
            if (nis != null) {
                InterfaceInfo[] ni = nis.getValues();
                if (ni != null && ni.length > 0) {
                    for (int i = 0; i < ni.length; i++) {
                        slog.debug("   OS Network interface Name [" + (i + 1) +
                                "] " + ni[i].getName());
                        slog.debug("   OS Network interface IP address [" +
                                (i + 1) + "] " +
                                prval(ni[i].getIpAddress()));
                        slog.debug("   OS Network interface IP address [" +
                                (i + 1) + "] " +
                                prval(ni[i].getMacAddress()));
                        slog.debug("   OS Network interface subnet mask [" +
                                (i + 1) + "] " + prval(ni[i].getSubnetMask()));
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Logs the OS-level disk list; all three values are appended without prval.
     */
    private static void pr_disks(OperatingSystem os) {
        try {
            DiskInfoSet hard = os.getDiskInfoSet();
            if (hard != null) {
                DiskInfo[] d = hard.getValues();
                if (d != null && d.length > 0) {
                    for (int i = 0; i < d.length; i++) {
                        slog.debug("   OS Disk Name: [" + (i + 1) + "] " +
                                d[i].getName());
                        slog.debug("   OS Disk Descriptive Name:  [" +
                                (i + 1) + "] " + d[i].getDescriptiveName());
                        slog.debug("   OS Disk Type:  [" + (i + 1) + "] " +
                                d[i].getType());
                    }
                }
            }
        }

        catch (Exception e) {
        }
    }

    /**
     * Logs the OS's local disks with capacity and firmware version; an empty array logs nothing,
     * the same as a missing set.
     */
    private static void pr_localdisks(OperatingSystem os) {
        try {
            LocalDiskInfoSet disk = os.getLocalDiskInfos();
            if (disk != null) {
                LocalDiskInfo[] ld = disk.getValues();
                if (ld != null && ld.length > 0) {
                    for (int i = 0; i < ld.length; i++) {

                        slog.debug("   OS Local Disk Name: [" + (i + 1) +
                                "] " + ld[i].getName());
                        slog.debug("   OS Local Disk Capacity:  [" +
                                (i + 1) + "] " + ld[i].getCapacity());
                        slog.debug("   OS Local Disk Firmware Version:  [" +
                                (i + 1) + "] " + ld[i].getFirmwareVersion());
                    }
                }
            }
        }

        catch (Exception e) {
        }
    }

    /**
     * Expects the map built by retrieveAssets; a null map throws immediately, and HashMap
     * iteration order means servers are not logged in any fixed order.
     */
    public static void topodump(Map topo) {
        Set es = topo.entrySet();

        for (Iterator i = es.iterator(); i.hasNext(); ) {
            Map.Entry entry = (Map.Entry) i.next();
            // These casts run outside the try, so a value that is not an OCSystem, or a null
            // value, makes topodump itself throw and stop before the remaining servers.
            com.sun.hss.type.server.Server sv =
                    ((OCSystem) entry.getValue()).getServer();
            com.sun.hss.type.os.OperatingSystem os =
                    ((OCSystem) entry.getValue()).getOperatingSystem();
            // The try is per server, so an exception while printing one server's properties skips
            // the rest of that server only and the loop continues with the next entry.
            try {
                slog.debug("Server:  " + prval(sv.getUserFriendlyName()));
                slog.debug("   Manufacturer:  " + prval(sv.getManufacturer()));
                slog.debug("   Model:  " + prval(sv.getModel()));
                slog.debug("   Internal Name:   " + prval(sv.getName()));
                slog.debug("   Machine Hardware Class:   " +
                        prval(sv.getMachineHardwareClass()));
                slog.debug("   Serial Number:   " +
                        prval(sv.getSerialNumber()));
                slog.debug("   User Friendly Description:   " +
                        prval(sv.getUserFriendlyDescription()));
                slog.debug("   UUID (from BIOS):   " +
                        prval(sv.getUuid()));
                slog.debug("   Service Tag Instance URN:    " +
                        prval(sv.getServiceTagInstanceURN()));
                slog.debug("   Managed State    " +
                        prval(sv.getManagedState()));

                // Each hardware section has its own empty catch, so a failure in one section still
                // lets the following sections run for this server.
                pr_firmware(sv);
                pr_cpu(sv);
                pr_memory(sv);
                pr_diskset(sv);
                pr_io(sv);
                pr_boards(sv);

                // The OS block runs only when retrieveAssets found an associated OperatingSystem
                // for this server.
                if (os != null) {
                    slog.debug("   OS Description:    " +
                            prval(os.getDescription()));
                    slog.debug("   OS Host Name :   " + prval(os.getHostname()));
                    slog.debug("   OS Host ID :   " + prval(os.getHostId()));
                    slog.debug("   OS CPU Architecture :   " +
                            prval(os.getCpuArchitecture()));
                    slog.debug("   OS Type :   " + prval(os.getType()));
                    slog.debug("   OS Service Tag Instance URN :   " +
                            prval(os.getServiceTagInstanceURN()));
                    slog.debug("   OS User Friendly Description :   " +
                            prval(os.getUserFriendlyDescription()));
                    slog.debug("   OS User Friendly Name :   " +
                            prval(os.getUserFriendlyName()));
                    slog.debug("   OS Type :   " + prval(os.getGearType()));
                    // The interface, disk and local-disk helpers also catch their own exceptions,
                    // so the OS output ends with whatever each of them managed to log.
                    pr_interfaces(os);
                    pr_disks(os);
                    pr_localdisks(os);
                }
            }

            catch (Exception e) {
            }
        }
    }
}
