/*
 * Container of diagnostic checks, exposed as one raw, untyped List of entries.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import java.util.List;

public abstract interface DiagnosticChecks
{
  public abstract List getDiagnosticCheck();
}
