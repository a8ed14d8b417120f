package com.meldavex.rx.bind.task;

import com.meldavex.rx.messages.RXException;

import org.jetbrains.annotations.Nullable;

/**
 * Captures state of a backgrounded task. Using a background task is preferable to simply executing a thread for
 * several reasons:
 *
 * <ul>
 *     <li>Provides a means to report progress back to the user (via {@link #getStatus()},
 *     {@link #getProgressMessages()})
 *     <li>Provides a means to report events in a thread-safe manner (events in the UI thread)
 *     <li>Supports cancellation (via {@link #cancel()})
 *     <li>Provides a simple future-like <code>get()</code> for synchronous access (via
 *     {@link #await()}, {@link #getResult()})
 *     <li>Exposes the connected {@link ForegroundExecutor} so long-running operations can be invoked on the
 *     foreground thread.  This permits easy access to the UI via the foreground executor.
 * </ul>
 *
 */
public abstract class BackgroundRunnable extends BackgroundCallable<Void> {
    /**
     * Constructs a new task.
     *
     * @param executors The TaskExecutors implementation that binds the foreground and background executors
     */
    protected BackgroundRunnable(TaskExecutors executors) {
        // A null name is allowed.
        this(null, executors);
    }

    protected BackgroundRunnable(@Nullable String name, TaskExecutors executors) {
        super(name, executors);
    }

    protected BackgroundRunnable(@Nullable String name, TaskExecutors executors, boolean hidden) {
        super(name, executors, hidden);
    }

    /**
     * Subclasses implement run; call always returns null, so getResult of a successful task is
     * null.
     */
    @Override
    protected Void call() throws RXException, InterruptedException {
        // Exceptions from run pass through unchanged, so execute still maps them to FAILED or
        // CANCELED.
        run();
        return null;
    }

    /**
     * The main entry point for the background task.  Called when the task is executed in its own thread.  The
     * implementer should block until the task completes.  The task is deemed successful if it returns normally.  It is
     * deemed a failure if it throws an exception (other than {@link InterruptedException}).  If the method throws an
     * <code>InterruptedException</code>, the task is deemed canceled.
     *
     * @throws RXException if the task failed.
     * @throws InterruptedException if the task was interrupted by a call to {@link #cancel}.
     */
    protected abstract void run() throws RXException, InterruptedException;
}
