package com.meldavex.rx.bind.presentation.prompt;

import com.meldavex.rx.bind.model.prompt.UserPrompt;
import com.meldavex.rx.bind.task.TaskExecutors;

/**
 * Creates presentations for user prompts
 *
 * @see UserPromptManager#addFactory(Class, PromptPresentationFactory)
 */
public interface PromptPresentationFactory<PromptType extends UserPrompt> {
    /**
     * Creates the presentation for the prompt
     *
     * @param executors the thread executor
     * @return the presentation
     */
    UserPromptPresentation<PromptType> create(final TaskExecutors executors, final PromptType prompt);
}
