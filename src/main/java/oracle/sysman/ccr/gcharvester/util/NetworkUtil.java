package oracle.sysman.ccr.gcharvester.util;

import oracle.sysman.ccr.collector.util.UplinkSystemConfig;
import oracle.sysman.ccr.netmgr.OCMEndPoint;

/**
 * The connection of the harvester to the content receiver (the collector's
 * ccr.endpoint), kept for the run.
 */
public class NetworkUtil
{
    private static OCMEndPoint s_endPoint = null;

    public static synchronized OCMEndPoint ocmEndPoint() throws Exception
    {
        if (s_endPoint == null)
        {
            s_endPoint = new OCMEndPoint(UplinkSystemConfig.getOCMServiceEndPoint());
        }
        return s_endPoint;
    }

    static synchronized void release()
    {
        s_endPoint = null;
    }
}
