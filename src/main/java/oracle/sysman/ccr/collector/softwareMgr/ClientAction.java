package oracle.sysman.ccr.collector.softwareMgr;

import oracle.sysman.ccr.collector.cmd.CommandException;
import oracle.sysman.ccr.netmgr.NetworkException;

/**
 * An action the content receiver asks the collector to take, sent in the
 * ClientActions part of its reply to an update check.
 */
public abstract class ClientAction
{
	/**
	 * Takes the action.
	 */
	public abstract void executeAction()
		throws NetworkException, CommandException;
}
