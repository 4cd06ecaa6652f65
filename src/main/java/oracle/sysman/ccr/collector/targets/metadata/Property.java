package oracle.sysman.ccr.collector.targets.metadata;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * A property handed to the fetchlet of a QueryDescriptor:
 * &lt;Property NAME="..." SCOPE="..." [OPTIONAL="TRUE"]&gt;contents&lt;/Property&gt;.
 * The scope tells what the contents give: GLOBAL the value itself,
 * INSTANCE an instance property of the target, SYSTEMGLOBAL a collector
 * setting, HOST an instance property of the target's host.
 */
public class Property
{
	static final String TAGNAME = "Property";

	// the scope ids are the positions in this list (unnamed ids are not supported)
	static final String[] SCOPES = { "GLOBAL", "INSTANCE", null, "SYSTEMGLOBAL", "HOST" };

	private String m_name = null;
	private String m_contents = null;
	private int m_scopeId = 0;
	private boolean m_optional = false;

	public Property(Element prop) throws SAXException
	{
		this(prop.getAttribute("NAME"),
		     prop.hasAttribute("SCOPE") ? prop.getAttribute("SCOPE") : SCOPES[0],
		     prop.getTextContent());
		m_optional = Boolean.valueOf(prop.getAttribute("OPTIONAL")).booleanValue();
	}

	public Property(String name, String scope, String contents) throws SAXException
	{
		if (name == null || name.length() == 0)
			throw new SAXException("Invalid value for NAME in " + TAGNAME);
		m_name = name;
		m_contents = contents;
		m_scopeId = -1;
		for (int i = 0; i < SCOPES.length; i++)
		{
			if (scope.equals(SCOPES[i]))
				m_scopeId = i;
		}
		if (m_scopeId < 0)
			throw new SAXException("Invalid value for SCOPE in " + TAGNAME + " " + name + ": " + scope);
	}

	public String getContents()
	{
		return m_contents;
	}

	public String getName()
	{
		return m_name;
	}

	public int getScopeId()
	{
		return m_scopeId;
	}

	public boolean isOptional()
	{
		return m_optional;
	}
}
