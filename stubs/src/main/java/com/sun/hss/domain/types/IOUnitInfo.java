/*
 * STAND-IN for the Ops Center client type com.sun.hss.domain.types.IOUnitInfo: Ops Center can't be had
 * here. Holds only the members the harvester calls; an MXBean-convertible
 * value (getters and a constructor named by @ConstructorProperties) so that
 * the stand-in Ops Center server (opscenter.EnterpriseController) can send it.
 */

package com.sun.hss.domain.types;

import java.beans.ConstructorProperties;

public class IOUnitInfo
{
    private String m_name;
    private String m_manufacturer;
    private String m_partNumber;
    private String m_serialNumber;
    private String m_version;

    @ConstructorProperties({"name", "manufacturer", "partNumber", "serialNumber", "version"})
    public IOUnitInfo(String name, String manufacturer, String partNumber, String serialNumber, String version)
    {
        m_name = name;
        m_manufacturer = manufacturer;
        m_partNumber = partNumber;
        m_serialNumber = serialNumber;
        m_version = version;
    }

    public String getName()
    {
        return m_name;
    }

    public String getManufacturer()
    {
        return m_manufacturer;
    }

    public String getPartNumber()
    {
        return m_partNumber;
    }

    public String getSerialNumber()
    {
        return m_serialNumber;
    }

    public String getVersion()
    {
        return m_version;
    }
}
