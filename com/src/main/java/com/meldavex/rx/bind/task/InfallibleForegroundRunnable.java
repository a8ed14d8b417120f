package com.meldavex.rx.bind.task;

/**
 * An abstract base class for implementations of
 * <code>InfallibleForegroundTask</code> that do not compute a result,
 * and cannot throw an exception.
 */
public abstract class InfallibleForegroundRunnable implements InfallibleForegroundTask<Void> {

    /**
     * {@inheritDoc}
     *
     * Internally dispatches to <code>run()</code>
     */
    @Override
    public final Void execute() {
        // The task runs only for its side effects. execute() always returns null, the only value
        // of Void.
        run();
        return null;
    }

    /**
     * Runs the task.
     */
    protected abstract void run();
}
