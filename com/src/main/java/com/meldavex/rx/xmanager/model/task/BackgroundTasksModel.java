package com.meldavex.rx.xmanager.model.task;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.ListListener;
import com.meldavex.rx.bind.model.list.MutableIdentityArrayList;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.WeakListListener;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.bind.task.InfallibleForegroundRunnable;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.bind.task.TaskState;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Model of the {@link BackgroundTask} objects in the system.
 */
public class BackgroundTasksModel extends AbstractBean {

    /**
     * Property for the list of model objects tracked by this model.
     */
    public static final Property<BackgroundTasksModel, MutableList<BackgroundTask>> TASK_LIST =
            Property.get(BackgroundTasksModel.class, MutableList.class, "taskList");

    private static final Logger logger = LogManager.getLogger();

    private final TaskExecutors executors;
    private final BackgroundTaskListListener backgroundTaskListListener = new BackgroundTaskListListener();
    private final MutableList<BackgroundTask> taskList;

    private int successfulRemovalDelay;
    private int cancelledRemovalDelay;
    private boolean autoRemoveCompletedTasks;

    /**
     * Create a new <code>BackgroundTasksModel</code> for use by the given executors.
     *
     * @param executors         the <code>TaskExecutors</code> this model is for
     */
    public BackgroundTasksModel(TaskExecutors executors, boolean autoRemoveCompletedTasks, int successfulRemovalDelay) {
        // Holds only the visible tasks of the background executor. Entries leave it only through
        // the timed removal or when automatic removal is switched on.
        this.taskList = new MutableIdentityArrayList<BackgroundTask>("BackgroundTaskModel.taskList");
        this.executors = executors;
        this.successfulRemovalDelay = successfulRemovalDelay;
        this.autoRemoveCompletedTasks = autoRemoveCompletedTasks;
        // Cancelled tasks always leave the list after 1 second; this class offers no setter for
        // this delay.
        cancelledRemovalDelay = 1;

        // Tasks queued before this model existed are replayed as additions so they are tracked
        // too.
        ObservableList<BackgroundTask> tasks = executors.getBackgroundExecutor().getTaskList();
        for(int i = 0; i < executors.getBackgroundExecutor().getTaskList().size(); i++) {
            backgroundTaskListListener.added(i, tasks.get(i));
        }

        // From here on, additions to the executor's list reach trackTask. Removals from that list
        // are not mirrored here.
        WeakListListener.add(tasks, backgroundTaskListListener);
    }

    /**
     * Get the {@link com.meldavex.rx.bind.task.TaskExecutors} associated with this model.
     */
    public TaskExecutors getExecutors() {
        return executors;
    }

    /**
     * The set the amount of delay (in seconds) before the task should be removed from the list when the task completes successfully.
     */
    public void setSuccessfulRemovalDelay(int successfulRemovalDelay) {
        this.successfulRemovalDelay = successfulRemovalDelay;

    }

    /**
     * The amount of delay (in seconds) before the task should be removed from the list when the task completes successfully.
     */
    public int getSuccessfulRemovalDelay() {
        return successfulRemovalDelay;
    }

    /**
     * Sets whether or not completed BackgroundTasks should be removed from the list automatically.
     * When enabled, tasks that already succeeded are removed at once.
     */
    public void setAutoRemoveCompletedTasks(boolean autoRemoveCompletedTasks) {
        // Setting the current value again does nothing, so no second purge runs.
        if (this.autoRemoveCompletedTasks != autoRemoveCompletedTasks) {
            this.autoRemoveCompletedTasks = autoRemoveCompletedTasks;
            if (autoRemoveCompletedTasks) {
                Iterator<BackgroundTask> backgroundTaskIterator = taskList.iterator();
                while (backgroundTaskIterator.hasNext()) {
                    if (backgroundTaskIterator.next().getState() == TaskState.SUCCEEDED) {
                        backgroundTaskIterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Returns true if completed BackgroundTask automatic removal is enabled.
     */
    public boolean isAutoRemoveCompletedTasks() {
        return autoRemoveCompletedTasks;
    }

    /**
     * The amount of delay (in seconds) before the task should be removed from the list when the task is cancelled.
     */
    public int getCancelledRemovalDelay() {
        return cancelledRemovalDelay;
    }

    public final MutableList<BackgroundTask> getTaskList() {
        return taskList;
    }

    /**
     * Hidden tasks are never listed. A visible task without a name is still listed and is only
     * logged.
     */
    private void trackTask(BackgroundTask task) {
        if (!task.isHidden()) {
            if (task.getName() == null) {
                logger.warn("Visible task without a name: " + task);
            }

            // The state listener is attached before the task is listed, so the task's completion
            // drives its timed removal.
            task.addPropertyChangeListener(BackgroundTask.STATE.getName(),  taskListener);
            taskList.add(task);
        }
    }

    /**
     * Only additions matter here. For a replacement only the new element is tracked, and removed
     * or moved elements leave this list untouched.
     */
    private class BackgroundTaskListListener implements ListListener<BackgroundTask> {

        @Override
        public void added(int index, BackgroundTask elementAdded) {
            trackTask(elementAdded);
        }

        @Override
        public void replaced(int index, BackgroundTask elementAdded, BackgroundTask elementRemoved) {
            trackTask(elementAdded);
        }

        @Override
        public void replaced(List<BackgroundTask> elementsAdded, List<BackgroundTask> elementsRemoved) {
            for (BackgroundTask elementAdded : elementsAdded) {
                trackTask(elementAdded);
            }
        }

        @Override
        public void removed(int index, BackgroundTask elementRemoved) {

        }

        @Override
        public void moved(int oldIndex, int newIndex) {

        }
    }

    protected final PropertyChangeListener taskListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            final TaskState state = (TaskState)evt.getNewValue();

            if (state.isDone()) {
                final BackgroundTask task = (BackgroundTask)evt.getSource();
                // Detached on the first done state, so each task schedules at most one removal.
                task.removePropertyChangeListener(BackgroundTask.STATE.getName(), this);
                // Parsed as (automatic removal and SUCCEEDED) or CANCELED. Cancelled tasks are
                // removed even when automatic removal is off, and other done states stay listed.
                boolean autoRemove = isAutoRemoveCompletedTasks() && state == TaskState.SUCCEEDED || state == TaskState.CANCELED;
                if (autoRemove) {
                    // The successful delay is read when the task finishes, so changing it affects
                    // only tasks finishing afterwards. Both delays are in seconds; a delay of 5
                    // removes the task about five seconds after completion.
                    int delay = getCancelledRemovalDelay();
                    if (state == TaskState.SUCCEEDED) {
                        delay = getSuccessfulRemovalDelay();
                    }
                    executors.getForegroundExecutor().invokeLater(new InfallibleForegroundRunnable() {
                        @Override
                        protected void run() {
                                remove(task);
                        }
                    }, delay, TimeUnit.SECONDS);
                }
            }
        }

        // The list is changed only on the foreground thread. From any other thread the call is
        // requeued there without delay.
        private void remove(final BackgroundTask<?> task) {
            if (executors.isForegroundThread()) {
                // Returns false when the task is already gone, for example purged by
                // setAutoRemoveCompletedTasks, and nothing is logged then.
                if (taskList.remove(task)) {
                    logger.debug("Timer auto-removed task: {}", task.getName());
                }
            } else {
                executors.getForegroundExecutor().invokeLater(new InfallibleForegroundRunnable() {
                    @Override
                    protected void run() {
                        remove(task);
                    }
                });
            }
        }
    };
}
