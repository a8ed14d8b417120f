/*
 * Holds what a keyboard-map troubleshooting dialog binds to: the keyboard map selection, the
 * compiled keymap and keymap behavior test presentations, the preferences bean and the close
 * command. The caller hands all of these in, and the getters return them unchanged. Only the
 * prompt manager is created here, from the task executors, so prompts raised by this dialog go
 * through a manager of its own.
 */
package com.meldavex.rx.xmanager.present.keyboardmap;

import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.dialog.DialogPresentation;
import com.meldavex.rx.bind.presentation.list.ListSelection;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManagerImpl;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.keyboard.KeyboardMap;
import com.meldavex.rx.xmanager.model.prefs.KeyboardMapsPreferences;

/**
 * Troubleshooting keyboard maps dialog.
 */
public class TroubleshootingDialogPresentation implements DialogPresentation {
	/**
	 * Supplied by the caller, so whoever opens the dialog decides what closing it does.
	 */
	private final Command<Void> closeCommand;
	private final Bean<KeyboardMapsPreferences> preferences;

	/**
	 * The same object the caller passed, so a selection change made through this dialog is seen by
	 * every other holder of it.
	 */
	private final ListSelection<KeyboardMap> selection;
	private final CompiledKeymapPresentation compiledKeymapPresentation;
	private final TestKeymapBehaviorPresentation testKeymapBehaviorPresentation;

	/**
	 * Built once per dialog instance; the executors given to the constructor serve no other
	 * purpose here.
	 */
	private final UserPromptManager userPromptManager;

	public TroubleshootingDialogPresentation(TaskExecutors executors, ListSelection<KeyboardMap> selection, CompiledKeymapPresentation compiledKeymapPresentation, TestKeymapBehaviorPresentation testKeymapBehaviorPresentation, Command<Void> closeCommand, Bean<KeyboardMapsPreferences> preferences) {
		userPromptManager = new UserPromptManagerImpl(executors);

		this.selection = selection;
		this.compiledKeymapPresentation = compiledKeymapPresentation;
		this.testKeymapBehaviorPresentation = testKeymapBehaviorPresentation;
		this.closeCommand = closeCommand;
		this.preferences = preferences;
	}

	@Override
	public Command<Void> getCloseCommand() {
		return closeCommand;
	}

	public Bean<KeyboardMapsPreferences> getPreferences() {
		return preferences;
	}

	public ListSelection<KeyboardMap> getSelection() {
		return selection;
	}

	public CompiledKeymapPresentation getCompiledKeymapPresentation() {
		return compiledKeymapPresentation;
	}

	public TestKeymapBehaviorPresentation getTestKeymapBehaviorPresentation() {
		return testKeymapBehaviorPresentation;
	}

	@Override
	public UserPromptManager getUserPromptManager() {
		return userPromptManager;
	}

	/**
	 * Nothing to release, since this class registers no listeners and starts no work of its own.
	 */
	@Override
	public void dispose() {
	}
}
