/*
 * STAND-IN for the Ops Center client type com.sun.hss.domain.types.PackageInfo: Ops Center can't be had
 * here. Holds only the members the harvester calls; an MXBean-convertible
 * value (getters and a constructor named by @ConstructorProperties) so that
 * the stand-in Ops Center server (opscenter.EnterpriseController) can send it.
 */

package com.sun.hss.domain.types;

import java.beans.ConstructorProperties;

public class PackageInfo
{
    private String m_name;
    private String m_type;
    private String m_version;
    private String m_revision;
    private String m_description;

    @ConstructorProperties({"name", "type", "version", "revision", "description"})
    public PackageInfo(String name, String type, String version, String revision, String description)
    {
        m_name = name;
        m_type = type;
        m_version = version;
        m_revision = revision;
        m_description = description;
    }

    public String getName()
    {
        return m_name;
    }

    public String getType()
    {
        return m_type;
    }

    public String getVersion()
    {
        return m_version;
    }

    public String getRevision()
    {
        return m_revision;
    }

    public String getDescription()
    {
        return m_description;
    }
}
