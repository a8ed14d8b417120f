/*
 * Presentation for a RWebSaveSettingsPrompt offering save and discard commands. Both record the
 * choice on the prompt through setSaveSettings, true or false, and then finish with the OK result.
 * The decision therefore lives in that flag, not in the prompt result. A shared static factory
 * builds instances for the prompt framework.
 */
package com.meldavex.rx.xmanager.present;

import com.meldavex.rx.bind.model.prompt.PromptResult;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.prompt.PromptPresentationFactory;
import com.meldavex.rx.bind.presentation.prompt.UserPromptPresentation;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.RWebSaveSettingsPrompt;

public class RWebSaveSettingsPromptPresentation extends UserPromptPresentation<RWebSaveSettingsPrompt> {

    private static final Factory factory = new Factory();

    public static PromptPresentationFactory<RWebSaveSettingsPrompt> getFactory () {
        return factory;
    }

    /**
     * Both commands are created once in the constructor and returned unchanged by their getters.
     */
    private final Command<Void> saveCommand;
    private final Command<Void> discardCommand;

    private static class Factory implements PromptPresentationFactory<RWebSaveSettingsPrompt> {

        @Override
        public UserPromptPresentation<RWebSaveSettingsPrompt> create (TaskExecutors executors, RWebSaveSettingsPrompt prompt) {
            return new RWebSaveSettingsPromptPresentation(executors, prompt);
        }
    }

    public RWebSaveSettingsPromptPresentation (TaskExecutors executors, RWebSaveSettingsPrompt prompt) {
        super(executors, prompt);

        this.saveCommand = new SaveCommand(prompt);
        this.discardCommand = new DiscardCommand(prompt);
    }

    public Command<Void> getSaveCommand () {
        return this.saveCommand;
    }

    public Command<Void> getDiscardCommand () {
        return this.discardCommand;
    }

    private static class SaveCommand extends ResultCommand {

        private final RWebSaveSettingsPrompt prompt;

        private SaveCommand (RWebSaveSettingsPrompt prompt) {
            super(prompt, PromptResult.OK);
            this.prompt = prompt;
        }

        @Override
        protected void executeImpl () {
            this.prompt.setSaveSettings(true);
            super.executeImpl();
        }
    }

    private static class DiscardCommand extends ResultCommand {

        private final RWebSaveSettingsPrompt prompt;

        private DiscardCommand (RWebSaveSettingsPrompt prompt) {
            // Discard also finishes with PromptResult.OK; only the false flag set in executeImpl
            // tells it apart from save.
            super(prompt, PromptResult.OK);
            this.prompt = prompt;
        }

        @Override
        protected void executeImpl () {
            this.prompt.setSaveSettings(false);
            super.executeImpl();
        }
    }
}
