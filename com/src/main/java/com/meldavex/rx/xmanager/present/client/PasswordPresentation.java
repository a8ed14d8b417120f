/*
 * Presents a password prompt with a password field bound to the prompt's PASSWORD property, on top
 * of the user-name handling in AbstractUserNamePresentation. Unlike the stateless prompt
 * factories, getFactory returns a new factory that captures a preferences bean. Every presentation
 * built by that factory therefore shares the same preferences, which are exposed for the view. The
 * dialog title is copied from the prompt once, at construction.
 */
package com.meldavex.rx.xmanager.present.client;

import com.meldavex.rx.bind.presentation.component.PasswordField;
import com.meldavex.rx.bind.presentation.prompt.PromptPresentationFactory;
import com.meldavex.rx.bind.presentation.prompt.UserPromptPresentation;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.client.PasswordPrompt;
import com.meldavex.rx.xmanager.model.prefs.PasswordPreferences;

public class PasswordPresentation
		extends AbstractUserNamePresentation<PasswordPrompt> {
	private final PasswordField passwordField;
	private final Bean<PasswordPreferences> preferences;
	private final String dialogTitle;

	/**
	 * Each call returns a new factory bound to the given preferences bean.
	 */
	public static PromptPresentationFactory<PasswordPrompt> getFactory(Bean<PasswordPreferences> preferences) {
		return new Factory(preferences);
	}

	private static class Factory implements PromptPresentationFactory<PasswordPrompt> {
		private final Bean<PasswordPreferences> preferences;

		private Factory(Bean<PasswordPreferences> preferences) {
			this.preferences = preferences;
		}

		public UserPromptPresentation<PasswordPrompt> create(
				TaskExecutors executors, PasswordPrompt prompt) {
			return new PasswordPresentation(executors, prompt, preferences);
		}
	}

	public PasswordPresentation(
			TaskExecutors executors, PasswordPrompt prompt,
			Bean<PasswordPreferences> preferences) {
		super(executors, prompt);

		passwordField = PasswordField.create(this.prompt.getPasswordProperty(PasswordPrompt.PASSWORD));
		this.preferences = preferences;
		// Read once here, so a title changed on the prompt after construction is not reflected by
		// getDialogTitle.
		this.dialogTitle = prompt.getTitle();
	}

	public PasswordField getPasswordField() {
		return passwordField;
	}

	public Bean<PasswordPreferences> getPreferences() {
		return preferences;
	}

	public String getDialogTitle() {
		return dialogTitle;
	}
}
