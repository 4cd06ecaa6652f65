/*
 * Stand-in for Oracle's JAXB context (oracle.xml.jaxb), which no registry
 * serves: the context factory named in the jaxb.properties beside each
 * ObjectFactory of the diagnostic checks' JAXB packages. JAXBContext.newInstance
 * calls createContext; its unmarshaller builds the tree through the package's
 * ObjectFactory and its validator checks it against a schema.
 */
package oracle.xml.jaxb;

import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.Validator;

public class JaxbContextImpl extends JAXBContext
{
  private final Object m_objectFactory;

  private JaxbContextImpl(Object objectFactory)
  {
    m_objectFactory = objectFactory;
  }

  public static JAXBContext createContext(String contextPath, ClassLoader classLoader, Map properties)
      throws JAXBException
  {
    try
    {
      return new JaxbContextImpl(Class.forName(contextPath + ".ObjectFactory", true, classLoader).newInstance());
    }
    catch (ReflectiveOperationException ex)
    {
      throw new JAXBException(ex.toString(), ex);
    }
  }

  public Unmarshaller createUnmarshaller()
  {
    return new JaxbUnmarshaller(m_objectFactory);
  }

  public Marshaller createMarshaller() throws JAXBException
  {
    throw new JAXBException("No marshaller in this context");
  }

  public Validator createValidator()
  {
    return new JaxbValidator();
  }
}
