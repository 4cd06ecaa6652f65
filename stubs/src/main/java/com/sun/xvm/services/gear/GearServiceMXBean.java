/*
 * STAND-IN for the Ops Center service interface (can't be had here): the
 * gear, the objects Ops Center manages (servers, operating systems), named by
 * ObjectNames whose key "type" tells their kind. Served by the stand-in Ops
 * Center server opscenter.EnterpriseController.
 */
package com.sun.xvm.services.gear;

import javax.management.ObjectName;

public interface GearServiceMXBean
{
    /**
     * @param type the kind of gear (key "type"), null for all
     * @param name the name (key "name"), null for all
     */
    ObjectName[] getGearObjectNames(String type, String name);

    /** @return the gear associated with the given gear (a server's OS), or null */
    ObjectName getAssociated(ObjectName gear);
}
