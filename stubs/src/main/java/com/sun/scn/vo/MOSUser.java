/*
 * STAND-IN for the Ops Center client type com.sun.scn.vo.MOSUser: Ops Center can't be had
 * here. Holds only the members the harvester calls; an MXBean-convertible
 * value (getters and a constructor named by @ConstructorProperties) so that
 * the stand-in Ops Center server (opscenter.EnterpriseController) can send it.
 */

package com.sun.scn.vo;

import java.beans.ConstructorProperties;

public class MOSUser
{
    private String m_username;
    private String m_password;

    @ConstructorProperties({"username", "password"})
    public MOSUser(String username, String password)
    {
        m_username = username;
        m_password = password;
    }

    public String getUsername()
    {
        return m_username;
    }

    public String getPassword()
    {
        return m_password;
    }
}
