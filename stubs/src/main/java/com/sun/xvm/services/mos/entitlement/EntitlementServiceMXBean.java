/*
 * STAND-IN for the Ops Center service interface (can't be had here): the
 * My Oracle Support entitlements. The harvester only names it.
 */
package com.sun.xvm.services.mos.entitlement;

public interface EntitlementServiceMXBean
{
}
