/*
 * Marker type for a Description element; it declares no members at all.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

public abstract interface Description
{
}
