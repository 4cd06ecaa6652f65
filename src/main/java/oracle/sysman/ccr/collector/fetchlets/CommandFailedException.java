/*
 * Exception for a failed command that can carry the process exit code with its message.
 */
package oracle.sysman.ccr.collector.fetchlets;

import oracle.sysman.ccr.common.exception.CCRException;

public class CommandFailedException extends CCRException
{
	/**
	 * Left at 0 by the message-only constructor.
	 */
	int exitValue;

	public CommandFailedException(String message)
	{
		super(message);
	}


	public CommandFailedException(String message, int exitCode)
	{
		super(message);
		exitValue = exitCode;
	}

}
