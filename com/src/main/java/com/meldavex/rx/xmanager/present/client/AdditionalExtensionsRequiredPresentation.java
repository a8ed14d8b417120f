/*
 * Supplies a presentation for AdditionalExtensionsRequiredPrompt that adds no fields or commands
 * and relies wholly on the base prompt presentation. One shared factory instance, returned by
 * getFactory, builds a new presentation for each prompt it is given. Callers that need to create
 * this presentation from a prompt can do so through the PromptPresentationFactory interface.
 */
package com.meldavex.rx.xmanager.present.client;

import com.meldavex.rx.bind.presentation.prompt.PromptPresentationFactory;
import com.meldavex.rx.bind.presentation.prompt.UserPromptPresentation;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.client.AdditionalExtensionsRequiredPrompt;

public class AdditionalExtensionsRequiredPresentation extends UserPromptPresentation<AdditionalExtensionsRequiredPrompt>
{
    private static final Factory factory = new Factory();

    public static PromptPresentationFactory<AdditionalExtensionsRequiredPrompt> getFactory()
    {
        return factory;
    }

    private static class Factory implements PromptPresentationFactory<AdditionalExtensionsRequiredPrompt>
    {
        public UserPromptPresentation<AdditionalExtensionsRequiredPrompt> create(final TaskExecutors executors,
                                                                                 final AdditionalExtensionsRequiredPrompt prompt)
        {
            return new AdditionalExtensionsRequiredPresentation(executors, prompt);
        }
    }

    public AdditionalExtensionsRequiredPresentation(final TaskExecutors executors, final AdditionalExtensionsRequiredPrompt prompt)
    {
        super(executors, prompt);
    }
}
