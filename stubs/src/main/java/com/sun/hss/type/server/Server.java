/*
 * STAND-IN for the Ops Center client type com.sun.hss.type.server.Server: Ops Center can't be had
 * here. Holds only the members the harvester calls; an MXBean-convertible
 * value (getters and a constructor named by @ConstructorProperties) so that
 * the stand-in Ops Center server (opscenter.EnterpriseController) can send it.
 */

package com.sun.hss.type.server;

import java.beans.ConstructorProperties;

public class Server
{
    private String m_name;
    private String m_userFriendlyName;
    private String m_userFriendlyDescription;
    private String m_manufacturer;
    private String m_model;
    private String m_machineHardwareClass;
    private String m_serialNumber;
    private String m_uuid;
    private String m_serviceTagInstanceURN;
    private String m_managedState;
    private com.sun.hss.domain.types.BoardInfoSet m_boardInfoSet;
    private com.sun.hss.domain.types.CpuInfoSet m_cpuInfos;
    private com.sun.hss.domain.types.FanInfoSet m_fanSet;
    private com.sun.hss.domain.types.FirmwareInfoSet m_firmwareInfos;
    private com.sun.hss.domain.types.HardDiskInfoSet m_hardDiskSet;
    private com.sun.hss.domain.types.IOUnitInfoSet m_IOUnitSet;
    private com.sun.hss.domain.types.MemoryInfoSet m_memoryInfos;
    private com.sun.hss.domain.types.PowerSupplyInfoSet m_powerSupplySet;

    @ConstructorProperties({"name", "userFriendlyName", "userFriendlyDescription", "manufacturer", "model", "machineHardwareClass", "serialNumber", "uuid", "serviceTagInstanceURN", "managedState", "boardInfoSet", "cpuInfos", "fanSet", "firmwareInfos", "hardDiskSet", "IOUnitSet", "memoryInfos", "powerSupplySet"})
    public Server(String name, String userFriendlyName, String userFriendlyDescription, String manufacturer, String model, String machineHardwareClass, String serialNumber, String uuid, String serviceTagInstanceURN, String managedState, com.sun.hss.domain.types.BoardInfoSet boardInfoSet, com.sun.hss.domain.types.CpuInfoSet cpuInfos, com.sun.hss.domain.types.FanInfoSet fanSet, com.sun.hss.domain.types.FirmwareInfoSet firmwareInfos, com.sun.hss.domain.types.HardDiskInfoSet hardDiskSet, com.sun.hss.domain.types.IOUnitInfoSet IOUnitSet, com.sun.hss.domain.types.MemoryInfoSet memoryInfos, com.sun.hss.domain.types.PowerSupplyInfoSet powerSupplySet)
    {
        m_name = name;
        m_userFriendlyName = userFriendlyName;
        m_userFriendlyDescription = userFriendlyDescription;
        m_manufacturer = manufacturer;
        m_model = model;
        m_machineHardwareClass = machineHardwareClass;
        m_serialNumber = serialNumber;
        m_uuid = uuid;
        m_serviceTagInstanceURN = serviceTagInstanceURN;
        m_managedState = managedState;
        m_boardInfoSet = boardInfoSet;
        m_cpuInfos = cpuInfos;
        m_fanSet = fanSet;
        m_firmwareInfos = firmwareInfos;
        m_hardDiskSet = hardDiskSet;
        m_IOUnitSet = IOUnitSet;
        m_memoryInfos = memoryInfos;
        m_powerSupplySet = powerSupplySet;
    }

    public String getName()
    {
        return m_name;
    }

    public String getUserFriendlyName()
    {
        return m_userFriendlyName;
    }

    public String getUserFriendlyDescription()
    {
        return m_userFriendlyDescription;
    }

    public String getManufacturer()
    {
        return m_manufacturer;
    }

    public String getModel()
    {
        return m_model;
    }

    public String getMachineHardwareClass()
    {
        return m_machineHardwareClass;
    }

    public String getSerialNumber()
    {
        return m_serialNumber;
    }

    public String getUuid()
    {
        return m_uuid;
    }

    public String getServiceTagInstanceURN()
    {
        return m_serviceTagInstanceURN;
    }

    public String getManagedState()
    {
        return m_managedState;
    }

    public com.sun.hss.domain.types.BoardInfoSet getBoardInfoSet()
    {
        return m_boardInfoSet;
    }

    public com.sun.hss.domain.types.CpuInfoSet getCpuInfos()
    {
        return m_cpuInfos;
    }

    public com.sun.hss.domain.types.FanInfoSet getFanSet()
    {
        return m_fanSet;
    }

    public com.sun.hss.domain.types.FirmwareInfoSet getFirmwareInfos()
    {
        return m_firmwareInfos;
    }

    public com.sun.hss.domain.types.HardDiskInfoSet getHardDiskSet()
    {
        return m_hardDiskSet;
    }

    public com.sun.hss.domain.types.IOUnitInfoSet getIOUnitSet()
    {
        return m_IOUnitSet;
    }

    public com.sun.hss.domain.types.MemoryInfoSet getMemoryInfos()
    {
        return m_memoryInfos;
    }

    public com.sun.hss.domain.types.PowerSupplyInfoSet getPowerSupplySet()
    {
        return m_powerSupplySet;
    }
}
