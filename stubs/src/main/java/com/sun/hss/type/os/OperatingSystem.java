/*
 * STAND-IN for the Ops Center client type com.sun.hss.type.os.OperatingSystem: Ops Center can't be had
 * here. Holds only the members the harvester calls; an MXBean-convertible
 * value (getters and a constructor named by @ConstructorProperties) so that
 * the stand-in Ops Center server (opscenter.EnterpriseController) can send it.
 */

package com.sun.hss.type.os;

import java.beans.ConstructorProperties;

public class OperatingSystem
{
    private String m_hostname;
    private String m_description;
    private String m_type;
    private String m_cpuArchitecture;
    private String m_hostId;
    private String m_serviceTagInstanceURN;
    private String m_userFriendlyDescription;
    private String m_userFriendlyName;
    private String m_gearType;
    private com.sun.hss.domain.types.DiskInfoSet m_diskInfoSet;
    private com.sun.hss.domain.types.InterfaceInfoSet m_interfaceInfos;
    private com.sun.hss.domain.types.LocalDiskInfoSet m_localDiskInfos;

    @ConstructorProperties({"hostname", "description", "type", "cpuArchitecture", "hostId", "serviceTagInstanceURN", "userFriendlyDescription", "userFriendlyName", "gearType", "diskInfoSet", "interfaceInfos", "localDiskInfos"})
    public OperatingSystem(String hostname, String description, String type, String cpuArchitecture, String hostId, String serviceTagInstanceURN, String userFriendlyDescription, String userFriendlyName, String gearType, com.sun.hss.domain.types.DiskInfoSet diskInfoSet, com.sun.hss.domain.types.InterfaceInfoSet interfaceInfos, com.sun.hss.domain.types.LocalDiskInfoSet localDiskInfos)
    {
        m_hostname = hostname;
        m_description = description;
        m_type = type;
        m_cpuArchitecture = cpuArchitecture;
        m_hostId = hostId;
        m_serviceTagInstanceURN = serviceTagInstanceURN;
        m_userFriendlyDescription = userFriendlyDescription;
        m_userFriendlyName = userFriendlyName;
        m_gearType = gearType;
        m_diskInfoSet = diskInfoSet;
        m_interfaceInfos = interfaceInfos;
        m_localDiskInfos = localDiskInfos;
    }

    public String getHostname()
    {
        return m_hostname;
    }

    public String getDescription()
    {
        return m_description;
    }

    public String getType()
    {
        return m_type;
    }

    public String getCpuArchitecture()
    {
        return m_cpuArchitecture;
    }

    public String getHostId()
    {
        return m_hostId;
    }

    public String getServiceTagInstanceURN()
    {
        return m_serviceTagInstanceURN;
    }

    public String getUserFriendlyDescription()
    {
        return m_userFriendlyDescription;
    }

    public String getUserFriendlyName()
    {
        return m_userFriendlyName;
    }

    public String getGearType()
    {
        return m_gearType;
    }

    public com.sun.hss.domain.types.DiskInfoSet getDiskInfoSet()
    {
        return m_diskInfoSet;
    }

    public com.sun.hss.domain.types.InterfaceInfoSet getInterfaceInfos()
    {
        return m_interfaceInfos;
    }

    public com.sun.hss.domain.types.LocalDiskInfoSet getLocalDiskInfos()
    {
        return m_localDiskInfos;
    }
}
