package com.meldavex.rx.bind.presentation.dialog;

import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;

/**
 * Presentation model for a dialog: its prompt manager, the command that closes it, and a release
 * hook.
 */
public interface DialogPresentation {
    UserPromptManager getUserPromptManager();
    Command<?> getCloseCommand();
    /**
     * If needed this will inform the back end to release resources allocated to service this model.
     */
    void dispose();
}
