/*
 * Builds a SoftwareInventory by asking Ops Center's server-management MXBean for the packages and
 * patches installed on each managed system. Systems without an operating system or host name are
 * skipped, and each other host gets an OSInventory. A failure on one host is logged and leaves out
 * only that host. A failure outside the per-host step, such as getting the MXBean, is logged and
 * ends the loop, so the inventory keeps just the hosts added so far.
 */
package oracle.sysman.ccr.ocharvester;

import com.sun.hss.domain.types.PackageInfo;
import com.sun.hss.domain.types.PatchInfo;
import com.sun.xvm.services.svrmgmt.SvrMgmtServiceMXBean;

import java.util.Iterator;
import java.util.Map;

import javax.management.MBeanServerConnection;

import org.apache.log4j.Category;

/**
 * Gathers from Ops Center the packages and patches installed on the
 * operating system of each managed system.
 */
public class OpsCenterManagedSWInventory
{
    private static final Category slog = Category.getInstance(OpsCenterManagedSWInventory.class.getName());

    public static SoftwareInventory process_software_inventory(MBeanServerConnection mbsc,
                                                               Map<String, OCSystem> systems)
    {
        SoftwareInventory swinv = new SoftwareInventory();
        // Host ids start at 1 and go up by one for each host that passes the checks. A host whose
        // fetch later fails still uses its id, so ids can have gaps.
        int hostId = 0;

        try
        {
            // One MXBean is fetched and used for every host.
            SvrMgmtServiceMXBean smMXBean = OpsCenterManagedInventory.getSvrMgmtService(mbsc);

            for (Iterator<OCSystem> it = systems.values().iterator(); it.hasNext(); )
            {
                OCSystem sys = it.next();
                if (sys.getOperatingSystem() == null)
                {
                    continue;
                }
                // This call is outside the per-host try, so an exception here ends the whole loop
                // rather than skipping one host.
                String host = OpsCenterHarvesterUtil.os_hostname(sys.getOperatingSystem());
                if (OpsCenterHarvesterUtil.is_empty(host))
                {
                    continue;
                }
                OSInventory osi = new OSInventory(host, ++hostId);
                try
                {
                    PackageInfo[] pkgs = smMXBean.getInstalledPackages(host);
                    // A null array is read as no packages; the same holds for the patch loop
                    // below.
                    for (int i = 0; pkgs != null && i < pkgs.length; i++)
                    {
                        OSPackage.PackageType type;
                        try
                        {
                            // a package without a type reads "NULL": unknown too
                            type = OSPackage.PackageType.valueOf(String.valueOf(pkgs[i].getType()).toUpperCase());
                        }
                        catch (IllegalArgumentException e)
                        {
                            // Only this package is dropped, and the rest of the host's packages
                            // are still read.
                            slog.warn("Host " + host + ": package " + pkgs[i].getName() + " of unknown type "
                                      + pkgs[i].getType() + " left out");
                            continue;
                        }
                        // Only SVR4 packages keep their revision.
                        if (type == OSPackage.PackageType.SVR4)
                        {
                            osi.addPackage(new OSPackage(pkgs[i].getName(), type, pkgs[i].getVersion(),
                                                         pkgs[i].getDescription(), pkgs[i].getRevision()));
                        }
                        else
                        {
                            osi.addPackage(new OSPackage(pkgs[i].getName(), type, pkgs[i].getVersion(),
                                                         pkgs[i].getDescription()));
                        }
                    }

                    PatchInfo[] patches = smMXBean.getInstalledPatches(host);
                    for (int i = 0; patches != null && i < patches.length; i++)
                    {
                        osi.addPatch(new OSPatch(patches[i].getName(), patches[i].getRevision(),
                                                 patches[i].getDescription()));
                    }

                    slog.debug("Host " + host + ": " + osi.getPackageCount() + " packages, "
                               + osi.getPatchCount() + " patches");
                    // The host is added only after both its packages and patches are fetched.
                    // SoftwareInventory keys hosts by name, so a later host with the same name
                    // replaces the earlier one.
                    swinv.addhost(osi);
                }
                catch (Exception e)
                {
                    slog.error("Error fetching the software inventory of " + host + " from Ops Center: " + e);
                }
            }
        }
        catch (Exception e)
        {
            slog.error("Error fetching the software inventory from Ops Center: " + e);
        }

        // The result is never null, though it may be empty.
        return swinv;
    }
}
