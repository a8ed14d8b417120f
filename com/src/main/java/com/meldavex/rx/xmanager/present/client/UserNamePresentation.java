/*
 * User-name prompt presentation that also carries a preferences bean. Unlike the stateless
 * factories elsewhere, each getFactory call makes a new Factory holding the given preferences.
 * Every presentation created by that factory receives the same bean, and getPreferences returns
 * it.
 */
package com.meldavex.rx.xmanager.present.client;

import com.meldavex.rx.bind.presentation.prompt.PromptPresentationFactory;
import com.meldavex.rx.bind.presentation.prompt.UserPromptPresentation;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.client.UserNamePrompt;
import com.meldavex.rx.xmanager.model.prefs.UserNamePreferences;

public class UserNamePresentation extends AbstractUserNamePresentation<UserNamePrompt> {

    private final Bean<UserNamePreferences> preferences;

    /**
     * Not cached, because the factory depends on the preferences argument.
     */
    public static PromptPresentationFactory<UserNamePrompt> getFactory(Bean<UserNamePreferences> preferences) {
        return new Factory(preferences);
    }



    private static class Factory implements PromptPresentationFactory<UserNamePrompt> {

        private final Bean<UserNamePreferences> preferences;

        private Factory(Bean<UserNamePreferences> preferences) {
            this.preferences = preferences;
        }

        /**
         * Uses the executors and prompt from each call, plus the preferences stored when the
         * factory was made.
         */
        public UserPromptPresentation<UserNamePrompt> create(TaskExecutors executors, UserNamePrompt prompt) {
            return new UserNamePresentation(executors, prompt, preferences);
        }

    }

    public UserNamePresentation(TaskExecutors executors, UserNamePrompt prompt, Bean<UserNamePreferences> preferences) {
        super(executors, prompt);

        this.preferences = preferences;
    }

    public Bean<UserNamePreferences> getPreferences() {
        return preferences;
    }
}
