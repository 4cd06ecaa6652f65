/*
 * STAND-IN for the Ops Center client type com.sun.hss.domain.types.LocalDiskInfo: Ops Center can't be had
 * here. Holds only the members the harvester calls; an MXBean-convertible
 * value (getters and a constructor named by @ConstructorProperties) so that
 * the stand-in Ops Center server (opscenter.EnterpriseController) can send it.
 */

package com.sun.hss.domain.types;

import java.beans.ConstructorProperties;

public class LocalDiskInfo
{
    private String m_name;
    private long m_capacity;
    private String m_firmwareVersion;

    @ConstructorProperties({"name", "capacity", "firmwareVersion"})
    public LocalDiskInfo(String name, long capacity, String firmwareVersion)
    {
        m_name = name;
        m_capacity = capacity;
        m_firmwareVersion = firmwareVersion;
    }

    public String getName()
    {
        return m_name;
    }

    public long getCapacity()
    {
        return m_capacity;
    }

    public String getFirmwareVersion()
    {
        return m_firmwareVersion;
    }
}
