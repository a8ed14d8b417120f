package com.meldavex.rx.bind.task;

import com.meldavex.rx.bind.model.bean.ObservableBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.queue.ObservableQueue;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.RXMsg;

/**
 * Captures state of a backgrounded task. Using a background task is preferable to simply executing a thread for
 * several reasons:
 * <p/>
 * <p/>
 * <ul> <li>Provides a means to report progress back to the user (via {@link
 * #getStatus()}, {@link #getProgressMessages()})</li> <li>Provides a means to report events in a thread-safe manner
 * (events in the UI thread)</li> <li>Supports cancellation (via {@link #cancel()})</li> <li>Provides a simple
 * future-like <code>get()</code> for synchronous access (via {@link #await()}, {@link #getResult()})</li> <li>Exposes
 * the connected {@link ForegroundExecutor} so long-running operations can be invoked on the foreground thread. This
 * permits easy access to the UI via the foreground executor.</li> </ul>
 * <p/>
 */
public interface BackgroundTask<Type> extends ObservableBean {

    /**
     * Property names must match the getters. firePropertyChange uses STATE.getName(), and
     * listeners register by the same name.
     */
    Property<BackgroundTask, String> NAME = Property.get(BackgroundTask.class, String.class, "name");
    /**
     * Changes to state and status fire only on the foreground thread.
     */
    Property<BackgroundTask, TaskState> STATE = Property.get(BackgroundTask.class, TaskState.class, "state");
    Property<BackgroundTask, RXMsg> STATUS = Property.get(BackgroundTask.class, RXMsg.class, "status");
    /**
     * The raw ObservableQueue class gives the element type only through the declared generic.
     */
    Property<BackgroundTask, ObservableQueue<RXMsg>> PROGRESS_MESSAGES = Property
            .get(BackgroundTask.class, ObservableQueue.class, "progressMessages");

    /**
     * Returns the task name.
     *
     * @return the name.
     */
    String getName();

    /**
     * Returns true if this task is an internal task and should always be hidden from the user.
     *
     * @return 'true' if this task should be hidden.
     */
    boolean isHidden();

    /**
     * Returns the state of the task.
     *
     * @return the task state.
     */
    TaskState getState();

    /**
     * Returns the current progress status of the task.
     *
     * @return the status message, the error for a failed task, or null if {@link #getState} is {@link
     * TaskState#READY}. Note this value may change if the {@link #getState} is not a {@link TaskState#isDone() done
     * state}.
     */
    RXMsg getStatus();

    /**
     * Returns the progress messages describing the task's progress. If the task is currently running and multiple
     * messages exist, the first element is the currently executing message.
     *
     * @return the status messages.
     */
    ObservableQueue<RXMsg> getProgressMessages();

    /**
     * Executes the task on the current thread and captures its state. Should be called only on a background thread.
     */
    void execute();

    /**
     * Cancels the backgrounded task.
     */
    void cancel();

    /**
     * Blocks until the task is complete.  Provides for a cheaper alternative to {@link #getResult()} when the result of
     * the task is not of interest.  It is safe to invoke this method from the foreground thread, as the foreground
     * thread's event queue will be drained while awaiting the result.
     *
     * @throws RXException thrown if the task failed or was canceled.
     */
    void await() throws RXException;

    /**
     * Returns the result of the task.  This call blocks until the task has completed. If the task did not succeed, it
     * rethrows an exception which describes the failure.  It is safe to invoke this method from the foreground thread,
     * as the foreground thread's event queue will be drained while awaiting the result.
     *
     * This method guarantees that the value will not change and that all events scheduled to be fired by this task on
     * the foreground thread have been eventually executed in the order they are queued.
     *
     * @return the task result. May be null if the task result type was Void or a Boolean that was originally null.
     * @throws RXException if the task was cancelled, or failed.
     */
    Type getResult() throws RXException;
}
