/*
 * Base for dialog presentations: it stores the prompt manager given to the constructor, returns it
 * through a final getter, and makes dispose a no-op that subclasses can override.
 */
package com.meldavex.rx.bind.presentation.dialog;

import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;

public abstract class AbstractDialogPresentation implements DialogPresentation {
    private final UserPromptManager userPromptManager;

    protected AbstractDialogPresentation(UserPromptManager userPromptManager) {
        this.userPromptManager = userPromptManager;
    }

    @Override
    public final UserPromptManager getUserPromptManager() {
        return userPromptManager;
    }

    @Override
    public void dispose() {}
}
