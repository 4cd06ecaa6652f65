package oracle.sysman.gcagent.addon.fetchlet;

import oracle.sysman.ccr.collector.fetchlets.Fetchlet;
import oracle.sysman.ccr.collector.fetchlets.FetchletException;

/**
 * A fetchlet whose running getMetric can be interrupted, e.g. when the
 * diagnostic checks of a target run out of time.
 */
public interface InterruptibleFetchlet
        extends Fetchlet
{
    /**
     * Interrupts the running getMetric.
     *
     * @return true if the fetchlet was interrupted
     */
    boolean interruptFetchlet() throws FetchletException;
}
