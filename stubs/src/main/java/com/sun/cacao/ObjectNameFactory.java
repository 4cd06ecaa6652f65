/*
 * STAND-IN for the Ops Center (cacao) class com.sun.cacao.ObjectNameFactory,
 * which can't be had here: names the MBean of a service interface, the same
 * way for the stand-in Ops Center server (opscenter.EnterpriseController)
 * that registers it and for the harvester that looks it up.
 */
package com.sun.cacao;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

public class ObjectNameFactory
{
    private String m_domain;

    /**
     * @param domainClass the class whose package is the domain of the names
     */
    public ObjectNameFactory(Class domainClass)
    {
        m_domain = domainClass.getPackage().getName();
    }

    /**
     * @return domain:type=simple name of the interface[,instance=name]
     */
    public ObjectName getObjectName(Class type, String instanceName)
        throws MalformedObjectNameException
    {
        String name = m_domain + ":type=" + type.getSimpleName();
        if (instanceName != null)
        {
            name += ",instance=" + ObjectName.quote(instanceName);
        }
        return new ObjectName(name);
    }
}
