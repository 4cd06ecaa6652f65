/*
 * Declares a single operation that fills a MetricResult from a Server for one fruType, using
 * columnVector for the columns.
 */
package oracle.sysman.ccr.ocharvester;

import com.sun.hss.type.server.Server;

import java.util.Vector;

import oracle.sysman.ccr.collector.fetchlets.MetricResult;

public interface FRUFetcher {
	int fetch(Server scmServer, MetricResult metricResult, Vector columnVector, String fruType);
}
