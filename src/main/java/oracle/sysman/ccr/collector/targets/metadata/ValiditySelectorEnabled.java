package oracle.sysman.ccr.collector.targets.metadata;

import oracle.sysman.ccr.collector.targets.Target;

import org.xml.sax.SAXException;

/**
 * A metadata element that holds only for some targets (ValidIf) or
 * that is chosen for a target among others (QueryDescriptor).
 */
public interface ValiditySelectorEnabled
{
	public boolean isElementValid(Target target) throws SAXException;
}
