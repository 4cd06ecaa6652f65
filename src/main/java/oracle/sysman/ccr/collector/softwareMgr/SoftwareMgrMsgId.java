/*
 * Message ids of the software manager: each ResourceID pairs one shared facility with a key string
 * equal to the constant's own name.
 */
package oracle.sysman.ccr.collector.softwareMgr;

import oracle.sysman.ccr.common.ResourceID;

/**
 * The Message Ids of the software manager
 */
public interface SoftwareMgrMsgId
{
	/**
	 * All six ids here are built on this facility, so changing it moves every one of them at once.
	 */
	static final String FACILITY = "oracle.sysman.ccr.collector.softwareMgr.SoftwareMgr";

	public static final ResourceID CLIENT_ACTION_ERR = new ResourceID(FACILITY, "CLIENT_ACTION_ERR");
	public static final ResourceID CLIENT_ACTION_CHAINED_ERR = new ResourceID(FACILITY, "CLIENT_ACTION_CHAINED_ERR");
	public static final ResourceID CS_RESPONSE_ERR = new ResourceID(FACILITY, "CS_RESPONSE_ERR");
	public static final ResourceID DOWNLOAD_UNAVAILABLE = new ResourceID(FACILITY, "DOWNLOAD_UNAVAILABLE");
	public static final ResourceID DOWNLOAD_VERIFICATION_FAILURE = new ResourceID(FACILITY, "DOWNLOAD_VERIFICATION_FAILURE");
	public static final ResourceID INV_COMPONENT = new ResourceID(FACILITY, "INV_COMPONENT");
}
