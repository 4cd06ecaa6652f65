/*
 * Puts the DiagnosticCheckElement role on DiagnosticCheckImpl. The constructors only forward, and
 * the document-only form names the new element DiagnosticCheck in the empty namespace, which is
 * the name DiagnosticChecksImpl.createJaxbNode accepts.
 */
package oracle.sysman.gcagent.addon.ocheck.jaxb.diagcheck;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

public class DiagnosticCheckElementImpl extends DiagnosticCheckImpl
  implements DiagnosticCheckElement
{
  public DiagnosticCheckElementImpl(String tagName, String namespace, XMLDocument document)
  {
    super(tagName, namespace, document);
  }

  public DiagnosticCheckElementImpl(XMLDocument document) {
    super("DiagnosticCheck", "", document);
  }

  public DiagnosticCheckElementImpl(XMLElement element) {
    super(element);
  }
}
