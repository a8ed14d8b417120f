/*
 * Base for task dialog presentations: it binds the dialog title to the task's NAME property
 * through the given bean and passes a NullUserPromptManager to the base dialog; subclasses supply
 * the rest.
 */
package com.meldavex.rx.xmanager.present.task;

import com.meldavex.rx.bind.presentation.dialog.AbstractDialogPresentation;
import com.meldavex.rx.bind.presentation.prompt.NullUserPromptManager;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.BackgroundTask;

public abstract class TaskDialogPresentation extends AbstractDialogPresentation {
	private final Value<String> title;

	protected TaskDialogPresentation(Bean<? extends BackgroundTask> bean) {
		super(new NullUserPromptManager());
		title = bean.getProperty(BackgroundTask.NAME);
	}

	public Value<String> getTitle() {
		return title;
	}
}
