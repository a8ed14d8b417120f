/*
 * Runs work on the foreground thread through a queue that any thread fills and the foreground
 * thread drains in dispatch. invokeLater and invokeAndWait wrap each task in a RunnableAdapter,
 * which records the result or error and wakes threads blocked on it, while addTask wakes threads
 * waiting on the executor itself. The waitFor methods keep draining the queue while they wait, so
 * events that background tasks post with invokeLater still run. sync lets another thread wait
 * until queued work has run outside any nested dispatch.
 */
package com.meldavex.rx.bind.task;

import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.util.Condition;
import com.meldavex.rx.util.Time;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

abstract class AbstractForegroundExecutor implements ForegroundExecutorService {
    private static final Logger logger = LogManager.getLogger();

    /**
     * Task used by {@link AbstractForegroundExecutor#sync} to ensure the task queue has been emptied once.
     */
    private class SyncTask extends InfallibleForegroundCallable<Integer> {
        @Override protected Integer call() {
            // Read on the foreground thread while this task runs inside dispatch, so the value is
            // at least 1; above 1 means it ran in a nested dispatch.
            return dispatchLevel;
        }
    }

    private final Queue<Runnable> tasks = new LinkedList<Runnable>();
    /**
     * Count of dispatch calls active on the foreground thread; a wait that dispatches from inside
     * a running task pushes it above 1.
     */
    private int dispatchLevel = 0;

    private final InfallibleForegroundTask<Integer> syncTask = new SyncTask();

    @Override public <ResultType> ResultType invokeAndWait(InfallibleForegroundTask<ResultType> task) {
        // Run immediately if we're on the foreground thread
        if (isForegroundThread()) {
            // Queueing here would leave getResult blocked on the very thread that has to drain the
            // queue.
            return task.execute();
        }

        // Otherwise, queue the task for executing
        RunnableAdapter<ResultType> future = new RunnableAdapter<ResultType>(task, false);
        // logFailure is false because the caller receives any error through getResult.
        addTask(future);

        try {
            // Any Throwable the task threw comes back as an RXException with that cause, which is
            // rethrown unchecked.
            return future.getResult();
        } catch (RXException e) {
            // If the task is infallible and indeed does not throw an exception (which it should not), then this should
            // never occur.
            throw new RuntimeException(e.getCause());
        }
    }

    @Override public <ResultType> ResultType invokeAndWait(ForegroundTask<ResultType> task) throws RXException {
        // Run immediately if we're on the foreground thread
        if (isForegroundThread()) {
            return task.execute();
        }

        // Otherwise, queue the task for executing
        RunnableAdapter<ResultType> future = new RunnableAdapter<ResultType>(task, false);
        addTask(future);
        return future.getResult();
    }

    @Override public <ResultType> void invokeLater(InfallibleForegroundTask<ResultType> task) {
        invokeLater((ForegroundTask<ResultType>) task);
    }

    @Override public <ResultType> void invokeLater(final ForegroundTask<ResultType> task) {
        // Never runs inline, even on the foreground thread; failures are logged because no caller
        // sees the result.
        RunnableAdapter<ResultType> future = new RunnableAdapter<ResultType>(task, true);
        addTask(future);
    }

    @Override public void waitForIdle() {
        dispatch();
    }

    @Override public void sync() {
        if (isForegroundThread()) {
            throw new IllegalStateException("sync() not allowed on the foreground thread");
        }

        try {
            Time.awaitUninterruptibly(
                    new Condition() {
                        @Override public boolean isSatisfied() {
                            // Each poll queues syncTask and blocks until it runs; a value of 2
                            // means the foreground thread is draining from inside another task
                            // that has not finished, so the check repeats until the task runs at
                            // level 1.
                            return invokeAndWait(syncTask) <= 1;
                        }
                    }, 10, TimeUnit.SECONDS,
                    5, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            // A timeout is only logged, so sync can return before queued work has fully settled.
            logger.warn("sync() timed out; the foreground thread may be looping in a nested dispatch()", e);
        }
    }

    private abstract class ForegroundCondition implements Condition {
        @Override public final boolean isSatisfied() {
            // Draining before the recheck lets queued events that change the awaited state run,
            // such as task states posted with invokeLater; dispatch throws off the foreground
            // thread, so these conditions work only there.
            boolean result = isInternalSatisfied();
            if (!result) {
                dispatch();
                result = isInternalSatisfied();
            }
            return result;
        }

        protected abstract boolean isInternalSatisfied();
    }

    @Override public void waitFor(final BackgroundTask task) {
        // The executor is passed as the monitor object, and addTask calls notifyAll on it when
        // work arrives.
        Time.awaitUninterruptibly(new ForegroundCondition() {
            @Override protected boolean isInternalSatisfied() {
                return task.getState().isDone();
            }

            @Override public String toString() {
                return task.getName();
            }
        }, this);
    }

    @Override
    public void waitFor(final Value<Boolean> value, long timeout,
                        TimeUnit timeoutUnit) throws TimeoutException {
        // Unlike waitFor for a task, this wait is bounded and passes TimeoutException to the
        // caller.
        Time.awaitUninterruptibly(new ForegroundCondition() {
            @Override protected boolean isInternalSatisfied() {
                return Boolean.TRUE.equals(value.getValue());
            }

            @Override public String toString() {
                return value.toString();
            }
        }, timeout, timeoutUnit, this);
    }

    @Override public <ResultType> void waitFor(final Future<ResultType> future) {
        Time.awaitUninterruptibly(new ForegroundCondition() {
            @Override protected boolean isInternalSatisfied() {
                return future.isDone();
            }

            @Override public String toString() {
                return future.toString();
            }
        }, 1, TimeUnit.MILLISECONDS);
    }

    /**
     * Processes all jobs pending on the internal queue.
     */
    protected void dispatch() {
        if (!isForegroundThread()) {
            throw new IllegalStateException("dispatch() only allowed on the foreground thread");
        }

        try {
            // The level is raised before draining and lowered in finally, so a Runnable that
            // throws still leaves the count correct.
            dispatchLevel++;
            while (true) {
                // Tasks added while one runs are taken in the same pass; the loop ends only on an
                // empty queue.
                Runnable task = getTask();
                if (task == null) {
                    break;
                }
                task.run();
            }

        } finally {
            dispatchLevel--;
        }
        assert dispatchLevel >= 0;
    }

    protected synchronized void addTask(Runnable runnable) {
        tasks.add(runnable);
        // Notifies only when the queue goes from empty to one task, not for later additions.
        if (tasks.size() == 1) {
            this.notifyAll();
        }
    }

    private synchronized Runnable getTask() {
        return tasks.poll();
    }

    /**
     * Converts the user's {@link ForegroundTask} to a {@link Runnable}.
     *
     * @param <ResultType> the result type of the ForegroundTask.
     */
    protected static class RunnableAdapter<ResultType> implements Runnable {

        private final ForegroundTask<ResultType> task;
        private final boolean logFailure;
        private boolean done;
        private ResultType result;
        private RXError error;
        private Throwable cause;

        protected RunnableAdapter(ForegroundTask<ResultType> task, boolean logFailure) {
            this.task = task;
            this.logFailure = logFailure;
        }

        @Override
        public void run() {
            try {
                // Every outcome sets done and notifies, so getResult callers are released even
                // when the task throws an unchecked exception.
                setResult(task.execute());
            } catch (RXException e) {
                setResult(e);
            } catch (Throwable e) {
                setResult(new RXInternalError(), e);
            }
        }

        @SuppressWarnings("SynchronizedMethod")
        public ResultType getResult() throws RXException {
            waitForCompletion();

            synchronized (this) {
                // Failure is detected by error being set, so a task may still return null as a
                // successful result.
                if (error != null) {
                    throw new RXException(error, cause);
                }
                return result;
            }
        }

        private synchronized boolean isDone() {
            return done;
        }

        private synchronized void setResult(ResultType result) {
            this.result = result;
            done = true;
            this.notifyAll();
        }

        private synchronized void setResult(RXException e) {
            // The exception itself becomes the cause, so getResult throws a new RXException
            // wrapping the original.
            setResult(e.getError(), e);
        }

        private synchronized void setResult(RXError error, Throwable cause) {
            this.error = error;
            this.cause = cause;

            if (logFailure) {
                logger.warn("Foreground task resulted in an error: " + task, cause);
            }

            done = true;
            this.notifyAll();
        }

        @SuppressWarnings("SynchronizedMethod")
        private synchronized void waitForCompletion() {
            Condition condition = new Condition() {
                @Override public boolean isSatisfied() {
                    return isDone();
                }
            };
            // The adapter is the monitor, matching the notifyAll in both setResult methods.
            Time.awaitUninterruptibly(condition, this);
        }
    }
}
