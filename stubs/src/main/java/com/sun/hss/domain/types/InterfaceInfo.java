/*
 * STAND-IN for the Ops Center client type com.sun.hss.domain.types.InterfaceInfo: Ops Center can't be had
 * here. Holds only the members the harvester calls; an MXBean-convertible
 * value (getters and a constructor named by @ConstructorProperties) so that
 * the stand-in Ops Center server (opscenter.EnterpriseController) can send it.
 */

package com.sun.hss.domain.types;

import java.beans.ConstructorProperties;

public class InterfaceInfo
{
    private String m_name;
    private String m_ipAddress;
    private String m_macAddress;
    private String m_subnetMask;

    @ConstructorProperties({"name", "ipAddress", "macAddress", "subnetMask"})
    public InterfaceInfo(String name, String ipAddress, String macAddress, String subnetMask)
    {
        m_name = name;
        m_ipAddress = ipAddress;
        m_macAddress = macAddress;
        m_subnetMask = subnetMask;
    }

    public String getName()
    {
        return m_name;
    }

    public String getIpAddress()
    {
        return m_ipAddress;
    }

    public String getMacAddress()
    {
        return m_macAddress;
    }

    public String getSubnetMask()
    {
        return m_subnetMask;
    }
}
