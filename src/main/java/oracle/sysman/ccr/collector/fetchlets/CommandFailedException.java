package oracle.sysman.ccr.collector.fetchlets;

import oracle.sysman.ccr.common.exception.CCRException;

public class CommandFailedException extends CCRException
{
	int exitValue;

	public CommandFailedException(String s)
	{
		super(s);
	}


	public CommandFailedException(String s, int i)
	{
		super(s);
		exitValue = i;
	}

}
