/*
 * Runs a DiagChecker evaluation on its own thread and lets the launching thread wait for it with a
 * time limit. run stores either the evaluation result or the caught exception, then calls
 * notifyCompletion, which sets the shared completion flag and wakes the waiter under this object's
 * monitor. waitForCompletion waits at most the given milliseconds. If the flag is still unset
 * after that, it stops the checks, interrupts the worker thread and interrupts the running
 * fetchlet.
 */
package oracle.sysman.gcagent.addon.ocheck.ocm;

import java.util.Properties;

import oracle.sysman.ccr.collector.fetchlets.FetchletException;
import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.gcagent.addon.ocheck.DiagChecker;
import oracle.sysman.gcagent.addon.ocheck.DiagCheckerException;
import oracle.sysman.gcagent.addon.ocheck.DiagParserException;

public class OCMCallableThread implements java.lang.Runnable
{
	private DiagChecker m_diagChecker = null;
	private OCMExecuteFetchlet m_execFetchlet = null;
	private OCMResultOperations m_resultOp = null;
	private Properties m_props = null;
	private String m_targetType = null;
	private String m_diagDir = null;
	private String m_diagCfgDir = null;
	protected long m_startTime = 0;
	private boolean m_completed = false;
	/**
	 * Volatile so the waiting thread sees the result that the worker thread wrote.
	 */
	private volatile MetricResult m_result = null;
	private Exception m_exception = null;

	public OCMCallableThread(DiagChecker diagChecker, String diagDir, String diagCfgDir, String targetType,
			Properties props, OCMExecuteFetchlet execFetchlet, OCMResultOperations resultOp)
	{
		super();
		m_diagChecker = diagChecker;
		m_execFetchlet = execFetchlet;
		m_resultOp = resultOp;
		m_props = props;
		m_targetType = targetType;
		m_diagCfgDir = diagCfgDir;
		m_diagDir = diagDir;
	}

	public Exception getException()
	{
		return m_exception;
	}

	public MetricResult getResult()
	{
		return m_result;
	}

	public synchronized void notifyCompletion()
	{
		m_completed = true;
		notifyAll();
	}

	/** Thread run method. */
	public void run()
	{
		try
		{
			m_result = m_diagChecker.evalChecks(m_diagDir, m_diagCfgDir, m_targetType, m_props,
					m_execFetchlet, m_resultOp);
		}
		catch (DiagParserException e)
		{
			m_exception = e;
		}
		catch (DiagCheckerException e)
		{
			m_exception = e;
		}
		catch (RuntimeException e)
		{
			m_exception = e;
		}
		// Signal the completion of the thread.
		notifyCompletion();
	}

	public synchronized void waitForCompletion(Thread thr, long mSecs)
	{
		try
		{
			// Testing the flag first, while holding the monitor, means a run that already finished
			// is not waited on, because its notifyAll has already happened.
			if (!m_completed)
				wait(mSecs);
		}
		catch (InterruptedException ex)
		{
			// stop the checks below, and fail the caller with the interrupt
			m_exception = ex;
			Thread.currentThread().interrupt();
		}
		// The flag is still unset, so the checks are stopped from three sides. A FetchletException
		// from interrupting the fetchlet is ignored.
		if (!m_completed)
		{
			try
			{
				m_diagChecker.stopChecks();
				thr.interrupt();
				m_execFetchlet.interruptFetchlet();
			}
			catch (FetchletException fe)
			{
			}
		}
		return;
	}
}
