package oracle.sysman.ccr.netmgr;

import oracle.sysman.ccr.common.logging.Logger;

/**
 * The connection to the Oracle Configuration Manager content receiver.
 */
public class OCMEndPoint
{
    private static Logger s_log = Logger.getInstance(OCMEndPoint.class);

    /**
     * Notes in the log that the collector runs without a connection to
     * the content receiver.
     */
    public static void logConnectFailure()
    {
        s_log.debug("The collector is in disconnected mode: "
                    + "no connection to the content receiver is made");
    }
}
