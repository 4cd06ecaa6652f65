/*
 * Parses a TargetMetadata DOM element describing one target type: required META_VER and TYPE,
 * optional display name and flags, instance properties and metrics. The constructor walks direct
 * children only, collecting InstanceProperty elements from each InstanceProperties block and one
 * Metric per Metric child, and throws on any other element. Lookups then scan these vectors:
 * getInstanceProperty by name, and getMetric by choosing among metrics that share an id.
 */
package oracle.sysman.ccr.collector.targets.metadata;

import java.util.Vector;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.targets.Target;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The metadata of a target type:
 * <pre>
 * &lt;TargetMetadata META_VER="..." TYPE="..." [TYPE_DISPLAY_NAME="..."]
 *   [CROSS_HOST="TRUE"] [UNIQUE_ID_REQD="TRUE"] [CONVERGED="TRUE"]&gt;
 *   &lt;InstanceProperties&gt;&lt;InstanceProperty NAME="..."/&gt;...&lt;/InstanceProperties&gt;
 *   &lt;Metric NAME="..."&gt;...&lt;/Metric&gt;...
 * &lt;/TargetMetadata&gt;
 * </pre>
 * Any other element is refused.
 */
public class TargetMetadata
{
	static final String TAGNAME = "TargetMetadata";
	static final String TAG_INSTANCE_PROPERTIES = "InstanceProperties";

	private String m_metaVer;
	private String m_type;
	private String m_typeDisplayName;
	private boolean m_crossesHosts;
	private boolean m_uniqueIdReqd;
	private boolean m_converged;
	private Vector m_instanceProps = new Vector();
	private Vector m_metrics = new Vector();

	public TargetMetadata(Element metadata) throws SAXException
	{
		if (!metadata.getNodeName().equals(TAGNAME))
			throw new SAXException("Unexpected ELEMENT " + metadata.getNodeName() + ", expected " + TAGNAME);
		m_metaVer = metadata.getAttribute("META_VER");
		m_type = metadata.getAttribute("TYPE");
		if (m_metaVer.length() == 0 || m_type.length() == 0)
			throw new SAXException(TAGNAME + " element does not have a META_VER or TYPE");
		// hasAttribute separates absent from empty: a missing TYPE_DISPLAY_NAME falls back to the
		// type, but TYPE_DISPLAY_NAME="" stays empty.
		m_typeDisplayName = metadata.hasAttribute("TYPE_DISPLAY_NAME")
			? metadata.getAttribute("TYPE_DISPLAY_NAME") : m_type;
		m_crossesHosts = metadata.getAttribute("CROSS_HOST").equalsIgnoreCase("TRUE");
		m_uniqueIdReqd = metadata.getAttribute("UNIQUE_ID_REQD").equalsIgnoreCase("TRUE");
		m_converged = metadata.getAttribute("CONVERGED").equalsIgnoreCase("TRUE");

		NodeList children = metadata.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			Node child = children.item(i);
			if (child.getNodeType() != Node.ELEMENT_NODE)
				continue;
			if (child.getNodeName().equals(TAG_INSTANCE_PROPERTIES))
			{
				// getElementsByTagName searches all descendants, so InstanceProperty elements
				// nested deeper inside the block are collected too.
				NodeList props = ((Element)child).getElementsByTagName(InstanceProperty.TAGNAME);
				for (int j = 0; j < props.getLength(); j++)
					m_instanceProps.add(new InstanceProperty((Element)props.item(j)));
			}
			else if (child.getNodeName().equals(Metric.TAGNAME))
			{
				m_metrics.add(new Metric((Element)child));
			}
			else
			{
				// Text, comment and whitespace nodes are skipped above, so only unknown elements
				// reach here; a new child element type must be handled before this branch.
				throw new SAXException("Unexpected ELEMENT " + child.getNodeName() + " in " + TAGNAME + " " + m_type);
			}
		}
	}

	public InstanceProperty getInstanceProperty(String name)
	{
		for (int i = 0; i < m_instanceProps.size(); i++)
		{
			InstanceProperty prop = (InstanceProperty)m_instanceProps.get(i);
			// If several properties share the name, the first one read wins.
			if (prop.getName().equals(name))
				return prop;
		}
		return null;
	}

	public Vector getInstanceProps()
	{
		return m_instanceProps;
	}

	public boolean getIsUniqueIdReqd()
	{
		return m_uniqueIdReqd;
	}

	public String getMetadataVersion()
	{
		return m_metaVer;
	}

	/**
	 * @return the metric of that name valid for the target, or null
	 */
	public Metric getMetric(String metricName, Target target)
	{
		// Several Metric entries may share an id under different conditions; all are gathered and
		// getValidElement is asked for the one valid for this target.
		ValiditySelectorList metrics = new ValiditySelectorList();
		for (int i = 0; i < m_metrics.size(); i++)
		{
			Metric metric = (Metric)m_metrics.get(i);
			if (metric.getMetricId().equals(metricName))
				metrics.add(metric);
		}
		return (Metric)metrics.getValidElement(target);
	}

	public String getTypeDisplayString()
	{
		return m_typeDisplayName;
	}

	public static boolean isApplicableForOcm(String agentMode)
	{
		return Collector.isApplicableForOcm(agentMode);
	}

	public boolean isMetadataConverged()
	{
		return m_converged;
	}

	public boolean supportsConfigMetrics()
	{
		// Config metrics count as supported exactly when at least one Metric child was read.
		return !m_metrics.isEmpty();
	}

	public boolean targetTypeCrossesHosts()
	{
		return m_crossesHosts;
	}
}
