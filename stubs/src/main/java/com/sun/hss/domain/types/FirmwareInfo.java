/*
 * STAND-IN for the Ops Center client type com.sun.hss.domain.types.FirmwareInfo: Ops Center can't be had
 * here. Holds only the members the harvester calls; an MXBean-convertible
 * value (getters and a constructor named by @ConstructorProperties) so that
 * the stand-in Ops Center server (opscenter.EnterpriseController) can send it.
 */

package com.sun.hss.domain.types;

import java.beans.ConstructorProperties;

public class FirmwareInfo
{
    private String m_description;
    private String m_type;
    private String m_version;
    private boolean m_compliant;

    @ConstructorProperties({"description", "type", "version", "compliant"})
    public FirmwareInfo(String description, String type, String version, boolean compliant)
    {
        m_description = description;
        m_type = type;
        m_version = version;
        m_compliant = compliant;
    }

    public String getDescription()
    {
        return m_description;
    }

    public String getType()
    {
        return m_type;
    }

    public String getVersion()
    {
        return m_version;
    }

    public boolean isCompliant()
    {
        return m_compliant;
    }
}
