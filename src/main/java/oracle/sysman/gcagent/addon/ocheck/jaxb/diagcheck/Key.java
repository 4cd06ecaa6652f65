/*
 * A key that carries just one string value, with get and set.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

public abstract interface Key
{
  public abstract String getValue();

  public abstract void setValue(String value);
}
