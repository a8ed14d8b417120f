/*
 * File chooser presentation for picking a font directory, bound to a FontDirectoryChooserPrompt
 * and created through a shared factory. It calls the base constructor without preferences, so the
 * chosen path is not stored anywhere beyond the prompt. Only the prompt's FILE value is exposed,
 * through the base class.
 */
package com.meldavex.rx.xmanager.present.font;

import com.meldavex.rx.bind.presentation.prompt.PromptPresentationFactory;
import com.meldavex.rx.bind.presentation.prompt.UserPromptPresentation;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.font.FontDirectoryChooserPrompt;
import com.meldavex.rx.xmanager.present.file.FileChooserPresentation;

public class FontDirectoryChooserPresentation extends FileChooserPresentation<FontDirectoryChooserPrompt> {

    /**
     * Stateless and shared; create returns a new presentation for each prompt.
     */
    private static final Factory factory = new Factory();

    public static PromptPresentationFactory<FontDirectoryChooserPrompt> getFactory() {
        return factory;
    }


    private static class Factory implements PromptPresentationFactory<FontDirectoryChooserPrompt> {
        public UserPromptPresentation<FontDirectoryChooserPrompt> create(final TaskExecutors executors, final FontDirectoryChooserPrompt prompt) {
            return new FontDirectoryChooserPresentation(executors, prompt);
        }
    }


    public FontDirectoryChooserPresentation(final TaskExecutors executors, final FontDirectoryChooserPrompt prompt) {
        super(executors, prompt);
    }
}
