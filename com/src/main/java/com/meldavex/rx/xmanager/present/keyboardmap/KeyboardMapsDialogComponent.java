package com.meldavex.rx.xmanager.present.keyboardmap;

import com.meldavex.rx.bind.presentation.component.AbstractDialogComponent;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.keyboard.KeyboardMapsModel;
import com.meldavex.rx.xmanager.model.prefs.KeyboardMapsPreferences;

/**
 * KeyboardMapsDialogComponent is an implementation of AbstractDialogComponent used to show the keyboard map
 * dialog.
 */
public class KeyboardMapsDialogComponent extends AbstractDialogComponent<KeyboardMapsDialogPresentation> {

    private final TaskExecutors executors;
    private final Bean<KeyboardMapsModel> keyboardMapsModel;
    private final Bean<KeyboardMapsPreferences> preferences;
    private final Value<Boolean> enabled;

    /**
     * Creates new instance of this dialog component.
     * @param executors task executors.
     * @param keyboardMapsModel bean containing keyboard map list. This is the container for extensive list of all
     * possible keyboard mappings available for application.
     * @param preferences bean containing keyboard maps preferences - user settings.
     * @param enabled value indicating whether opening of this component should be enabled.
     */
    public KeyboardMapsDialogComponent(TaskExecutors executors, Bean<KeyboardMapsModel> keyboardMapsModel,
                                       Bean<KeyboardMapsPreferences> preferences, Value<Boolean> enabled) {
        // The same enabled value gates opening this component through the superclass. It is also
        // kept here so it can be handed on to the presentation, where it gates the list commands
        // and the tabs.
        super(enabled);
        this.executors = executors;
        this.keyboardMapsModel = keyboardMapsModel;
        this.preferences = preferences;
        this.enabled = enabled;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected KeyboardMapsDialogPresentation createPresentation() {
        // The presentation receives this component's close command, so the dialog can close
        // itself. The preferences and model beans are passed through unchanged.
        return new KeyboardMapsDialogPresentation(executors, getCloseCommand(), keyboardMapsModel, preferences, enabled);
    }

}
