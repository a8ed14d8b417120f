/*
 * Supplies the keyboard map troubleshooting dialog by holding the task executors, map selection,
 * preferences and the two keymap presentations, then passing them with the base class's close
 * command to a new TroubleshootingDialogPresentation whenever the base class asks for one.
 */
package com.meldavex.rx.xmanager.present.keyboardmap;

import com.meldavex.rx.bind.presentation.component.AbstractDialogComponent;
import com.meldavex.rx.bind.presentation.list.ListSelection;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.keyboard.KeyboardMap;
import com.meldavex.rx.xmanager.model.prefs.KeyboardMapsPreferences;

/**
 * Implementation of {@code DialogComponent} which provides the keyboard map troubleshooting dialog.
 */
public class TroubleshootingDialogComponent extends AbstractDialogComponent<TroubleshootingDialogPresentation> {
	private final TaskExecutors executors;
	private final ListSelection<KeyboardMap> selection;
	private final Bean<KeyboardMapsPreferences> preferences;
	private final CompiledKeymapPresentation compiledKeymapPresentation;
	private final TestKeymapBehaviorPresentation testKeymapBehaviorPresentation;

	public TroubleshootingDialogComponent(TaskExecutors executors, ListSelection<KeyboardMap> selection,
		CompiledKeymapPresentation compiledKeymapPresentation, TestKeymapBehaviorPresentation testKeymapBehaviorPresentation,
		Bean<KeyboardMapsPreferences> preferences, Value<Boolean> enabled) {
		// The enabled value goes only to the base dialog component.
		super(enabled);
		this.executors = executors;
		this.selection = selection;
		this.compiledKeymapPresentation = compiledKeymapPresentation;
		this.testKeymapBehaviorPresentation = testKeymapBehaviorPresentation;
		this.preferences = preferences;
	}

	/**
	 * provides the implementation of the method in AbstractDialogComponent
	 * @return The TroubleshootingDialogPresentation
	 */
	protected TroubleshootingDialogPresentation createPresentation() {
		// A new dialog presentation is built on each call, but the compiled-keymap and
		// test-behavior presentations handed to it are the same instances given to the
		// constructor, not new ones.
		return new TroubleshootingDialogPresentation(executors, selection, compiledKeymapPresentation, testKeymapBehaviorPresentation, getCloseCommand(), preferences);
	}
}
