/*
 * Runs a registered fetchlet by name and keeps the instance it ran, so another thread can
 * interrupt it while it works.
 */
package oracle.sysman.gcagent.addon.ocheck.ocm;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import oracle.sysman.ccr.collector.fetchlets.Fetchlet;
import oracle.sysman.ccr.collector.fetchlets.FetchletException;
import oracle.sysman.ccr.collector.fetchlets.FetchletManager;
import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.gcagent.addon.fetchlet.InterruptibleFetchlet;

public class OCMExecuteFetchlet
{

	/**
	 * Volatile because interruptFetchlet is called from the waiting thread while executeFetchlet
	 * runs on the worker thread.
	 */
	volatile Fetchlet fe = null;

	boolean abortFlag = false;

	public OCMExecuteFetchlet()
	{
		super();
	}

	public MetricResult executeFetchlet(String fetchletName, Properties props)
			throws FetchletException
	{
		FetchletManager fm = null;
		try
		{
			fm = FetchletManager.getInstance();
		} catch (FileNotFoundException e)
		{
			// Both registry load failures are rethrown as FetchletException, keeping the cause.
			throw new FetchletException("Unable to load fetchlets registry", e);
		} catch (IOException e)
		{
			throw new FetchletException("Error in reading fetchlet registry", e);
		}
		fe = fm.getFetchlet(fetchletName);
		return fe.getMetric(props);
	}

	public boolean interruptFetchlet() throws FetchletException
	{
		boolean interrupted = false;
		// Returns false when no fetchlet has started yet, because a null fe fails instanceof, or
		// when the fetchlet is not an InterruptibleFetchlet.
		if (fe instanceof InterruptibleFetchlet)
		{
			((InterruptibleFetchlet) fe).interruptFetchlet();
			interrupted = true;
		}
		return interrupted;
	}

	/** @return the abortFlag */
	public boolean isAbortFlag()
	{
		return abortFlag;
	}
}
