/*
 * One call that takes a prompt and returns the result it was answered with.
 */
package com.meldavex.rx.bind.presentation.prompt;

import com.meldavex.rx.bind.model.prompt.PromptResult;
import com.meldavex.rx.bind.model.prompt.UserPrompt;

/** A simple synchronous prompting interface */
public interface UserPrompter {
    PromptResult prompt(UserPrompt prompt);
}
