/*
 * Supplies the chooser presentation for trace-settings folder prompts through one stateless
 * factory, built once when the class loads and returned by every getFactory call.
 */
package com.meldavex.rx.replay.aversion2.present;

import com.meldavex.rx.bind.presentation.prompt.PromptPresentationFactory;
import com.meldavex.rx.bind.presentation.prompt.UserPromptPresentation;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.present.file.FileChooserPresentation;

public class TraceSettingsFolderChooserPresentation extends FileChooserPresentation<TraceSettingsFolderPrompt> {
    private static final Factory factory = new Factory();

    public static PromptPresentationFactory<TraceSettingsFolderPrompt> getFactory() {
        return factory;
    }

    private static class Factory implements PromptPresentationFactory<TraceSettingsFolderPrompt> {
        @Override
        public UserPromptPresentation<TraceSettingsFolderPrompt> create(TaskExecutors executors, TraceSettingsFolderPrompt prompt) {
            return new TraceSettingsFolderChooserPresentation(executors, prompt);
        }
    }

    public TraceSettingsFolderChooserPresentation(TaskExecutors executors, TraceSettingsFolderPrompt prompt) {
        // No file preferences are passed here, so the superclass constructor without preferences
        // is used.
        super(executors, prompt);
    }
}
