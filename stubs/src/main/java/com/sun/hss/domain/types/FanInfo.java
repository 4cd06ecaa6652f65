/*
 * STAND-IN for the Ops Center client type com.sun.hss.domain.types.FanInfo: Ops Center can't be had
 * here. Holds only the members the harvester calls; an MXBean-convertible
 * value (getters and a constructor named by @ConstructorProperties) so that
 * the stand-in Ops Center server (opscenter.EnterpriseController) can send it.
 */

package com.sun.hss.domain.types;

import java.beans.ConstructorProperties;

public class FanInfo
{
    private String m_name;
    private String m_manufacturer;
    private String m_partNumber;
    private String m_serialNumber;

    @ConstructorProperties({"name", "manufacturer", "partNumber", "serialNumber"})
    public FanInfo(String name, String manufacturer, String partNumber, String serialNumber)
    {
        m_name = name;
        m_manufacturer = manufacturer;
        m_partNumber = partNumber;
        m_serialNumber = serialNumber;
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
}
