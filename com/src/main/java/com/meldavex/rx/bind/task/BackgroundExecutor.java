package com.meldavex.rx.bind.task;

import com.meldavex.rx.bind.model.list.ObservableList;

/**
 * Background half of the executor pair. Tasks it runs report their state and progress back through
 * the foreground executor.
 */
public interface BackgroundExecutor {

    /**
     * Returns all background tasks currently queued to run, or were been queued since the last
     * sync on the foreground thread.
     *
     * @return the list.
     */
    ObservableList<BackgroundTask> getTaskList();

    /**
     * Queues a {@link BackgroundTask} onto an internal thread pool.
     *
     * @param task the task to execute
     */
    public <ResultType> void execute(BackgroundTask<ResultType> task);

    /**
     * Queues a Runnable onto an internal thread pool.
     *
     * @param task the task to execute
     */
    public void execute(Runnable task);
}
