package oracle.sysman.ccr.collector.fetchlets;

import oracle.sysman.ccr.common.exception.CCRException;

public class FetchletException extends CCRException
{
	protected MetricResult result;


	public FetchletException()
	{
		this(null, null, null);
	}


	public FetchletException(String s)
	{
		this(s, null, null);
	}


	public FetchletException(String s, Throwable throwable)
	{
		this(s, throwable, null);
	}


	public FetchletException(String s, Throwable throwable, MetricResult metricresult)
	{
		super(s, throwable);
		result = metricresult;
	}


	public FetchletException(String s, MetricResult metricresult)
	{
		this(s, null, metricresult);
	}


	public FetchletException(Throwable throwable)
	{
		this(null, throwable, null);
	}


	public FetchletException(Throwable throwable, MetricResult metricresult)
	{
		this(null, throwable, metricresult);
	}


	public FetchletException(MetricResult metricresult)
	{
		this(null, null, metricresult);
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
		FetchletException fetchletexception = (FetchletException) obj;
		String s = getMessage();
		if ((s == null) ? (fetchletexception.getMessage() != null) : (!s.equals(fetchletexception.getMessage())))
		{
			return false;
		}
		MetricResult metricresult = getMetricResult();
		if ((metricresult == null) ? (fetchletexception.getMetricResult() != null)
			: (!metricresult.equals(fetchletexception.getMetricResult())))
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
