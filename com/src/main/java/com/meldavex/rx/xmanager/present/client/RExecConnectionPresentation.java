/*
 * Connection-settings presentation for rexec connections. It passes its arguments to
 * ConnectionSettingsPresentation, with one constructor argument fixed to Expression.TRUE. On top
 * of the inherited fields it adds a text field bound to the settings bean's PASSWORD property.
 */
package com.meldavex.rx.xmanager.present.client;

import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.client.ApplicationCommandList;
import com.meldavex.rx.xmanager.model.client.RExecConnectionSettings;
import com.meldavex.rx.xmanager.model.prefs.ClientPanePreferences;

public class RExecConnectionPresentation
		extends ConnectionSettingsPresentation<RExecConnectionSettings> {

	private final TextField password;

	public RExecConnectionPresentation(
			TaskExecutors executors,
			Bean<RExecConnectionSettings> bean,
			Value<Boolean> editable,
			Bean<ApplicationCommandList> appCommandList,
			Bean<ClientPanePreferences> preferences,
			Value<String> defaultXAuthCommand,
			Command<Void> closeCommand) {
		super(executors, bean, editable, appCommandList, preferences,
			Expression.TRUE, defaultXAuthCommand, closeCommand);

		// Built after super() from the same bean, so edits land in the PASSWORD property of the
		// settings being edited. It is created with no enabled value, and its editability follows
		// the dialog's editable value.
		password = TextField.create(
			 bean.getMutableProperty(RExecConnectionSettings.PASSWORD), null, editable);
	}

	public TextField getPassword() {
		return password;
	}
}
