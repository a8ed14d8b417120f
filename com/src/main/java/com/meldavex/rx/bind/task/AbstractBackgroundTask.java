package com.meldavex.rx.bind.task;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.queue.MutableArrayQueue;
import com.meldavex.rx.bind.model.queue.MutableQueue;
import com.meldavex.rx.bind.model.queue.ObservableQueue;
import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.RXMsg;
import com.meldavex.rx.messages.general.CanceledError;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.util.Condition;
import com.meldavex.rx.util.Time;
import com.meldavex.rx.util.debug.ContextInfo;
import com.meldavex.rx.util.debug.DebugFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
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
public abstract class AbstractBackgroundTask<ResultType> extends AbstractBean implements BackgroundTask<ResultType> {
    /**
     * Task state, status and progress messages change only on the foreground thread, so listeners
     * always get events there. Other threads read the fields under this object's lock, which can
     * trail the latest queued change.
     */
    private static final Logger logger = LogManager.getLogger();

    private final String name;
    private final boolean hidden;
    private final ForegroundExecutor foregroundExecutor;
    private final BackgroundExecutor backgroundExecutor;

    private TaskState state = TaskState.READY;
    private RXMsg status;
    /**
     * Only added to on the foreground thread; addProgressMessage re-posts itself there when called
     * from any other thread.
     */
    private final MutableQueue<RXMsg> progressMessages = new MutableArrayQueue<RXMsg>();
    private ResultType result;
    private RXError error;
    private Throwable cause;
    private final ContextInfo context;

    /**
     * Lets worker code report progress without calling the protected method. Each message also
     * becomes the current status.
     */
    protected final WorkerProgress workerProgress = new WorkerProgress() {
        @Override public void addMessage(RXMsg message) {
            addProgressMessage(message);
        }
    };

    /**
     * Constructs a new task.  The task is hidden if it implements {@link HiddenTask}.
     *
     * @param name the name of the task.
     */
    protected AbstractBackgroundTask(String name, ForegroundExecutor foregroundExecutor,
                                     BackgroundExecutor backgroundExecutor) {
        this.name = name;
        this.foregroundExecutor = foregroundExecutor;
        this.backgroundExecutor = backgroundExecutor;
        // Decided once, at construction, from the marker interface.
        this.hidden = this instanceof HiddenTask;
        // Captures the creating thread's debug context so execute can install it on whichever
        // worker thread runs the task.
        this.context = DebugFactory.buildContextInfo(ContextInfo.currentContextInfo.get());
    }

    protected AbstractBackgroundTask(String name, ForegroundExecutor foregroundExecutor,
                                     BackgroundExecutor backgroundExecutor, boolean hidden) {
        this.name = name;
        this.foregroundExecutor = foregroundExecutor;
        this.backgroundExecutor = backgroundExecutor;
        this.hidden = hidden;
        this.context = DebugFactory.buildContextInfo(ContextInfo.currentContextInfo.get());
    }

    @Override
    public void execute() {
        // Subclasses overriding execute must call this first, or the worker thread keeps its
        // previous context.
        ContextInfo.currentContextInfo.set(context);
    }

    @Override public final String getName() {
        return name;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    @Override public final synchronized TaskState getState() {
        return state;
    }

    /**
     * Sets the value of {@link #getState}.
     */
    protected void setState(TaskState newState) {
        // The change is queued, not applied, so getState still returns the old value until the
        // foreground thread runs SetState. Changes apply in the order they were queued.
        getForegroundExecutor().invokeLater(new SetState(newState));
    }

    private class SetState extends InfallibleForegroundRunnable {

        private final TaskState newState;

        private SetState(TaskState newState) {this.newState = newState;}

        @Override public void run() {
            TaskState oldState;

            // The swap and notifyAll share the monitor that waitForCompletionOnOtherThread waits
            // on. The event fires after the lock is released, so listeners run without holding the
            // task's monitor.
            synchronized (AbstractBackgroundTask.this) {
                oldState = state;
                state = newState;
                AbstractBackgroundTask.this.notifyAll();
            }

            // Setting the state it already has fires no event.
            if (oldState != newState) {
                firePropertyChange(STATE.getName(), oldState, newState);
            }
        }
    }


    @Override
    public final synchronized RXMsg getStatus() {
        return status;
    }

    /**
     * Sets the value of {@link #getStatus()}.
     */
    protected void setStatus(RXMsg newStatus) {
        getForegroundExecutor().invokeLater(new SetStatus(newStatus));
    }

    private class SetStatus extends ForegroundRunnable {

        private final RXMsg newStatus;

        private SetStatus(RXMsg newStatus) {
            this.newStatus = newStatus;
        }

        @Override protected void run() {
            RXMsg oldStatus;
            synchronized (AbstractBackgroundTask.this) {
                oldStatus = status;
                status = newStatus;
            }

            // Compares references, so an equal but distinct message still fires an event.
            if (oldStatus != newStatus) {
                firePropertyChange(STATUS.getName(), oldStatus, newStatus);
            }
        }
    }

    @Override
    public final ObservableQueue<RXMsg> getProgressMessages() {
        return progressMessages;
    }

    /**
     * Adds a progress message describing the task's progress.
     *
     * @param message the progress message.
     */
    protected void addProgressMessage(final RXMsg message) {
        // On the foreground thread the message is logged and queued at once. From any other thread
        // the whole call is re-posted, so messages keep the order they were posted in.
        if (foregroundExecutor.isForegroundThread()) {
            if (logger.isInfoEnabled()) {
                if (!isHidden()) {
                    logger.info(getName() + ": " + message);
                }
            }
            progressMessages.add(message);
        } else {
            foregroundExecutor.invokeLater(new InfallibleForegroundRunnable() {
                @Override protected void run() {
                    addProgressMessage(message);
                }
            });
        }
        // Runs on both passes of a re-posted call. The second SetStatus finds the same reference
        // already set and fires nothing, unless another status arrived in between.
        setStatus(message);
    }

    /**
     * Sets the result of the task.
     *
     * @param result the result
     */
    protected synchronized void setResult(ResultType result) {
        // Must be set before the terminal state is queued, because getResult reads these fields as
        // soon as it sees a done state.
        this.result = result;
    }

    /**
     * Sets the result has failed and provides an associated error describing the failure.
     */
    protected synchronized void setResult(RXException e) {
        setResult(e.getError(), e);
    }

    /**
     * Sets the result has failed and provides an associated error describing the failure.
     *
     * @param error the exception describing the failure
     */
    protected synchronized void setResult(RXError error, @Nullable Throwable cause) {
        this.error = error;
        this.cause = cause;
    }

    @Override public void await() throws RXException {
        getResult();
    }

    /**
     * Returns the result of the task.  This call blocks until the task has completed. If the task did not succeed, it
     * rethrows an exception which describes the failure.
     *
     * @return the task result. May be null if the task result type was Void or a Boolean that was originally null.
     * @throws RXException if the task was cancelled, or failed.
     */
    @Override public ResultType getResult() throws RXException {
        // Waits without holding the lock. Holding it would stop SetState from taking it and
        // recording the done state.
        waitForCompletion();

        synchronized (this) {
            switch (getState()) {
                case SUCCEEDED:
                    return result;

                case FAILED:
                    throw new RXException(error, cause);

                case CANCELED:
                    throw new RXException(new CanceledError());

                // A state that is not done should not be seen after waiting. It is reported as an
                // internal error rather than returning a partial result.
                default:
                    throw new RXException(new RXInternalError());
            }
        }
    }

    private void waitForCompletion() {
        // The foreground thread must not block, since SetState itself runs there. It drains its
        // own queue while it waits.
        if (isForegroundThread()) {
            waitForCompletionOnForegroundThread();
        } else {
            waitForCompletionOnOtherThread();
        }
    }

    private void waitForCompletionOnForegroundThread() {
        foregroundExecutor.waitFor(this);
    }

    private void waitForCompletionOnOtherThread() {
        // Wait for the task itself to complete
        synchronized (this) {
            Condition condition = new Condition() {
                @Override public boolean isSatisfied() {
                    return getState().isDone();
                }
            };

            // This object is the monitor that SetState notifies when the state changes.
            Time.awaitUninterruptibly(condition, this);
        }

        // The foreground may be preempted, so wait for it to complete all its events.  This ensures the value change
        // events are fired before this method returns.
        foregroundExecutor.sync();
    }

    /**
     * Returns the foreground executor associated with the task.
     *
     * @return the foreground executor.
     */
    protected final ForegroundExecutor getForegroundExecutor() {
        return foregroundExecutor;
    }

    protected final BackgroundExecutor getBackgroundExecutor() {
        return backgroundExecutor;
    }

    /**
     * Returns <code>true</code> if the current thread is the foreground executor's thread.
     *
     * @return <code>true</code> for the foreground thread; <code>false</code> otherwise.
     */
    protected final boolean isForegroundThread() {
        return foregroundExecutor.isForegroundThread();
    }
}
