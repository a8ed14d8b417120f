/*
 * Presentation for one background task row. The constructor wraps the task in a bean and binds the
 * state value and the name and status labels to the task's properties, with the status converted
 * through RXMsgString. It keeps the given close command and creates a dialog component through the
 * manager. Only a DeterminateProgressTask gets a progress component; callers must check
 * isDeterminateProgress() before getProgress(), which throws otherwise.
 */
package com.meldavex.rx.xmanager.present.task;

import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.ProgressComponent;
import com.meldavex.rx.bind.presentation.component.TextLabel;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.bind.task.DeterminateProgressTask;
import com.meldavex.rx.bind.task.TaskState;
import com.meldavex.rx.xmanager.bind.presentation.RXMsgString;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The presentation model for a {@link com.meldavex.rx.bind.task.BackgroundTask}.
 *
 */
public class TaskStatusPresentation {

	private final Value<TaskState> state;
	private final TextLabel name;
	private final TextLabel status;
	private final Command<Void> closeCommand;
	private final TaskDialogComponent taskDialog;
	/**
	 * Null exactly when the task is not a DeterminateProgressTask, which is what
	 * isDeterminateProgress() tests.
	 */
	@Nullable
	private final ProgressComponent progress;

	public <TaskType extends BackgroundTask> TaskStatusPresentation(TaskType task, TaskDialogPresentationManager manager, Command<Void> closeCommand) {
		Bean<TaskType> bean = BeanHolder.create(task);
		state = bean.getProperty(BackgroundTask.STATE);
		name = TextLabel.create(bean.getProperty(BackgroundTask.NAME));
		status = TextLabel.create(RXMsgString.create(bean.getProperty(BackgroundTask.STATUS)));
		this.closeCommand = closeCommand;
		taskDialog = new TaskDialogComponent<>(task, manager);
		if (task instanceof DeterminateProgressTask) {
			DeterminateProgressTask progressTask = (DeterminateProgressTask)task;
			Bean<DeterminateProgressTask> progressBean = BeanHolder.create(progressTask);
			// Only PROGRESS_VALUE is bound; the bounds are read once here, for example min 0 and
			// max 100, and passed as fixed values.
			progress = ProgressComponent.create(progressBean.getProperty(DeterminateProgressTask.PROGRESS_VALUE), progressTask.getProgressMin(), progressTask.getProgressMax());
		} else {
			progress = null;
		}
	}

	public Value<TaskState> getState() {
		return state;
	}

	public TextLabel getName() {
		return name;
	}

	public TextLabel getStatus() {
		return status;
	}

	public Command<Void> getCloseCommand() {
		return closeCommand;
	}

	public TaskDialogComponent<?> getTaskDialog() {
		return taskDialog;
	}

	public boolean isDeterminateProgress() {
		return progress != null;
	}

	/**
	 * Throws IllegalStateException for tasks without determinate progress instead of returning
	 * null, so the NotNull contract holds.
	 */
	@NotNull
	public ProgressComponent getProgress() {
		if (progress == null)
			throw new IllegalStateException("Illegal access to the progress component");
		return progress;
	}
}
