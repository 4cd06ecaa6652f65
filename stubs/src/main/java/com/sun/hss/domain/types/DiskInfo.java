/*
 * STAND-IN for the Ops Center client type com.sun.hss.domain.types.DiskInfo: Ops Center can't be had
 * here. Holds only the members the harvester calls; an MXBean-convertible
 * value (getters and a constructor named by @ConstructorProperties) so that
 * the stand-in Ops Center server (opscenter.EnterpriseController) can send it.
 */

package com.sun.hss.domain.types;

import java.beans.ConstructorProperties;

public class DiskInfo
{
    private String m_name;
    private String m_descriptiveName;
    private String m_type;

    @ConstructorProperties({"name", "descriptiveName", "type"})
    public DiskInfo(String name, String descriptiveName, String type)
    {
        m_name = name;
        m_descriptiveName = descriptiveName;
        m_type = type;
    }

    public String getName()
    {
        return m_name;
    }

    public String getDescriptiveName()
    {
        return m_descriptiveName;
    }

    public String getType()
    {
        return m_type;
    }
}
