/*
 * Connection-settings presentation for local-exec connections. It forwards all of its arguments to
 * ConnectionSettingsPresentation unchanged and fixes one extra constructor argument to
 * Expression.TRUE. It adds no components of its own.
 */
package com.meldavex.rx.xmanager.present.client;

import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.client.ApplicationCommandList;
import com.meldavex.rx.xmanager.model.client.LocalExecConnectionSettings;
import com.meldavex.rx.xmanager.model.prefs.ClientPanePreferences;

public class LocalExecConnectionPresentation
		extends ConnectionSettingsPresentation<LocalExecConnectionSettings> {
	public LocalExecConnectionPresentation(
			TaskExecutors executors,
			Bean<LocalExecConnectionSettings> bean,
			Value<Boolean> editable,
			Bean<ApplicationCommandList> appCommandList,
			Bean<ClientPanePreferences> preferences,
			Value<String> defaultXAuthCommand,
			Command<Void> closeCommand) {
		// Expression.TRUE fills the superclass parameter that sits between preferences and
		// defaultXAuthCommand, so that value is constant for local-exec settings.
		super(executors, bean, editable, appCommandList, preferences,
			Expression.TRUE, defaultXAuthCommand, closeCommand);
	}
}
