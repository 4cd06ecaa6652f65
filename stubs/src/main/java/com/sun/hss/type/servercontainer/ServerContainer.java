/*
 * STAND-IN for the Ops Center client type com.sun.hss.type.servercontainer.ServerContainer: Ops Center can't be had
 * here. Holds a name (an MXBean value needs one member); an MXBean-convertible
 * value (getters and a constructor named by @ConstructorProperties) so that
 * the stand-in Ops Center server (opscenter.EnterpriseController) can send it.
 */

package com.sun.hss.type.servercontainer;

import java.beans.ConstructorProperties;

public class ServerContainer
{
    private String m_name;

    @ConstructorProperties({"name"})
    public ServerContainer(String name)
    {
        m_name = name;
    }

    public String getName()
    {
        return m_name;
    }
}
