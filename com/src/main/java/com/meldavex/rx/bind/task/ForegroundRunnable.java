package com.meldavex.rx.bind.task;

import com.meldavex.rx.messages.RXException;

/**
 * An abstract base class for implementations of
 * <code>ForegroundTask</code> that do not compute a result,
 * but may throw an exception.
 */
public abstract class ForegroundRunnable implements ForegroundTask<Void> {

    /**
     * {@inheritDoc}
     *
     * Internally dispatches to <code>run()</code>
     */
    @Override
    public final Void execute() throws RXException {
        // An RXException from run() propagates out of execute(). The result is always null because
        // the task type is Void.
        run();
        return null;
    }

    /**
     * Runs the task, or throws an exception if unable to do so.
     *
     * @throws RXException If unable to run the task.
     */
    protected abstract void run() throws RXException;
}
