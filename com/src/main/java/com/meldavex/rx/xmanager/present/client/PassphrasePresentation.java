/*
 * Presents a passphrase prompt as a label showing the key pair's name and a password field. The
 * password field writes to the prompt's PASSPHRASE property. Both components are created in the
 * constructor from the inherited prompt field set by super(). Callers get instances through the
 * shared stateless factory, which builds a new presentation for each prompt.
 */
package com.meldavex.rx.xmanager.present.client;

import com.meldavex.rx.bind.presentation.component.PasswordField;
import com.meldavex.rx.bind.presentation.component.TextLabel;
import com.meldavex.rx.bind.presentation.prompt.PromptPresentationFactory;
import com.meldavex.rx.bind.presentation.prompt.UserPromptPresentation;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.client.PassphrasePrompt;

public class PassphrasePresentation
		extends UserPromptPresentation<PassphrasePrompt> {
	private final TextLabel nameLabel;
	private final PasswordField passphraseField;

	/**
	 * A single shared instance is enough because the factory keeps no state between create calls.
	 */
	private static final Factory factory = new Factory();

	public static PromptPresentationFactory<PassphrasePrompt> getFactory() {
		return factory;
	}

	private static class Factory implements PromptPresentationFactory<PassphrasePrompt> {
		public UserPromptPresentation<PassphrasePrompt> create(
				TaskExecutors executors, PassphrasePrompt prompt) {
			return new PassphrasePresentation(executors, prompt);
		}
	}

	public PassphrasePresentation(TaskExecutors executors, PassphrasePrompt prompt) {
		super(executors, prompt);
		nameLabel = TextLabel.create(this.prompt.getProperty(PassphrasePrompt.KEY_PAIR_NAME));
		// Binds through the password-property accessor, so the entered passphrase is held as a
		// password value and not as an ordinary string property.
		passphraseField = PasswordField.create(this.prompt.getPasswordProperty(PassphrasePrompt.PASSPHRASE));
	}

	public TextLabel getNameLabel() {
		return nameLabel;
	}

	public PasswordField getPassphraseField() {
		return passphraseField;
	}
}
