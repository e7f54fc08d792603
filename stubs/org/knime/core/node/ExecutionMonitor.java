// Stand-in for KNIME's API.
package org.knime.core.node;

/** Cancelling a run is interrupting its thread. */
public class ExecutionMonitor {
    public void checkCanceled() throws CanceledExecutionException {
        if (Thread.currentThread().isInterrupted()) {
            throw new CanceledExecutionException();
        }
    }
}
