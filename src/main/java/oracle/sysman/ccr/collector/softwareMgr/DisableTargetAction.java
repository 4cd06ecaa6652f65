package oracle.sysman.ccr.collector.softwareMgr;

import oracle.sysman.ccr.collector.cmd.CommandException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Class for the ClientAction DisableTarget element.
 * Starts by examining parameter of the element and storing them for use
 * by the execution. 
 */
public class DisableTargetAction extends ClientAction {

	
	private String m_strTargetName  = null;
	private String m_strTargetType  = null;
	
	/**
	 * Constructs the action from the attributes of the DisableTarget element.
	 */
	DisableTargetAction(Attributes attributes) throws SAXException
	{

		// Verify the two required parameters. (NAME + TYPE)
		m_strTargetName     = attributes.getValue("NAME");
		if (m_strTargetName == null || m_strTargetName.length() == 0) {
			throw new SAXException("Missing TargetName from DisableTargetAction");
		}

		m_strTargetType = attributes.getValue("TYPE");
		if (m_strTargetType == null || m_strTargetType.length() == 0) {
			throw new SAXException("Missing TargetType from DisableTargetAction");
		}
		
	}

	/**
	 *  Executes the Disable Target Action
	 */
	public void executeAction()
	throws CommandException
	{

		try {

			// Call out to disable the target:
			oracle.sysman.ccr.collector.cli.DisableTargetCmd cmd = 
				new oracle.sysman.ccr.collector.cli.DisableTargetCmd();
			cmd.executeCommand(new String[] {"",m_strTargetName+":"+m_strTargetType});
					
		} catch (oracle.sysman.ccr.collector.cli.InterruptException e) {
			// Ignored.
		}

	}

}
