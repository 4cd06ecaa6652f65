/*
 * Exception for fetchlet failures that can carry a MetricResult along with a message and cause.
 * Every convenience constructor delegates to the three-argument one, which hands message and cause
 * to the superclass and stores the result. Equality compares message and result, while the hash
 * uses only the message, so equal exceptions hash alike.
 */
package oracle.sysman.ccr.collector.fetchlets;

import oracle.sysman.ccr.common.exception.CCRException;

public class FetchletException extends CCRException
{
	/**
	 * Null unless supplied by a constructor; returned by getMetricResult.
	 */
	protected MetricResult result;


	public FetchletException()
	{
		this(null, null, null);
	}


	public FetchletException(String message)
	{
		this(message, null, null);
	}


	public FetchletException(String message, Throwable throwable)
	{
		this(message, throwable, null);
	}


	public FetchletException(String message, Throwable throwable, MetricResult metricResult)
	{
		super(message, throwable);
		result = metricResult;
	}


	public FetchletException(String message, MetricResult metricResult)
	{
		this(message, null, metricResult);
	}


	public FetchletException(Throwable throwable)
	{
		this(null, throwable, null);
	}


	public FetchletException(Throwable throwable, MetricResult metricResult)
	{
		this(null, throwable, metricResult);
	}


	public FetchletException(MetricResult metricResult)
	{
		this(null, null, metricResult);
	}


	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (!(obj instanceof FetchletException))
		{
			return false;
		}
		FetchletException other = (FetchletException) obj;
		String message = getMessage();
		// Null-safe message comparison: two null messages match, null against non-null does not.
		if ((message == null) ? (other.getMessage() != null) : (!message.equals(other.getMessage())))
		{
			return false;
		}
		MetricResult metricResult = getMetricResult();
		if ((metricResult == null) ? (other.getMetricResult() != null)
			: (!metricResult.equals(other.getMetricResult())))
		{
			return false;
		}
		else
		{
			return true;
		}
	}


	public int hashCode()
	{
		return (getMessage() == null) ? 0 : getMessage().hashCode();
	}


	public MetricResult getMetricResult()
	{
		return result;
	}
}
