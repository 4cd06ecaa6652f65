/*
 * STAND-IN for the Ops Center service interface (can't be had here): server
 * management, the servers, their operating systems with the software installed
 * on them, and the chassis. Served by the stand-in Ops Center server
 * opscenter.EnterpriseController.
 */
package com.sun.xvm.services.svrmgmt;

import com.sun.hss.domain.types.PackageInfo;
import com.sun.hss.domain.types.PatchInfo;
import com.sun.hss.type.os.OperatingSystem;
import com.sun.hss.type.server.Server;
import com.sun.hss.type.servercontainer.ServerContainer;

import javax.management.ObjectName;

public interface SvrMgmtServiceMXBean
{
    /** @param filter unused, null */
    Server[] getServers(ObjectName[] names, String filter);

    /** @param filter unused, null */
    OperatingSystem[] getOperatingSystems(ObjectName[] names, String filter);

    ObjectName[] getChassisObjectNames(String type, String name);

    ServerContainer[] getChassis(ObjectName[] names, String filter);

    /** @return the packages installed on the OS of that host name */
    PackageInfo[] getInstalledPackages(String hostname);

    /** @return the patches installed on the OS of that host name */
    PatchInfo[] getInstalledPatches(String hostname);
}
