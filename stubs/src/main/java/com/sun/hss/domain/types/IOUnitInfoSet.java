/*
 * STAND-IN for the Ops Center client type com.sun.hss.domain.types.IOUnitInfoSet: Ops Center can't be had
 * here. Holds only the members the harvester calls; an MXBean-convertible
 * value (getters and a constructor named by @ConstructorProperties) so that
 * the stand-in Ops Center server (opscenter.EnterpriseController) can send it.
 */

package com.sun.hss.domain.types;

import java.beans.ConstructorProperties;

public class IOUnitInfoSet
{
    private IOUnitInfo[] m_values;

    @ConstructorProperties({"values"})
    public IOUnitInfoSet(IOUnitInfo[] values)
    {
        m_values = values;
    }

    public IOUnitInfo[] getValues()
    {
        return m_values;
    }
}
