/*
 * Lets the user answer a PIN prompt, with a password field bound to the prompt's PIN property and
 * an OK command that accepts it.
 */
package com.meldavex.rx.xmanager.present.keys.keystore;

import com.meldavex.rx.bind.model.prompt.PromptResult;
import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.PasswordField;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.xmanager.model.client.PinPrompt;

public class KeyStorePinPresentation extends KeyStorePresentation {
	private final Bean<PinPrompt> prompt;
	private final PasswordField pinField;
	private final Command<Void> okCommand;

	public KeyStorePinPresentation( Bean<PinPrompt> prompt) {
		this.prompt = prompt;
		pinField = PasswordField.create(prompt.getPasswordProperty(PinPrompt.PIN));
		okCommand = new OkCommand();
	}

	public PasswordField getPinField() {
		return pinField;
	}

	public Command<Void> getOkCommand() {
		return okCommand;
	}

	private class OkCommand extends AbstractVoidCommand {
		private OkCommand() {
			// OK is enabled only while a prompt is present and the PIN field holds a non-empty
			// string.
			super(Expression.and(Expression.isNotNull(prompt),Expression.isNotEmptyString(pinField)));
		}

		@Override
		protected void executeImpl() {
			// Setting the result wakes the thread waiting in the key store's prompter, and the key
			// store's result listener then clears the prompt.
			prompt.getValue().setResult(PromptResult.OK);
		}


	}
}
