/*
 * STAND-IN for the Ops Center client type com.sun.hss.domain.types.FanInfoSet: Ops Center can't be had
 * here. Holds only the members the harvester calls; an MXBean-convertible
 * value (getters and a constructor named by @ConstructorProperties) so that
 * the stand-in Ops Center server (opscenter.EnterpriseController) can send it.
 */

package com.sun.hss.domain.types;

import java.beans.ConstructorProperties;

public class FanInfoSet
{
    private FanInfo[] m_values;

    @ConstructorProperties({"values"})
    public FanInfoSet(FanInfo[] values)
    {
        m_values = values;
    }

    public FanInfo[] getValues()
    {
        return m_values;
    }
}
