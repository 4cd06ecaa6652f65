/*
 * Declares a single operation that builds a CollectionResult for one Metric from a Server and its
 * OperatingSystem, given a retrieval URL and a SoftwareInventory.
 */
package oracle.sysman.ccr.ocharvester;

import com.sun.hss.type.os.OperatingSystem;
import com.sun.hss.type.server.Server;

import oracle.sysman.ccr.collector.collectionMgr.CollectionResult;
import oracle.sysman.ccr.collector.targets.metadata.Metric;

public interface MetricFetcher
{
  public CollectionResult fetch(Server scmServer,
                                OperatingSystem o, String retrievalURL, Metric m,
                                SoftwareInventory inv);
  
}
