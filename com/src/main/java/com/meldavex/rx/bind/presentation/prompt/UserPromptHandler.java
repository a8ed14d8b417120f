package com.meldavex.rx.bind.presentation.prompt;

/**
 * Handles UserPrompts by creating/showing a dialog
 *
 * @param <PresentationType> The type of presentation for which it creates and shows a dialog
 * @see UserPromptManager#pushHandler(UserPromptHandler)
 */
public interface UserPromptHandler<PresentationType extends UserPromptPresentation> {
    /**
     * UserPromptManagerImpl calls this on the foreground thread. The handler should leave a result
     * set on the prompt.
     */
    void handle(PresentationType presentation);
}
