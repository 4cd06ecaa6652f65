/*
 * STAND-IN for the Ops Center client type com.sun.hss.domain.types.CpuInfo: Ops Center can't be had
 * here. Holds only the members the harvester calls; an MXBean-convertible
 * value (getters and a constructor named by @ConstructorProperties) so that
 * the stand-in Ops Center server (opscenter.EnterpriseController) can send it.
 */

package com.sun.hss.domain.types;

import java.beans.ConstructorProperties;

public class CpuInfo
{
    private String m_name;
    private String m_partNumber;
    private String m_serialNumber;
    private String m_manufacturer;
    private String m_architecture;
    private int m_speed;
    private String m_model;
    private Integer m_coreCount;
    private int m_threadCount;

    @ConstructorProperties({"name", "partNumber", "serialNumber", "manufacturer", "architecture", "speed", "model", "coreCount", "threadCount"})
    public CpuInfo(String name, String partNumber, String serialNumber, String manufacturer, String architecture, int speed, String model, Integer coreCount, int threadCount)
    {
        m_name = name;
        m_partNumber = partNumber;
        m_serialNumber = serialNumber;
        m_manufacturer = manufacturer;
        m_architecture = architecture;
        m_speed = speed;
        m_model = model;
        m_coreCount = coreCount;
        m_threadCount = threadCount;
    }

    public String getName()
    {
        return m_name;
    }

    public String getPartNumber()
    {
        return m_partNumber;
    }

    public String getSerialNumber()
    {
        return m_serialNumber;
    }

    public String getManufacturer()
    {
        return m_manufacturer;
    }

    public String getArchitecture()
    {
        return m_architecture;
    }

    public int getSpeed()
    {
        return m_speed;
    }

    public String getModel()
    {
        return m_model;
    }

    public Integer getCoreCount()
    {
        return m_coreCount;
    }

    public int getThreadCount()
    {
        return m_threadCount;
    }
}
