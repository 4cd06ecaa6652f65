package oracle.sysman.ccr.collector.targets.metadata;

import java.util.Vector;

import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.common.logging.Logger;

import org.xml.sax.SAXException;

/**
 * A list of metadata elements that hold for some targets only.
 */
public class ValiditySelectorList
{
	private static Logger s_log = Logger.getInstance(ValiditySelectorList.class);

	private Vector m_elements = new Vector();

	public ValiditySelectorList()
	{
	}

	public void add(ValiditySelectorEnabled element)
	{
		m_elements.add(element);
	}

	/**
	 * @return the first element that holds for the target, or null
	 */
	public Object getValidElement(Target target)
	{
		for (int i = 0; i < m_elements.size(); i++)
		{
			ValiditySelectorEnabled element = (ValiditySelectorEnabled)m_elements.get(i);
			try
			{
				if (element.isElementValid(target))
					return element;
			}
			catch (SAXException e)
			{
				s_log.debug("Metadata element not valid: " + e.getMessage());
			}
		}
		return null;
	}

	/**
	 * @return true when every element holds for the target
	 */
	public boolean isValid(Target target) throws SAXException
	{
		for (int i = 0; i < m_elements.size(); i++)
		{
			if (!((ValiditySelectorEnabled)m_elements.get(i)).isElementValid(target))
				return false;
		}
		return true;
	}
}
