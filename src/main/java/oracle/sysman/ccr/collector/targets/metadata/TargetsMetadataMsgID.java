/*
 * Message ids for target metadata handling: each ResourceID joins the facility below with a key
 * equal to the constant's name.
 */
package oracle.sysman.ccr.collector.targets.metadata;

import oracle.sysman.ccr.common.ResourceID;

/**
 * The Message Ids of the target metadata
 */
public interface TargetsMetadataMsgID
{
	static final String FACILITY = "oracle.sysman.ccr.collector.targets.metadata.TargetsMetadata";

	public static final ResourceID SUPPORTED_METRIC_CHILD = new ResourceID(FACILITY, "SUPPORTED_METRIC_CHILD");
	public static final ResourceID IGNORED_METRIC_CHILD = new ResourceID(FACILITY, "IGNORED_METRIC_CHILD");
	public static final ResourceID UNSUPPORTED_METRIC_CHILD = new ResourceID(FACILITY, "UNSUPPORTED_METRIC_CHILD");
	public static final ResourceID UNEXPECTED_METRIC_CHILD = new ResourceID(FACILITY, "UNEXPECTED_METRIC_CHILD");
	public static final ResourceID DUPLICATE_QUERY_DESCRIPTOR = new ResourceID(FACILITY, "DUPLICATE_QUERY_DESCRIPTOR");
	/**
	 * TargetMetadataManager logs this id with three arguments: the target type, the file path and
	 * the exception message.
	 */
	public static final ResourceID METADATA_READ_ERR = new ResourceID(FACILITY, "METADATA_READ_ERR");
}
