package com.meldavex.rx.xmanager.present.client;

import com.meldavex.rx.bind.presentation.component.NumericField;
import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.client.LoginCommandList;
import com.meldavex.rx.xmanager.model.prefs.ClientPanePreferences;

/**
 * Extends the command-list presentation with two more fields: a text field for the command prompt
 * and a numeric field for the prompt timeout. Each is bound to its LoginCommandList property. Both
 * use the same enabled and editable values given to the superclass, so they turn on and off
 * together with the inherited fields.
 */
public class LoginCommandListPresentation
		extends CommandListPresentation<LoginCommandList> {
	private final TextField commandPrompt;
	private final NumericField promptTimeout;

	public LoginCommandListPresentation(
			Bean<LoginCommandList> bean,
			Value<Boolean> showInteractiveCommands,
			Value<Boolean> enabled,
			Value<Boolean> editable,
			Bean<ClientPanePreferences> preferences) {
		// The superclass must be built first; the two fields below reuse the same bean, enabled
		// and editable values it receives.
		super(bean, showInteractiveCommands, enabled, editable, preferences);

		commandPrompt = TextField.create(
			bean.getMutableProperty(LoginCommandList.COMMAND_PROMPT), enabled, editable);
		promptTimeout = NumericField.create(
			bean.getMutableProperty(LoginCommandList.PROMPT_TIMEOUT), enabled, editable);
	}

	public TextField getCommandPrompt() {
		return commandPrompt;
	}

	public NumericField getPromptTimeout() {
		return promptTimeout;
	}
}
