package oracle.sysman.ccr.ocmSDK.component;

import java.io.File;
import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * A component of the collector: a jar of the home's inventory folder
 * (UplinkPath.INVENTORY_PATH), described by the main attributes of its
 * manifest:
 * <pre>
 * Component-Name: ocm_core             (required)
 * Component-Header: OCM-CORE           (required) the name the server knows it by
 * Component-Version: 10.3.8.1.0        (required) a dotted version number
 * Component-Architecture: Generic
 * Component-Build-Date: 2024-05-01
 * Component-Mandatory: true | false    an update to it must be installed
 * </pre>
 * or a component the content receiver offers for download.
 */
public class Component
{
    public static final String NAME = "Component-Name";
    public static final String HEADER = "Component-Header";
    public static final String VERSION = "Component-Version";
    public static final String ARCHITECTURE = "Component-Architecture";
    public static final String BUILD_DATE = "Component-Build-Date";
    public static final String MANDATORY = "Component-Mandatory";

    private String m_name;
    private String m_header;
    private String m_version;
    private String m_architecture;
    private String m_fileName;
    private String m_buildDate;
    private String m_mandatory;

    /**
     * The component of the given jar.
     */
    public Component(File jar) throws InvalidComponentException
    {
        Manifest manifest = null;
        try
        {
            JarFile jarFile = new JarFile(jar);
            try
            {
                manifest = jarFile.getManifest();
            }
            finally
            {
                jarFile.close();
            }
        }
        catch (IOException e)
        {
            throw new InvalidComponentException("Unable to read the component " + jar + ": " + e.getMessage());
        }
        if (manifest == null)
        {
            throw new InvalidComponentException("The component " + jar + " has no manifest");
        }
        Attributes attrs = manifest.getMainAttributes();
        m_name = attrs.getValue(NAME);
        m_header = attrs.getValue(HEADER);
        m_version = attrs.getValue(VERSION);
        m_architecture = attrs.getValue(ARCHITECTURE);
        m_buildDate = attrs.getValue(BUILD_DATE);
        m_mandatory = attrs.getValue(MANDATORY);
        m_fileName = jar.getName();
        if (m_name == null || m_header == null || m_version == null)
        {
            throw new InvalidComponentException("The manifest of the component " + jar + " lacks "
                                                + NAME + ", " + HEADER + " or " + VERSION);
        }
        try
        {
            ComponentVersion.compare(m_version, m_version);
        }
        catch (InvalidComponentVersionException e)
        {
            throw new InvalidComponentException("The component " + jar + ": " + e.getMessage());
        }
    }

    /**
     * A component the content receiver offers for download.
     */
    public Component(String name, String header, String version, String architecture,
                     String fileName, String buildDate, String mandatory)
    {
        m_name = name;
        m_header = header;
        m_version = version;
        m_architecture = architecture;
        m_fileName = fileName;
        m_buildDate = buildDate;
        m_mandatory = mandatory;
    }

    public String getComponentName()
    {
        return m_name;
    }

    public String getComponentHeader()
    {
        return m_header;
    }

    public String getComponentVersion()
    {
        return m_version;
    }

    public String getComponentArchitecture()
    {
        return m_architecture;
    }

    public String getComponentFilename()
    {
        return m_fileName;
    }

    public String getComponentBuildDate()
    {
        return m_buildDate;
    }

    /**
     * @return true when an update to this component must be installed
     * @throws ComponentStateException the mandatory flag is neither true nor false
     */
    public boolean isMandatory() throws ComponentStateException
    {
        if (m_mandatory == null || m_mandatory.trim().equalsIgnoreCase("false"))
        {
            return false;
        }
        if (m_mandatory.trim().equalsIgnoreCase("true"))
        {
            return true;
        }
        throw new ComponentStateException("Invalid mandatory flag of the component " + m_name + ": " + m_mandatory);
    }
}
