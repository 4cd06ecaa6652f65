/*
 * An ordered collection of keys, returned as a raw List.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import java.util.List;

public abstract interface KeyList
{
  public abstract List getKey();
}
