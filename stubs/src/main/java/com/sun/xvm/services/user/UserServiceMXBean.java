/*
 * STAND-IN for the Ops Center service interface (can't be had here): the
 * Ops Center users and the My Oracle Support (MOS) accounts configured in it.
 * Served by the stand-in Ops Center server opscenter.EnterpriseController.
 */
package com.sun.xvm.services.user;

import com.sun.scn.vo.MOSUser;

public interface UserServiceMXBean
{
    String[] getAllUsers();

    MOSUser[] getAllMOSUsers();
}
