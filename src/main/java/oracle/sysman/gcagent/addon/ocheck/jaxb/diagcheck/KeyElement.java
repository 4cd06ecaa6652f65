/*
 * Joins Key with the JAXB Element marker and declares nothing of its own.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import javax.xml.bind.Element;

public abstract interface KeyElement extends Key, Element
{
}
