/*
 * Builds the dialog presentation for one task type from the task and the command that closes the
 * dialog.
 */
package com.meldavex.rx.xmanager.present.task;

import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.task.BackgroundTask;

public interface TaskDialogPresentationFactory<TaskType extends BackgroundTask> {
	public TaskDialogPresentation create(TaskType task, Command<Void> closeCommand);
}
