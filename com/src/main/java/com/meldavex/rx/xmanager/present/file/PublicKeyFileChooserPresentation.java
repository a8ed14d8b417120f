/*
 * Concrete file chooser presentation for PublicKeyFilePrompt, adding only a factory to the base
 * class. It uses the two-argument base constructor, so no preferences bean is attached and the
 * chosen file is not remembered between prompts.
 */
package com.meldavex.rx.xmanager.present.file;

import com.meldavex.rx.bind.presentation.prompt.PromptPresentationFactory;
import com.meldavex.rx.bind.presentation.prompt.UserPromptPresentation;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.file.PublicKeyFilePrompt;

public class PublicKeyFileChooserPresentation extends FileChooserPresentation<PublicKeyFilePrompt> {

    /**
     * One shared, stateless factory; each create call builds a new presentation for the given
     * prompt.
     */
    private static final Factory factory = new Factory();

    public static PromptPresentationFactory<PublicKeyFilePrompt> getFactory() {
        return factory;
    }


    private static class Factory implements PromptPresentationFactory<PublicKeyFilePrompt> {
        public UserPromptPresentation<PublicKeyFilePrompt> create(final TaskExecutors executors, final PublicKeyFilePrompt prompt) {
            return new PublicKeyFileChooserPresentation(executors, prompt);
        }
    }


    public PublicKeyFileChooserPresentation(final TaskExecutors executors, final PublicKeyFilePrompt prompt) {
        super(executors, prompt);
    }
}
