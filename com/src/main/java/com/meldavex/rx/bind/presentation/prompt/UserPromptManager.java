package com.meldavex.rx.bind.presentation.prompt;

import com.meldavex.rx.bind.model.prompt.UserPrompt;

/**
 * Handles user prompts, using a registered stack of UserPromptHandler's. Handlers are used for dialog creation. The most recently added
 * UserPromptHandler is the first used. If the top UserPromptHandler is removed, it will be replaced by the next UserPromptHandler.
 *
 * @see UserPromptHandler
 */
public interface UserPromptManager extends UserPrompter {
    /**
     * Adds a factory for creating presentations of the different types of prompts
     */
    public <PromptType extends UserPrompt> void addFactory(Class<PromptType> promptType, PromptPresentationFactory<? super PromptType> factory);

    /**
     * Adds a handler to the top of the stack
     */
    public void pushHandler(UserPromptHandler handler);

    /**
     * Removes a handler. If it is the top handler, the handler below it will be used to handle prompts instead
     */
    public void popHandler(UserPromptHandler handler);

}
