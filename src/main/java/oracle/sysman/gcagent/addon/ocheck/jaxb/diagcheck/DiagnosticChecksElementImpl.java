/*
 * Element-role wrapper over DiagnosticChecksImpl that adds no state. Each constructor passes
 * straight to the parent, and the document-only one supplies the name DiagnosticChecks with an
 * empty namespace.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

public class DiagnosticChecksElementImpl extends DiagnosticChecksImpl
  implements DiagnosticChecksElement
{
  public DiagnosticChecksElementImpl(String tagName, String namespace, XMLDocument document)
  {
    super(tagName, namespace, document);
  }

  public DiagnosticChecksElementImpl(XMLDocument document) {
    super("DiagnosticChecks", "", document);
  }

  public DiagnosticChecksElementImpl(XMLElement element) {
    super(element);
  }
}
