package oracle.sysman.ccr.collector.targets.metadata;

import java.io.Serializable;

/**
 * The description of the table of a metric, kept with its collected
 * result (CollectionResult). Its members come with the targets.
 */
public class TableDescriptor implements Serializable
{
}
