/*
 * Starts a new session from the selected template and returns the join task for it. The prompter
 * is passed along for any user input.
 */
package com.meldavex.rx.xmanager.present.session.command;

import com.meldavex.rx.bind.presentation.command.AbstractResultCommand;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.xmanager.model.session.JoinXSessionTask;
import com.meldavex.rx.xmanager.model.session.XSessionTemplate;

public class StartSessionCommand extends AbstractResultCommand<BackgroundTask<Void>> {
	private final Value<XSessionTemplate> selectedTemplate;
	private final UserPrompter prompter;
	
	public StartSessionCommand(Value<XSessionTemplate> selectedTemplate, UserPrompter prompter, Value<Boolean> enabled) {
		super(Expression.and(enabled, Expression.isNotNull(selectedTemplate)));
		this.selectedTemplate = selectedTemplate;
		this.prompter = prompter;
	}

	@Override
	protected JoinXSessionTask executeImpl() {
		XSessionTemplate template = selectedTemplate.getValue();
		return template.start(prompter);
	}
}
