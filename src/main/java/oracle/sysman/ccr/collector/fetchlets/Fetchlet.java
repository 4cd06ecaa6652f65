package oracle.sysman.ccr.collector.fetchlets;

import java.util.Properties;

/**
 * A fetchlet: gets the value of a metric from the properties of its
 * query. The fetchlets are named in fetchlets.reg and handed out by the
 * FetchletManager.
 */
public interface Fetchlet
{
	MetricResult getMetric(Properties prop) throws FetchletException;
}
