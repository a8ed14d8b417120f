package com.meldavex.rx.bind.task;

import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.messages.RXException;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * An executor which executes <code>{@link ForegroundTask}s</code> on the foreground thread.
 */
public interface ForegroundExecutor {
    /**
     * Returns <code>true</code> if called from the foreground thread.
     * @return <code>true</code> if called from the foreground thread.
     */
    boolean isForegroundThread();

    /**
     * Invokes the foreground task in the foreground thread, and waits for the result.
     *
     * @param foregroundTask A task to execute.
     * @param <ResultType> The type of the result.
     * @return The task result.
     */
    <ResultType> ResultType invokeAndWait(InfallibleForegroundTask<ResultType> foregroundTask);

    /**
     * Invokes the foreground task in the foreground thread, and waits for the result or throws the exception.
     *
     * @param foregroundTask A task to execute.
     * @param <ResultType> The type of the result.
     * @return The task result.
     * @throws RXException If an error occurs while executing the task.
     */
    <ResultType> ResultType invokeAndWait(ForegroundTask<ResultType> foregroundTask) throws RXException;

    /**
     * Invokes the task at some point in the future.
     *
     * @param task The task to execute.
     * @param <ResultType> The type of the result.
     */
    <ResultType> void invokeLater(InfallibleForegroundTask<ResultType> task);

    /**
     * Invokes the task at some point in the future.
     *
     * @param foregroundTask The task to execute.
     * @param <ResultType> The type of the result.
     */
    <ResultType> void invokeLater(ForegroundTask<ResultType> foregroundTask);

    /**
     * Invokes the task at some point in the future.
     *
     * @param task The task to execute.
     * @param delay The desired delay.
     * @param delayTimeUnit The {@link java.util.concurrent.TimeUnit} of the delay interval.
     * @param <ResultType> The type of the result.
     * @return The timer, which may be stopped prior to execution.
     */
    <ResultType> ForegroundTimer invokeLater(InfallibleForegroundTask<ResultType> task, long delay, TimeUnit delayTimeUnit);

    /**
     * Repeatedly invokes the task at some point in the future.
     *
     * @param task The task to execute.
     * @param delay The desired delay.
     * @param delayTimeUnit The {@link java.util.concurrent.TimeUnit} of the delay interval.
     * @param period The desired interval between executions.
     * @param periodTimeUnit The {@link java.util.concurrent.TimeUnit} of the interval between executions.
     * @param <ResultType> The type of the result.
     * @return The timer, which may be stopped prior to execution.
     */
    <ResultType> ForegroundTimer invokeLater(InfallibleForegroundTask<ResultType> task, long delay, TimeUnit delayTimeUnit, long period, TimeUnit periodTimeUnit);

    /**
     * This method blocks until all pending foreground tasks have completed execution.
     */
    void waitForIdle();

    /**
     * Flushes the message queue by blocking the current thread until
     * all pending events have been processed.
     */
    void sync();

    /**
     * This method waits for a background task to complete.
     */
    <ResultType> void waitFor(BackgroundTask<ResultType> future);

    /**
     * This method waits for some condition to become true, sampling the provided <code>Value</code>.
     *
     * @param condition The condition to wait for.
     * @param timeout The maximum time to wait.
     * @param timeUnits The units of the timeout value.
     * @throws TimeoutException If the condition is not true after the specified timeout.
     */
    void waitFor(Value<Boolean> condition, long timeout, TimeUnit timeUnits) throws TimeoutException;

    /**
     * This method waits for a future to complete.
     */
    <ResultType> void waitFor(Future<ResultType> future);

}
