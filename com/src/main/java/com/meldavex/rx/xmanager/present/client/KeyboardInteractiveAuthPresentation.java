/*
 * Presents a keyboard-interactive authentication prompt as bindable components: four read-only
 * labels for the host, user, name and instructions, plus one label/response pair for each
 * sub-prompt. The constructor builds everything up front from the prompt, so the component set is
 * fixed for the life of the presentation. Responses typed by the user flow back into each
 * sub-prompt's RESPONSE property. Sub-prompts that echo get a plain text field, and those that
 * don't get a password field. The stateless shared factory is how callers obtain instances for a
 * given prompt.
 */
package com.meldavex.rx.xmanager.present.client;

import com.meldavex.rx.bind.presentation.component.EditableComponent;
import com.meldavex.rx.bind.presentation.component.PasswordField;
import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.component.TextLabel;
import com.meldavex.rx.bind.presentation.prompt.PromptPresentationFactory;
import com.meldavex.rx.bind.presentation.prompt.UserPromptPresentation;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.PasswordValue;
import com.meldavex.rx.bind.presentation.value.converter.CharSequenceConverter;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.client.KeyboardInteractiveAuthPrompt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KeyboardInteractiveAuthPresentation
		extends UserPromptPresentation<KeyboardInteractiveAuthPrompt> {
	private final TextLabel hostLabel;
	private final TextLabel userLabel;
	private final TextLabel nameLabel;
	private final TextLabel instructionsLabel;
	/**
	 * Holds one entry per sub-prompt, in the order getPrompts() returned them; it is empty when
	 * the prompt has none.
	 */
	private final List<PromptPresentation> prompts;

	/**
	 * One instance is shared by every caller; it holds no state, so each create call builds an
	 * independent presentation.
	 */
	private static final Factory factory = new Factory();

	public static PromptPresentationFactory<KeyboardInteractiveAuthPrompt> getFactory() {
		return factory;
	}

	private static class Factory implements PromptPresentationFactory<KeyboardInteractiveAuthPrompt> {
		public UserPromptPresentation<KeyboardInteractiveAuthPrompt> create(
				TaskExecutors executors, KeyboardInteractiveAuthPrompt prompt) {
			return new KeyboardInteractiveAuthPresentation(executors, prompt);
		}
	}

	public KeyboardInteractiveAuthPresentation(TaskExecutors executors,
	                                           KeyboardInteractiveAuthPrompt prompt) {
		super(executors, prompt);
		// Reads from the inherited prompt field, which super() has already set by this point; the
		// sub-prompts below come from the constructor parameter.
		hostLabel = TextLabel.create(this.prompt.getProperty(KeyboardInteractiveAuthPrompt.HOST));
		userLabel = TextLabel.create(this.prompt.getProperty(KeyboardInteractiveAuthPrompt.USER));
		nameLabel = TextLabel.create(this.prompt.getProperty(KeyboardInteractiveAuthPrompt.NAME));
		instructionsLabel = TextLabel.create(this.prompt.getProperty(KeyboardInteractiveAuthPrompt.INSTRUCTIONS));

		ArrayList<PromptPresentation> promptPresentations = new ArrayList<>();
		for (KeyboardInteractiveAuthPrompt.Prompt p : prompt.getPrompts()) {
			promptPresentations.add(new PromptPresentation(p));
		}
		// Wrapping the local list keeps callers of getPrompts from adding or removing entries
		// after construction.
		prompts = Collections.unmodifiableList(promptPresentations);
	}

	public TextLabel getHostLabel() {
		return hostLabel;
	}

	public TextLabel getUserLabel() {
		return userLabel;
	}

	public TextLabel getNameLabel() {
		return nameLabel;
	}

	public TextLabel getInstructionsLabel() {
		return instructionsLabel;
	}

	public List<PromptPresentation> getPrompts() {
		return prompts;
	}

	public static class PromptPresentation {
		private final TextLabel promptLabel;
		/**
		 * Declared with a wildcard so the same field can hold either a text field or a password
		 * field.
		 */
		private final EditableComponent<? extends CharSequence> responseField;

		public PromptPresentation(KeyboardInteractiveAuthPrompt.Prompt prompt) {
			// Wraps the sub-prompt in a bean so its PROMPT and RESPONSE properties can be bound to
			// components.
			Bean<KeyboardInteractiveAuthPrompt.Prompt> bean = BeanHolder.create(prompt);
			promptLabel = TextLabel.create(bean.getProperty(
					KeyboardInteractiveAuthPrompt.Prompt.PROMPT));

			// The echo flag chooses the component: true binds RESPONSE through a
			// CharSequenceConverter to a text field, and false binds it as a password value to a
			// password field.
			if (prompt.isEcho()) {
				MutableValue<String> response = CharSequenceConverter.create(
						bean.getMutableProperty(KeyboardInteractiveAuthPrompt.Prompt.RESPONSE));
				responseField = TextField.create(response);
			} else {
				PasswordValue response = bean.getPasswordProperty(
						KeyboardInteractiveAuthPrompt.Prompt.RESPONSE);
				responseField = PasswordField.create(response);
			}
		}

		public TextLabel getPromptLabel() {
			return promptLabel;
		}

		public EditableComponent<? extends CharSequence> getResponseField() {
			return responseField;
		}
	}
}
