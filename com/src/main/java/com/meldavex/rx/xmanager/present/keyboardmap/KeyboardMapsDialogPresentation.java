package com.meldavex.rx.xmanager.present.keyboardmap;

import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.dialog.DialogPresentation;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManagerImpl;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.keyboard.KeyboardMapsModel;
import com.meldavex.rx.xmanager.model.prefs.KeyboardMapsPreferences;

/**
 * The class represents feature specific state and behavior for presentation of the Keyboard map dialog.
 * This Presentation class expands KeyboardMapsPresentation with proper close command that allows closing of the
 * window.
 */
public class KeyboardMapsDialogPresentation extends KeyboardMapsPresentation implements DialogPresentation {

    private final Command<Void> closeCommand;

    /**
     * Creates new instance of the class.
     * @param executors task executor.
     * @param closeCommand command that allows to close the dialog.
     * @param bean model bean.
     * @param preferences - preferences
     * @param enabled value indicating whether dialog should be enabled.
     */
    public KeyboardMapsDialogPresentation(TaskExecutors executors, Command<Void> closeCommand,
                                          Bean<KeyboardMapsModel> bean, Bean<KeyboardMapsPreferences> preferences,
                                          Value<Boolean> enabled) {
        // Each dialog presentation builds its own prompt manager on the given executors. Prompts
        // raised from this dialog therefore run through those same executors.
        super(executors, bean, preferences, new UserPromptManagerImpl(executors), enabled);
        // This command is returned as-is by getCloseCommand. It is the only thing this subclass
        // adds to the base presentation.
        this.closeCommand = closeCommand;
    }

    @Override
    public Command<Void> getCloseCommand() {
        return closeCommand;
    }

    @Override
    public void dispose() {
        // nothing to release
    }

}
