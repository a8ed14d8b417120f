/*
 * Presentation of the background task list, one status row per task. The constructor wraps the
 * model's TASK_LIST property in a mutable list and mirrors it into TaskStatusPresentation rows.
 * Each row is built with the shared dialog manager and its own close command. Closing a row
 * cancels its task and then removes it from the same list the mirror was built on.
 */
package com.meldavex.rx.xmanager.present.task;

import com.meldavex.rx.bind.model.MirroredElementFactory;
import com.meldavex.rx.bind.model.list.IndirectMutableList;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.mirrored.MirroredList;
import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.xmanager.model.task.BackgroundTasksModel;

/**
 * The presentation component for the task model
 *
 */
public class TaskListPresentation {
	private final ObservableList<TaskStatusPresentation> presentations;

	public TaskListPresentation(Bean<BackgroundTasksModel> bean, TaskDialogPresentationManager manager) {
		// The same list instance goes to the mirror and to every close command, so rows and
		// removals share one source.
		MutableList<BackgroundTask> taskList = IndirectMutableList.create(bean.getProperty(BackgroundTasksModel.TASK_LIST));
		presentations = MirroredList.create(taskList, new TaskListElementPresentationFactory(taskList, manager));
	}

	public ObservableList<TaskStatusPresentation> getPresentations() {
		return presentations;
	}

	// Factory for creating the display for a task
	private static class TaskListElementPresentationFactory implements MirroredElementFactory<BackgroundTask, TaskStatusPresentation> {
		private final MutableList<BackgroundTask> taskList;
		private final TaskDialogPresentationManager manager;

		private TaskListElementPresentationFactory(MutableList<BackgroundTask> taskList, TaskDialogPresentationManager manager) {
			this.taskList = taskList;
			this.manager = manager;
		}

		@Override
		public TaskStatusPresentation create(BackgroundTask element) {
			// A close command is made per element, bound to that element's task.
			CloseCommand closeCommand = new CloseCommand(element, taskList);

			return new TaskStatusPresentation(element, manager, closeCommand);
		}
	}

	// The command to close the presentation
	private static class CloseCommand extends AbstractVoidCommand {

		private final BackgroundTask task;
		private final MutableList<BackgroundTask> taskList;

		private CloseCommand(BackgroundTask task, MutableList<BackgroundTask> taskList) {
			super(Expression.TRUE);
			this.task = task;
			this.taskList = taskList;
		}

		@Override
		protected void executeImpl() {
			// The task is cancelled before it is removed, so it is told to stop before its row
			// leaves the list.
			task.cancel();
			taskList.remove(task);
		}
	}
}
