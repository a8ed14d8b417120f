/*
 * A prompt manager that ignores factories and handlers and answers every prompt at once with
 * CLOSED, on whatever thread calls it.
 */
package com.meldavex.rx.bind.presentation.prompt;

import com.meldavex.rx.bind.model.prompt.PromptResult;
import com.meldavex.rx.bind.model.prompt.UserPrompt;

/** Can be used anywhere that the expected behavior is to close any prompt. */
public class NullUserPromptManager implements UserPromptManager {
    @Override
    public <PromptType extends UserPrompt> void addFactory(Class<PromptType> promptType, PromptPresentationFactory<? super PromptType> factory) {
    }

    @Override
    public void pushHandler(UserPromptHandler handler) {
    }

    @Override
    public void popHandler(UserPromptHandler handler) {
    }

    @Override
    public PromptResult prompt(UserPrompt prompt) {
        // The result is set on the prompt as well, so code that reads or waits on the prompt
        // itself sees it as answered.
        prompt.setResult(PromptResult.CLOSED);
        return PromptResult.CLOSED;
    }
}
