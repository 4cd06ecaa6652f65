package oracle.sysman.ccr.scheduler;

import java.io.File;

import oracle.sysman.ccr.collector.util.AgentConfig;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

/**
 * The collector's scheduler, which runs the collections at their times.
 * While it is stopped, the file state/scheduler.stopped lies in the
 * collector's state folder (the config home).
 */
public class Scheduler
{
    static final String STOPPED_FILE = "scheduler.stopped";

    public static boolean isStopped()
    {
        return new File(FileSpec.catfile(new String[]{ AgentConfig.getRootStateDir(), UplinkPath.STATE_PATH, STOPPED_FILE })).exists();
    }
}
