package oracle.sysman.ccr.collector.softwareMgr;

import java.util.Vector;

import oracle.sysman.ccr.ocmSDK.component.Component;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Handler of the content receiver's reply to an update check:
 * <pre>
 * &lt;SoftwareUpdates&gt;
 *   &lt;Component NAME="ocm_core" HEADER="OCM-CORE" VERSION="10.3.8.1.0" ARCHITECTURE="Generic"
 *              FILE_NAME="ocm_core.jar" BUILD_DATE="2024-05-01" MANDATORY="true"/&gt;
 *   &lt;ClientActions&gt;
 *     &lt;CSIRegistration CSI="..." REGISTRATION_CIPHER="..."/&gt;
 *     &lt;DisableTarget NAME="..." TYPE="..."/&gt;
 *   &lt;/ClientActions&gt;
 * &lt;/SoftwareUpdates&gt;
 * </pre>
 * Each Component is one to download; the ClientActions part is handed to
 * ClientActions.
 */
public class SoftwareUpdatesXMLParser
extends DefaultHandler
{
	/**
	 * The components to download
	 */
	private Vector m_vectorComponents = new Vector();

	/**
	 * The actions of the ClientActions parts read so far
	 */
	private Vector m_vectorActions = new Vector();

	/**
	 * The handler of the ClientActions part being read, if any
	 */
	private ClientActions m_clientActions = null;

	public SoftwareUpdatesXMLParser()
	{
	}

	/**
	 * The client actions of the reply.
	 */
	public Vector getClientActions()
	{
		return m_vectorActions;
	}

	/**
	 * The components of the reply, to be downloaded.
	 */
	public Component[] getFilesForDownload()
	{
		Component[] cmp = new Component[m_vectorComponents.size()];
		m_vectorComponents.copyInto(cmp);
		return cmp;
	}

	private boolean inClientActions()
	{
		return m_clientActions != null && m_clientActions.isSubDocument();
	}

	public void startElement(String namespaceURI, String localName, String rawName, Attributes atts)
		throws SAXException
	{
		if (inClientActions())
		{
			m_clientActions.startElement(namespaceURI, localName, rawName, atts);
		}
		else if (localName.equals("ClientActions"))
		{
			m_clientActions = new ClientActions();
		}
		else if (localName.equals("Component"))
		{
			String name = atts.getValue("NAME");
			String fileName = atts.getValue("FILE_NAME");
			if (name == null || name.length() == 0 || fileName == null || fileName.length() == 0)
			{
				throw new SAXException("Missing NAME or FILE_NAME of a Component");
			}
			m_vectorComponents.add(new Component(name, atts.getValue("HEADER"), atts.getValue("VERSION"),
												 atts.getValue("ARCHITECTURE"), fileName,
												 atts.getValue("BUILD_DATE"), atts.getValue("MANDATORY")));
		}
	}

	public void endElement(String namespaceURI, String localName, String rawName)
		throws SAXException
	{
		if (inClientActions())
		{
			m_clientActions.endElement(namespaceURI, localName, rawName);
			if (!m_clientActions.isSubDocument())
			{
				m_vectorActions.addAll(m_clientActions.getActions());
			}
		}
	}
}
