/*
 * Dialog component that opens a task's detail dialog. Its availability is fixed at construction by
 * manager.isSupported(task). The presentation is built by the manager when the base class calls
 * createPresentation, and it receives this component's close command.
 */
package com.meldavex.rx.xmanager.present.task;

import com.meldavex.rx.bind.presentation.component.AbstractDialogComponent;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.task.BackgroundTask;

public class TaskDialogComponent<TaskType extends BackgroundTask> extends AbstractDialogComponent<TaskDialogPresentation> {
	private final TaskType task;
	private final TaskDialogPresentationManager manager;

	public TaskDialogComponent(TaskType task, TaskDialogPresentationManager manager) {
		// Computed once, so a factory registered for the task's class after this point does not
		// change it.
		super(Expression.constant(manager.isSupported(task)));
		this.task = task;
		this.manager = manager;
	}

	@Override
	protected TaskDialogPresentation createPresentation() {
		return manager.create(task, getCloseCommand());
	}
}
