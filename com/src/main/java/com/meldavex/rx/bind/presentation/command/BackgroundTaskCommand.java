package com.meldavex.rx.bind.presentation.command;

import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.BackgroundCallable;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.bind.task.TaskState;
import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.messages.RXException;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Runs a task from executeImpl and reports its outcome through succeeded, failed or canceled,
 * always followed by done.
 */
public abstract class BackgroundTaskCommand<ResultType> extends AbstractCommand<BackgroundTask<ResultType>> {
    private static final Logger logger = LogManager.getLogger();

    private final WorkerCompletionListener listener = new WorkerCompletionListener();

    protected BackgroundTaskCommand(Value<Boolean> enabled) {
        super(enabled);
    }

    @Override
    public final BackgroundTask<ResultType> execute() {
        if (!isEnabled())
            throw new IllegalStateException("Command not enabled");

        BackgroundTask<ResultType> worker = executeImpl();
        // A null or already finished task sends no later state change, so done runs at once and
        // the outcome callbacks are skipped.
        if (worker == null || worker.getState().isDone()) {
            done(worker);
        } else {
            // Only STATE changes are watched; the listener is removed once the task reaches a done
            // state.
            worker.addPropertyChangeListener(BackgroundTask.STATE.getName(), listener);
        }
        return worker;
    }

    /**
     * Sub-classes implement this method to actually run the command
     *
     * @return the newly executed task, or null if the command was a no-op.
     */
    protected abstract BackgroundTask<ResultType> executeImpl();

    /**
     * This call indicates that the task completed successfully.
     *
     * @param result
     */
    protected void succeeded(ResultType result) { }

    /**
     * This call indicates that the task was not able to complete due to an error.
     *
     * @param error
     */
    protected void failed(RXError error) {
        // Default handling only logs; override to show the error.
        logger.error("Unexpected error: {}", error.toString());
    }

    /**
     * This call indicates that the task was canceled by a call to cancel or by the user.
     */
    protected void canceled() { }

    /**
     * This method is called always after 'succeeded', 'failed', or 'canceled' (in that order) and is called even if execute impl
     * returns null or worker returns immediately.
     *
     * @param worker running task, or <tt>null</tt> if the executed command was a no-op or if a new task was not created
     */
    protected void done(@Nullable BackgroundTask<ResultType> worker) { }

    private class WorkerCompletionListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // The event source is taken to be a BackgroundCallable.
            BackgroundCallable<ResultType> worker = (BackgroundCallable<ResultType>) evt.getSource();
            TaskState state = (TaskState) evt.getNewValue();

            // Intermediate states are ignored; only a done state ends the wait.
            if (state.isDone()) {
                try {
                    // getResult throwing RXException is how a non-successful finish shows up; the
                    // state then picks the callback.
                    ResultType result = worker.getResult();
                    succeeded(result);
                } catch (RXException e) {
                    // Only FAILED and CANCELED map to a callback; any other throwing state goes
                    // straight to done.
                    if (state == TaskState.FAILED) {
                        failed(e.getError());
                    } else if (state == TaskState.CANCELED) {
                        canceled();
                    }
                }
                // Removed before done so a later state event cannot report the same task twice.
                worker.removePropertyChangeListener(BackgroundTask.STATE.getName(), this);

                done(worker);
            }
        }
    }

}
