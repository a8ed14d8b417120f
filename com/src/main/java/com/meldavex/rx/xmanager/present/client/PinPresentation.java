/*
 * Presents a PIN prompt as a single password field bound to the prompt's PIN property. The shared
 * factory is stateless and builds a new presentation for each prompt it receives. The field is
 * created in the constructor from the inherited prompt field that super() has set.
 */
package com.meldavex.rx.xmanager.present.client;

import com.meldavex.rx.bind.presentation.component.PasswordField;
import com.meldavex.rx.bind.presentation.prompt.PromptPresentationFactory;
import com.meldavex.rx.bind.presentation.prompt.UserPromptPresentation;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.client.PinPrompt;

public class PinPresentation
		extends UserPromptPresentation<PinPrompt> {
	private final PasswordField passwordField;

	private static final Factory factory = new Factory();

	public static PromptPresentationFactory<PinPrompt> getFactory() {
		return factory;
	}

	private static class Factory implements PromptPresentationFactory<PinPrompt> {
		public UserPromptPresentation<PinPrompt> create(
				TaskExecutors executors, PinPrompt prompt) {
			return new PinPresentation(executors, prompt);
		}
	}

	public PinPresentation(TaskExecutors executors, PinPrompt prompt) {
		super(executors, prompt);
		// Uses the password-property accessor, so the PIN is held as a password value and is not
		// exposed as a plain string property.
		passwordField = PasswordField.create(this.prompt.getPasswordProperty(PinPrompt.PIN));
	}

	public PasswordField getPasswordField() {
		return passwordField;
	}
}
