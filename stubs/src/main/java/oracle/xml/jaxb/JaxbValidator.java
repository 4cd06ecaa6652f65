/*
 * Stand-in for Oracle's JAXB validator (oracle.xml.jaxb), which no registry
 * serves: checks the element of a node of the generated classes against the
 * schema given by the property "schema-location" (a file), with the JDK's
 * javax.xml.validation. Without an event handler the first error ends the
 * check with a ValidationException.
 */
package oracle.xml.jaxb;

import java.io.File;
import java.io.IOException;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBException;
import javax.xml.bind.PropertyException;
import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventHandler;
import javax.xml.bind.ValidationException;
import javax.xml.bind.Validator;
import javax.xml.bind.helpers.ValidationEventImpl;
import javax.xml.bind.helpers.ValidationEventLocatorImpl;
import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;

public class JaxbValidator implements Validator
{
  static final String SCHEMA_LOCATION = "schema-location";

  private ValidationEventHandler m_handler;
  private String m_schemaLocation;

  public void setEventHandler(ValidationEventHandler handler)
  {
    m_handler = handler;
  }

  /**
   * Gives null until a handler is set, unlike the javax.xml.bind Validator contract, which returns
   * the default handler then.
   */
  public ValidationEventHandler getEventHandler()
  {
    return m_handler;
  }

  public boolean validate(Object subrootObj) throws JAXBException
  {
    return validateRoot(subrootObj);
  }

  public boolean validateRoot(Object rootObj) throws JAXBException
  {
    Schema schema;
    try
    {
      schema = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(new File(m_schemaLocation));
    }
    catch (SAXException ex)
    {
      throw new JAXBException(ex.getMessage(), ex);
    }
    JaxbNode root = (JaxbNode) rootObj;
    try
    {
      schema.newValidator().validate(new DOMSource(root.m_element.getDOMNode()));
      return true;
    }
    catch (SAXException ex)
    {
      ValidationEvent event = new ValidationEventImpl(ValidationEvent.ERROR, ex.getMessage(),
          new ValidationEventLocatorImpl(root));
      if (m_handler == null || !m_handler.handleEvent(event))
        throw new ValidationException(ex.getMessage(), ex);
      return false;
    }
    catch (IOException ex)
    {
      throw new JAXBException(ex.toString(), ex);
    }
  }

  public void setProperty(String name, Object value) throws PropertyException
  {
    if (!SCHEMA_LOCATION.equals(name))
      throw new PropertyException(name, value);
    m_schemaLocation = (String) value;
  }

  public Object getProperty(String name) throws PropertyException
  {
    if (!SCHEMA_LOCATION.equals(name))
      throw new PropertyException(name);
    return m_schemaLocation;
  }
}
