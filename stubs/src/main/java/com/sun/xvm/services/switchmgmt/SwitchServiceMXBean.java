/*
 * STAND-IN for the Ops Center service interface (can't be had here): the
 * network switches. Served by the stand-in Ops Center server
 * opscenter.EnterpriseController.
 */
package com.sun.xvm.services.switchmgmt;

import com.sun.hss.type.switchmgmt.Switch;

import javax.management.ObjectName;

public interface SwitchServiceMXBean
{
    ObjectName[] getObjectNames(String type, String name);

    Switch[] getSwitches(ObjectName[] names, String filter);
}
