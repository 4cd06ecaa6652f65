/*
 * STAND-IN for the Ops Center client type com.sun.hss.type.switchmgmt.Switch: Ops Center can't be had
 * here. Holds a name (an MXBean value needs one member); an MXBean-convertible
 * value (getters and a constructor named by @ConstructorProperties) so that
 * the stand-in Ops Center server (opscenter.EnterpriseController) can send it.
 */

package com.sun.hss.type.switchmgmt;

import java.beans.ConstructorProperties;

public class Switch
{
    private String m_name;

    @ConstructorProperties({"name"})
    public Switch(String name)
    {
        m_name = name;
    }

    public String getName()
    {
        return m_name;
    }
}
