package com.meldavex.rx.bind.task;

import com.meldavex.rx.bind.model.prompt.PromptResult;
import com.meldavex.rx.bind.model.prompt.UserPrompt;
import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.CanceledError;
import com.meldavex.rx.messages.general.FinishedMsg;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.messages.general.RunningMsg;
import com.meldavex.rx.rmi2.ThreadInterruptManager;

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
public abstract class BackgroundCallable<ResultType> extends AbstractBackgroundTask<ResultType> {
    protected static final Logger logger = LogManager.getLogger();

    /**
     * executed, canceled and thread are guarded by this object's lock.
     */
    private boolean executed;
    private boolean canceled;
    private Thread thread;

    /**
     * Constructs a new task.
     *
     * @param taskExecutors The TaskExecutors implementation that binds the foreground and background executors
     */
    protected BackgroundCallable(TaskExecutors taskExecutors) {
        this(null, taskExecutors);
    }

    protected BackgroundCallable(@Nullable String name, TaskExecutors taskExecutors) {
        super(name, taskExecutors.getForegroundExecutor(), taskExecutors.getBackgroundExecutor());
    }

    protected BackgroundCallable(@Nullable String name, TaskExecutors taskExecutors, boolean hidden) {
        super(name, taskExecutors.getForegroundExecutor(), taskExecutors.getBackgroundExecutor(), hidden);
    }

    /**
     * Executes the task on the current thread and captures its state.  Should be called only on a background thread.
     */
    @Override public final void execute() {
        super.execute();

        Thread currentThread = Thread.currentThread();
        // Checking the flags and recording the thread under one lock means cancel either sees the
        // task unstarted or sees a thread to interrupt.
        synchronized (this) {
            if (executed) {
                throw new IllegalStateException("Execute already called!");
            }
            executed = true;

            if (canceled) {
                // Canceled before starting: cancel has already recorded the error and the CANCELED
                // state, so nothing runs.
                return;
            }

            thread = currentThread;
        }

        try {
            // Both are queued to the foreground thread and apply in this order.
            setState(TaskState.RUNNING);
            setStatus(new RunningMsg());

            ResultType result = call();

            // The result is stored before the terminal state is queued, so a waiter woken by
            // SUCCEEDED sees it.
            setResult(result);
            addProgressMessage(new FinishedMsg());
            setState(TaskState.SUCCEEDED);

        } catch (InterruptedException e) {
            // The interrupt sent by canceled() ends up here and marks the task CANCELED.
            RXError error = new CanceledError();
            addProgressMessage(error);
            setResult(error, e);
            setState(TaskState.CANCELED);

        } catch (RXException e) {
            addProgressMessage(e.getError());
            // A CanceledError thrown by call, for example from promptForOk, counts as canceled,
            // not failed, and is not logged.
            if (e.getError() instanceof CanceledError) {
                setResult(e);
                setState(TaskState.CANCELED);
            } else {
                // Errors marked always-logged get a stack trace, and so does any error when trace
                // is on. Message-only errors log just their text. Other errors are not logged.
                if (e.getError().isAlwaysLogged()) {
                    logger.error(getName() + ": Failed due to exception", e);
                } else if (logger.isTraceEnabled()) {
                    logger.trace(getName() + ": Failed due to exception", e);
                } else if (e.getError().isLogMessageOnly()) {
                    logger.error(getName() + ": Failed due to exception: " + e.getMessage());
                }
                setResult(e);
                setState(TaskState.FAILED);
            }

        } catch (Throwable e) {
            RXError error = new RXInternalError();
            addProgressMessage(error);
            logger.error(getName() + ": Failed due to exception", e);
            setResult(error, e);
            setState(TaskState.FAILED);

        } finally {
            synchronized (this) {
                // Cleared so a later cancel finds no thread to interrupt once call has ended.
                this.thread = null;
            }
        }
    }

    /**
     * Cancels the backgrounded call.
     *
     */
    @Override public final void cancel() {
        // All cancellation runs on the foreground thread; other threads re-post the call.
        if (getForegroundExecutor().isForegroundThread()) {
            synchronized (this) {
                // Repeat calls do nothing.
                if (!canceled) {
                    canceled = true;

                    // Not started yet: the cancellation is recorded here, and execute will later
                    // see the flag and return.
                    if (!executed) {
                        logger.info(getName() + ": Cancelled before running");
                        RXError error = new CanceledError();
                        addProgressMessage(error);
                        setResult(error, null);
                        setState(TaskState.CANCELED);

                    } else if (thread != null) {
                        // A null thread after execution means call has already finished, so there
                        // is nothing to interrupt.
                        canceled();
                    }
                }
            }
        } else {
            getForegroundExecutor().invokeLater(new InfallibleForegroundRunnable() {
                @Override protected void run() {
                    BackgroundCallable.this.cancel();
                }
            });
        }
    }

    /**
     * Called when a backgrounded thread is to be canceled. This default implementation invokes <code>interrupt</code>
     * on the backgrounded thread.  The return value for the task will be {@link CanceledError}.
     */
    protected synchronized void canceled() {
        // Called with the task's lock held, and only while thread is set.
        ThreadInterruptManager.getInstance().interrupt(thread);
    }

    /**
     * The main entry point for the background task.  Called when the task is executed in its own thread.  The
     * implementer should block until the task completes.  The task is deemed successful if it returns normally.  It is
     * deemed a failure if it throws an exception (other than {@link InterruptedException}).  If the method throws an
     * <code>InterruptedException</code>, the task is deemed canceled.
     *
     * @return the value of the task, if it succeeded.
     * @throws RXException if the task failed.
     * @throws InterruptedException if the task was interrupted by a call to {@link #cancel}.
     */
    protected abstract ResultType call() throws RXException, InterruptedException;

    /**
     * A convenience function to prompt the screen for OK; returning only when the prompt state is OK, saving a few
     * lines of code in the Callable implementation.  Throws an exception for other prompt states, i.e. cancel.
     *
     * @param prompt The prompt to display, which must allow "Ok".
     * @throws RXException if the prompt state was anything but "Ok".
     */
    protected final void promptForOk(final UserPrompter prompter, final UserPrompt prompt) throws RXException {
        // Rejects a prompt without OK, or with YES or NO, before anything is shown.
        if (!prompt.getValidResults().contains(PromptResult.OK)) {
            throw new IllegalArgumentException("Prompt must allow OK: " + prompt);
        }
        if (prompt.getValidResults().contains(PromptResult.YES) ||
                prompt.getValidResults().contains(PromptResult.NO)) {
            throw new IllegalArgumentException("Prompt must only allow OK and CANCEL: " + prompt);
        }

        PromptResult result = prompter.prompt(prompt);

        // These results become CanceledError, which execute reports as CANCELED.
        if (result == PromptResult.CANCEL || result == PromptResult.CLOSED ||
                result == PromptResult.INTERRUPTED) {
            throw new RXException(new CanceledError());
        } else if (result != PromptResult.OK) {
            // Any other result is unexpected for an OK/CANCEL prompt.
            throw new RXException(new RXInternalError());
        }
    }
}
