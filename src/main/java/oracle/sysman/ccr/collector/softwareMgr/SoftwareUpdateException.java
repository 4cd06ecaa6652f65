package oracle.sysman.ccr.collector.softwareMgr;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * The update check or the download of a component failed.
 */
public class SoftwareUpdateException extends CCRException
{
	public SoftwareUpdateException(String message)
	{
		super(message);
	}

	public SoftwareUpdateException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
