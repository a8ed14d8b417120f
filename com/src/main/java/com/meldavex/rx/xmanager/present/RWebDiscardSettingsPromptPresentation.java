/*
 * Presentation for a RWebDiscardSettingsPrompt that adds only a discard command to its base class.
 * That command is the base OK command under another name, and a shared static factory creates
 * instances for the prompt framework.
 */
package com.meldavex.rx.xmanager.present;

import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.prompt.PromptPresentationFactory;
import com.meldavex.rx.bind.presentation.prompt.UserPromptPresentation;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.RWebDiscardSettingsPrompt;

public class RWebDiscardSettingsPromptPresentation extends UserPromptPresentation<RWebDiscardSettingsPrompt> {

    private static final Factory factory = new Factory();

    public static PromptPresentationFactory<RWebDiscardSettingsPrompt> getFactory () {
        return factory;
    }

    private static class Factory implements PromptPresentationFactory<RWebDiscardSettingsPrompt> {

        @Override
        public UserPromptPresentation<RWebDiscardSettingsPrompt> create (TaskExecutors executors, RWebDiscardSettingsPrompt prompt) {
            return new RWebDiscardSettingsPromptPresentation(executors, prompt);
        }
    }

    public RWebDiscardSettingsPromptPresentation (TaskExecutors executors, RWebDiscardSettingsPrompt prompt) {
        super(executors, prompt);
    }

    public Command<Void> getDiscardCommand () {
        // Discarding maps onto the prompt's OK result, so the view's discard action completes the
        // prompt exactly as OK would.
        return getOkCommand();
    }
}
