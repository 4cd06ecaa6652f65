package oracle.sysman.ccr.collector.targets.metadata;

import oracle.sysman.ccr.collector.targets.Target;

import org.xml.sax.SAXException;

/**
 * Instance properties of a target computed when the target is read.
 * The metadata of the collector declares none (TargetMetadata refuses
 * elements it does not know), so evaluating adds no property.
 */
public class DynamicProperties
{
	public void evaluate(Target target) throws SAXException
	{
	}
}
