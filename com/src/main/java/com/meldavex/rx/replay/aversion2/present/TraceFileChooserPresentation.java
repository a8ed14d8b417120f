/*
 * Supplies the file chooser presentation for trace-file prompts. getFactory wraps the file
 * preferences bean in a new factory on each call, and each create call builds a fresh presentation
 * around that shared bean.
 */
package com.meldavex.rx.replay.aversion2.present;

import com.meldavex.rx.bind.presentation.prompt.PromptPresentationFactory;
import com.meldavex.rx.bind.presentation.prompt.UserPromptPresentation;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.replay.aversion2.model.TraceFilePrompt;
import com.meldavex.rx.xmanager.model.file.FilePreferences;
import com.meldavex.rx.xmanager.present.file.FileChooserPresentation;

public class TraceFileChooserPresentation extends FileChooserPresentation<TraceFilePrompt> {
    public static PromptPresentationFactory<TraceFilePrompt> getFactory(final Bean<FilePreferences> preferences) {
        return new Factory(preferences);
    }

    private static class Factory implements PromptPresentationFactory<TraceFilePrompt> {
        private final Bean<FilePreferences> preferences;

        private Factory(final Bean<FilePreferences> preferences) {
            this.preferences = preferences;
        }

        @Override
        public UserPromptPresentation<TraceFilePrompt> create(TaskExecutors executors, TraceFilePrompt prompt) {
            // Each prompt gets its own presentation; only the preferences bean is shared among
            // them.
            return new TraceFileChooserPresentation(executors, preferences, prompt);
        }
    }

    public TraceFileChooserPresentation(TaskExecutors executors, final Bean<FilePreferences> preferences, TraceFilePrompt prompt) {
        // The superclass takes the prompt before the preferences, so the arguments go in a
        // different order from this constructor's parameters.
        super(executors, prompt, preferences);
    }

}
