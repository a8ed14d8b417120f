package com.meldavex.rx.bind.task;

import com.meldavex.rx.bind.model.list.MutableArrayList;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.model.list.ObservableList;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks on the given ExecutorService and keeps a live list of unfinished tasks. That list is
 * changed only on the foreground thread.
 */
class BackgroundExecutorImpl implements BackgroundExecutorService {
    private final ForegroundExecutor foregroundExecutor;
    private final ExecutorService backgroundExecutor;
    private final MutableList<BackgroundTask> backgroundTasks =
            new MutableArrayList<BackgroundTask>("BackgroundExecutorImpl.backgroundTasks");

    private final BackgroundTaskStateListener backgroundTaskStateListener = new BackgroundTaskStateListener();

    BackgroundExecutorImpl(ForegroundExecutor foregroundExecutor, ExecutorService backgroundExecutor) {
        this.foregroundExecutor = foregroundExecutor;
        this.backgroundExecutor = backgroundExecutor;
    }

    @Override
    public <ResultType> void execute(BackgroundTask<ResultType> task) {
        // Off the foreground thread, tracking is queued, so the task may already be done by the
        // time the add runs.
        trackBackgroundTask(task);

        RunnableAdapter<ResultType> runnable = new RunnableAdapter<ResultType>(task);
        backgroundExecutor.execute(runnable);
    }

    @Override
    public void execute(final Runnable task) {

    }

    @Override
    public ObservableList<BackgroundTask> getTaskList() {
        return backgroundTasks;
    }

    @Override
    public void shutdown() {
        backgroundExecutor.shutdown();
    }

    @Override
    public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        return backgroundExecutor.awaitTermination(timeout, unit);
    }

    /**
     * Tracks the set of all background tasks currently queued to run on a background thread. This
     * should be the only instantiation and usage of the backgroundTasks list.
     *
     * This uses the BackgroundTaskStateListener to listen for a Task's status, and remove the task
     * from the list when the task is complete.
     *
     * @param task the task to track
     */
    private void trackBackgroundTask(BackgroundTask task) {
        if (foregroundExecutor.isForegroundThread()) {
            // A task already done has fired its last state event and would never be removed, so it
            // is not added.
            if (!task.getState().isDone()) {
                task.addPropertyChangeListener(BackgroundTask.STATE.getName(), backgroundTaskStateListener);
                backgroundTasks.add(task);
            }
        } else {
            foregroundExecutor.invokeLater(new InfallibleForegroundRunnable() {
                @Override protected void run() {
                    trackBackgroundTask(task);
                }
            });
        }
    }

    /**
     * Listens for task state changes, and removes a Task from the list of background tasks once it
     * is completed.
     */
    private class BackgroundTaskStateListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // One listener is shared by all tasks, so the event source identifies which task
            // changed.
            BackgroundTask task = (BackgroundTask) evt.getSource();
            TaskState state = (TaskState) evt.getNewValue();

            // Unregisters on the first done state, so each task is removed once.
            if (state.isDone()) {
                task.removePropertyChangeListener(BackgroundTask.STATE.getName(), this);
                backgroundTasks.remove(task);
            }
        }
    }

    /**
     * Converts the user's {@link BackgroundTask} to a {@link Runnable}.
     *
     * @param <Type> the result type of the task.
     */
    private static class RunnableAdapter<Type> implements Runnable {

        private final BackgroundTask<Type> task;

        private RunnableAdapter(BackgroundTask<Type> task) {
            this.task = task;
        }

        @Override
        public void run() {
            task.execute();
        }
    }
}
