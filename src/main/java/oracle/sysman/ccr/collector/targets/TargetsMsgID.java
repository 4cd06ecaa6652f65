/*
 * Message ids for targets and the target manager: each ResourceID pairs the shared facility below
 * with a key equal to the constant's name, e.g. PROCESSING_TARGET uses the key
 * "PROCESSING_TARGET".
 */
package oracle.sysman.ccr.collector.targets;

import oracle.sysman.ccr.common.ResourceID;

/**
 * The Message Ids of the targets and the target manager
 */
public interface TargetsMsgID
{
    /**
     * All eleven ids are built on this one facility string; changing it changes the facility of
     * every message here.
     */
    static final String FACILITY = "oracle.sysman.ccr.collector.targets.Targets";

    /**
     * Interface fields are implicitly public, static and final, so these modifiers change nothing,
     * and FACILITY is public as well.
     */
    public static final ResourceID UNSUPPORTED_TARGET_ATTR = new ResourceID(FACILITY, "UNSUPPORTED_TARGET_ATTR");
    public static final ResourceID PROXY_HOST_PROP_IGNORED = new ResourceID(FACILITY, "PROXY_HOST_PROP_IGNORED");
    public static final ResourceID PROCESSING_TARGET = new ResourceID(FACILITY, "PROCESSING_TARGET");
    public static final ResourceID INVALID_COLLECTION_TS_OVERRIDE = new ResourceID(FACILITY, "INVALID_COLLECTION_TS_OVERRIDE");
    public static final ResourceID INVALID_COLLECTION_TS = new ResourceID(FACILITY, "INVALID_COLLECTION_TS");
    public static final ResourceID INVALID_COLLECTION_TIMEZONE = new ResourceID(FACILITY, "INVALID_COLLECTION_TIMEZONE");
    public static final ResourceID OLD_TARGET_GUID_ERR = new ResourceID(FACILITY, "OLD_TARGET_GUID_ERR");
    public static final ResourceID DISCOVERY_SCRIPT_FAILED = new ResourceID(FACILITY, "DISCOVERY_SCRIPT_FAILED");
    public static final ResourceID DISCOVERY_ERR = new ResourceID(FACILITY, "DISCOVERY_ERR");
    public static final ResourceID TARGETS_FILE_ERR = new ResourceID(FACILITY, "TARGETS_FILE_ERR");
    public static final ResourceID NO_TARGET_METADATA = new ResourceID(FACILITY, "NO_TARGET_METADATA");
}
