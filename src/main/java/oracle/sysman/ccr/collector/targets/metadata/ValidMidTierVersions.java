/*
 * Decides whether a metric's metadata applies to the running collector by checking the collector
 * metadata version from CCRMetadataVer against an optional start bound and an optional end bound,
 * both taken from the element's attributes.
 */
package oracle.sysman.ccr.collector.targets.metadata;

import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.ocmSDK.component.ComponentVersion;
import oracle.sysman.ccr.ocmSDK.component.InvalidComponentVersionException;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * The collector metadata versions a metric is valid for:
 * &lt;ValidMidTierVersions START_VER="..." END_VER="..."/&gt; (either bound
 * may be left out), compared with CCRMetadataVer.
 */
public class ValidMidTierVersions implements ValiditySelectorEnabled
{
	private String m_startVer;
	private String m_endVer;

	public ValidMidTierVersions(Element element)
	{
		// DOM getAttribute gives an empty string, not null, for a missing attribute, and the
		// length checks below treat an empty string as no bound.
		m_startVer = element.getAttribute("START_VER");
		m_endVer = element.getAttribute("END_VER");
	}

	public boolean isElementValid(Target target) throws SAXException
	{
		String ver = CCRMetadataVer.getMetadataVer();
		try
		{
			return (m_startVer.length() == 0 || ComponentVersion.compare(m_startVer, ver) <= 0)
				&& (m_endVer.length() == 0 || ComponentVersion.compare(ver, m_endVer) <= 0);
		}
		catch (InvalidComponentVersionException e)
		{
			throw new SAXException("Invalid version in ValidMidTierVersions: " + e.getMessage());
		}
	}
}
