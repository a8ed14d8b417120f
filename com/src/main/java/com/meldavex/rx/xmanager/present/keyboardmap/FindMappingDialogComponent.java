package com.meldavex.rx.xmanager.present.keyboardmap;

import com.meldavex.rx.bind.presentation.component.AbstractDialogComponent;
import com.meldavex.rx.bind.presentation.list.ListSelection;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.keyboard.KeyboardMap;
import com.meldavex.rx.xmanager.model.prefs.KeyboardMapsPreferences;

/**
 * Component for dialog displaying key mapping needed to complete emulation.
 */
public class FindMappingDialogComponent extends AbstractDialogComponent<FindMappingDialogPresentation> {
	private final ListSelection<KeyboardMap> keyboardMapSelection;
	private final Bean<KeyboardMapsPreferences> preferences;
	private final KeyboardMapsPresentation keyboardMapsPresentation;
	private final TaskExecutors executors;
	/**
	 * Kept so that each new presentation gets the same enablement as this component.
	 */
	private final Value<Boolean> enabled;

	/**
	 * Construct a component for a key mapping model bean.
	 * 
	 * @param keyboardMapSelection the selection used to lookup the associated presentation.
	 * @param preferences preferences for KeyboardMap model objects.
	 * @param keyboardMapsPresentation a keyboardmaps presentation.
	 * @param executors task executors.
	 * @param enabled value used to enable the edit component
	 */
	public FindMappingDialogComponent(TaskExecutors executors, ListSelection<KeyboardMap> keyboardMapSelection,
			Bean<KeyboardMapsPreferences> preferences, KeyboardMapsPresentation keyboardMapsPresentation, Value<Boolean> enabled) {
		super(enabled);
		this.executors = executors;
		this.keyboardMapSelection = keyboardMapSelection;
		this.preferences = preferences;
		this.keyboardMapsPresentation = keyboardMapsPresentation;
		this.enabled = enabled;
	}

	/**
	 * Each call builds a new presentation tied to this dialog's close command.
	 */
	@Override
	protected FindMappingDialogPresentation createPresentation() {
		return new FindMappingDialogPresentation(executors, getCloseCommand(), keyboardMapSelection, keyboardMapsPresentation, preferences, enabled);
	}
}
