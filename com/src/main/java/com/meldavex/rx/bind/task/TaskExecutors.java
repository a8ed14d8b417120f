package com.meldavex.rx.bind.task;

import com.meldavex.rx.util.NamedThreadFactory;
import com.meldavex.rx.util.threadpool.ThreadPoolExecutorFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

/**
 * This class contains a foreground executor that dispatches events
 * on the foreground thread, and a background executor which supports
 * multiple concurrent <code>{@link BackgroundTask}</code> instances.
 *
 * @see com.meldavex.rx.bind.task.ForegroundExecutor
 * @see com.meldavex.rx.bind.task.BackgroundExecutor
 * @see com.meldavex.rx.bind.task.BackgroundTask
 */
public class TaskExecutors {
    /**
     * Both executors are owned here. shutdown() stops them, background first.
     */
    private final ForegroundExecutorService foregroundExecutor;
    private final BackgroundExecutorService backgroundExecutor;

    /**
     * Creates a foreground and background executor that are backed by the Swing Dispatcher.
     *
     * The background executor is backed by a thread pool with an unlimited number of threads.
     *
     * @return The task executors, which must be orderly shut down.
     */
    public static TaskExecutors createForSwing() {
        // With this executor, the foreground thread is the Swing event dispatch thread.
        ForegroundExecutorService foregroundExecutor = new SwingForegroundExecutor();
        BackgroundExecutorService backgroundExecutor = createBackgroundExecutorService(foregroundExecutor);

        return new TaskExecutors(foregroundExecutor, backgroundExecutor);
    }

    /**
     * Creates a foreground and background executor that are backed by a Timer
     * specifically for use in unit tests.
     *
     * The background executor is backed by a thread pool with an unlimited number of threads.
     *
     * @return The test task executors, which must be orderly shut down.
     */
    public static TaskExecutors createForTest() {
        // The calling thread becomes the foreground thread, so call this from the thread that runs
        // the test and its foreground tasks.
        ForegroundExecutorService foregroundExecutor = new TestForegroundExecutor(Thread.currentThread());
        BackgroundExecutorService backgroundExecutor = createBackgroundExecutorService(foregroundExecutor);

        return new TaskExecutors(foregroundExecutor, backgroundExecutor);
    }

    private static BackgroundExecutorService createBackgroundExecutorService(ForegroundExecutor foregroundExecutor) {
        // There are no core threads, the maximum is unbounded and a SynchronousQueue holds no
        // tasks. Each task therefore gets an idle or new thread rather than waiting in a queue,
        // and idle threads may exit after 5 seconds.
        ExecutorService executor = ThreadPoolExecutorFactory.build(
                0, Integer.MAX_VALUE,
                5L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(),
                new NamedThreadFactory("BackgroundWorker", false),
                false);
        // The background executor is built around the same foreground executor instance that
        // getForegroundExecutor() returns.
        return new BackgroundExecutorImpl(foregroundExecutor, executor);
    }

    /**
     * Creates an instance of this class having the specified executors.
     * @param foregroundExecutor The foreground executor, which must be orderly shut down.
     * @param backgroundExecutor The background executor, which must be orderly shut down.
     */
    public TaskExecutors(ForegroundExecutorService foregroundExecutor, BackgroundExecutorService backgroundExecutor) {
        this.foregroundExecutor = foregroundExecutor;
        this.backgroundExecutor = backgroundExecutor;
    }

    /**
     * Throw <code>IllegalStateException</code> if the calling thread
     * is not the foreground thread.
     */
    public void verifyForegroundThread() {
        // The message names the offending thread to help trace which caller broke the threading
        // rule.
        if (!isForegroundThread()) {
            throw new IllegalStateException("The current thread is not the foreground thread: " + Thread.currentThread().getName());
        }
    }

    /**
     * Indicates whether the calling thread is the foreground thread.
     *
     * @return <code>true</code> if the calling thread is the foreground thread.
     */
    public boolean isForegroundThread() {
        return foregroundExecutor.isForegroundThread();
    }

    /**
     * The foreground executor.
     */
    public ForegroundExecutor getForegroundExecutor() {
        return foregroundExecutor;
    }

    /**
     * Throw <code>IllegalStateException</code> if the calling thread
     * is not a background thread.
     */
    public void verifyBackgroundThread() {
        if (!isBackgroundThread()) {
            throw new IllegalStateException("The current thread is not a background thread: " + Thread.currentThread().getName());
        }
    }

    /**
     * Indicates whether the calling thread is a background thread.
     *
     * A background thread is any thread other than the foreground thread.
     *
     * @return <code>true</code> if the calling thread is a background thread.
     */
    public boolean isBackgroundThread() {
        // This is the complement of isForegroundThread(), so any thread counts as background, not
        // only pool workers.
        return !foregroundExecutor.isForegroundThread();
    }

    /**
     * The background executor.
     */
    public BackgroundExecutor getBackgroundExecutor() {
        return backgroundExecutor;
    }

    /**
     * Shuts down the events dispatcher and the executor for background tasks.
     */
    public void shutdown() {
        // The background executor is shut down before the foreground executor, and
        // awaitTermination() covers only the background one.
        backgroundExecutor.shutdown();
        foregroundExecutor.shutdown();
    }

    /**
     * Delegates to <code>awaitTermination()</code>
     * of the executor for background tasks.
     */
    public void awaitTermination(long timeout, TimeUnit timeUnit) throws InterruptedException {
        // This waits on the background executor only; the foreground executor is never awaited.
        backgroundExecutor.awaitTermination(timeout, timeUnit);
    }
}
