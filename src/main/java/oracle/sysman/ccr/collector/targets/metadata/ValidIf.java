package oracle.sysman.ccr.collector.targets.metadata;

import java.util.Arrays;
import java.util.List;

import oracle.sysman.ccr.collector.targets.Target;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The condition of a metadata element on the target's properties:
 * <pre>
 * &lt;ValidIf&gt;
 *   &lt;CategoryProp NAME="property" CHOICES="value1;value2"/&gt;
 * &lt;/ValidIf&gt;
 * </pre>
 * It holds when each named instance property has one of its choices.
 */
public class ValidIf implements ValiditySelectorEnabled
{
	static final String TAG_CATEGORY_PROP = "CategoryProp";

	private String[] m_propNames;
	private List[] m_choices;

	public ValidIf(Element validIf) throws SAXException
	{
		NodeList props = validIf.getElementsByTagName(TAG_CATEGORY_PROP);
		m_propNames = new String[props.getLength()];
		m_choices = new List[props.getLength()];
		for (int i = 0; i < props.getLength(); i++)
		{
			Element prop = (Element)props.item(i);
			m_propNames[i] = prop.getAttribute("NAME");
			if (m_propNames[i].length() == 0)
				throw new SAXException("Invalid value for NAME in " + TAG_CATEGORY_PROP);
			m_choices[i] = Arrays.asList(prop.getAttribute("CHOICES").split(";"));
		}
	}

	public boolean isElementValid(Target target) throws SAXException
	{
		for (int i = 0; i < m_propNames.length; i++)
		{
			String value = target.getTargetProperty(m_propNames[i]);
			if (value == null || !m_choices[i].contains(value))
				return false;
		}
		return true;
	}
}
