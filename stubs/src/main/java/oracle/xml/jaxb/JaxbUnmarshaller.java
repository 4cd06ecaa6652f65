/*
 * Stand-in for Oracle's JAXB unmarshaller (oracle.xml.jaxb), which no registry
 * serves: parses a document with the JDK's DOM and hands its root element to
 * the ObjectFactory of the context's package, which returns the root node of
 * the generated classes.
 */
package oracle.xml.jaxb;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.xml.bind.JAXBException;
import javax.xml.bind.UnmarshalException;
import javax.xml.bind.UnmarshallerHandler;
import javax.xml.bind.helpers.AbstractUnmarshallerImpl;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class JaxbUnmarshaller extends AbstractUnmarshallerImpl
{
  private final Object m_objectFactory;

  JaxbUnmarshaller(Object objectFactory)
  {
    m_objectFactory = objectFactory;
  }

  /**
   * The reader argument is ignored, unlike the JAXB contract, which parses through the given
   * XMLReader: this stub always parses the source with a fresh namespace-aware DOM builder.
   */
  protected Object unmarshal(XMLReader reader, InputSource source) throws JAXBException
  {
    try
    {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      DocumentBuilder builder = factory.newDocumentBuilder();
      // fatal errors only, thrown, not printed
      builder.setErrorHandler(new DefaultHandler());
      return unmarshal(builder.parse(source));
    }
    catch (SAXException ex)
    {
      throw new UnmarshalException(ex.getMessage(), ex);
    }
    catch (IOException ex)
    {
      throw new UnmarshalException(ex.toString(), ex);
    }
    catch (ParserConfigurationException ex)
    {
      throw new UnmarshalException(ex.getMessage(), ex);
    }
  }

  public Object unmarshal(Node node) throws JAXBException
  {
    Element root = node instanceof Document ? ((Document) node).getDocumentElement() : (Element) node;
    Object result;
    try
    {
      result = m_objectFactory.getClass().getMethod("unmarshal", new Class[] { Node.class })
          .invoke(m_objectFactory, new Object[] { new XMLElement(root) });
    }
    catch (InvocationTargetException ex)
    {
      throw new UnmarshalException(ex.getCause().getMessage(), ex.getCause());
    }
    catch (ReflectiveOperationException ex)
    {
      throw new JAXBException(ex.toString(), ex);
    }
    if (result == null)
      throw new UnmarshalException("Unexpected element " + root.getNodeName());
    return result;
  }

  /**
   * Throws, whereas the javax.xml.bind Unmarshaller contract returns a handler for SAX-driven
   * unmarshalling.
   */
  public UnmarshallerHandler getUnmarshallerHandler()
  {
    throw new UnsupportedOperationException("No unmarshaller handler: documents are read whole");
  }
}
