package oracle.sysman.ccr.collector.softwareMgr;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * Facet of the SAXParser which handles the ClientActions portion
 * of the component download content.
 */
public class ClientActions
implements ContentHandler
{
	/**
	 * Flag marking that we are processing Client Actions
	 */
	private boolean        m_bClientActionInProcess = false;

	/**
	 * Vector which is populated with actions to be processed.
	 */
	private Vector         m_vectorActions = new Vector();

	/**
	 * Constructor - starts processing
	 */
	ClientActions()
	{
		m_bClientActionInProcess = true;
	}

	/**
	 * Receive notification of character data inside an element.
	 */
	public void characters(char[] ch, int start, int length)
		throws SAXException
	{
	}

	/**
	 * Receive notification of the end of a document.
	 */
	public void endDocument()
		throws SAXException
	{
	}
	
	/**
	 * Receive notification of the end of an element.
	 */
	public void endElement(String namespaceURI,String localName,String rawName)
		throws SAXException
	{
		if (localName.equals("ClientActions"))
		{
			m_bClientActionInProcess = false;
		}
	}

	/**
	 * Receive notification of the end of a Namespace mapping.
	 */
	public void endPrefixMapping(String prefix)
		throws SAXException
	{
	}

	/**
	 * Fetch the list of actions as Vector.
	 */
	Vector getActions()
	{
		return m_vectorActions;
	}

	/**
	 * Receive notification of ignorable whitespace in element content.
	 */
	public void ignorableWhitespace(char[] ch, int start, int length)
		throws SAXException
	{
	}

	/**
	 * Determines whether or not this handler should process remaining content
	 * from the stream.
	 */
	boolean isSubDocument()
	{
		return m_bClientActionInProcess;
	}

	/**
	 * Receive notification of a processing instruction.
	 */
	public void processingInstruction(String target, String data)
		throws SAXException
	{
	}

	/**
	 * Receive a Locator object for document events.
	 */
	public void setDocumentLocator(Locator locator)
	{
	}

	/**
	 * Receive notification of a skipped entity.
	 */
	public void skippedEntity(String name)
		throws SAXException
	{
	}

	/**
	 * Receive notification of the beginning of a document.
	 */
	public void startDocument()
		throws SAXException
	{
	}

	/**
	 * Receive notification of the start of an element.
	 *
	 *  Search for all the elements here.
	 */
	public void startElement(String namespaceURI, String localName, String rawName, Attributes atts)
		throws SAXException
	{
		if (!m_bClientActionInProcess)
		{
			throw new SAXException("startElement called for " + localName + " and no clientAction specified.");
		}

		if (localName.equals("CSIRegistration"))
		{
			m_vectorActions.add(new CSIRegistrationAction(atts));
		}
		if (localName.equals("DisableTarget"))
		{
			m_vectorActions.add(new DisableTargetAction(atts));
		}
	}
	
	/**
	 * Receive notification of the start of a Namespace mapping.
	 */
	public void startPrefixMapping(String prefix, String uri)
		throws SAXException
	{
	}



}
