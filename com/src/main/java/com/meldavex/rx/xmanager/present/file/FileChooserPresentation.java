/*
 * Base presentation for prompts that ask the user for a file, exposing the prompt's FILE property
 * as a mutable value. When a preferences bean is supplied, the constructor seeds that value from
 * the stored path. It then copies every later change back into the preferences, so the last chosen
 * file is remembered. Without preferences, the value is left as the prompt holds it.
 */
package com.meldavex.rx.xmanager.present.file;

import com.meldavex.rx.bind.presentation.prompt.UserPromptPresentation;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.file.FilePreferences;
import com.meldavex.rx.xmanager.model.file.FilePrompt;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import org.jetbrains.annotations.Nullable;

public abstract class FileChooserPresentation<PromptType extends FilePrompt> extends UserPromptPresentation<PromptType> {

    /**
     * Field initializers run after the super constructor returns, so the inherited prompt is
     * already available here.
     */
    private final MutableValue<File> file = prompt.getMutableProperty(FilePrompt.FILE);

    @Nullable
    private final Bean<FilePreferences> preferences;


    public FileChooserPresentation(final TaskExecutors executors, final PromptType prompt) {
        this(executors, prompt, null);
    }


    public FileChooserPresentation(final TaskExecutors executors, final PromptType prompt,
            @Nullable final Bean<FilePreferences> preferences) {
        super(executors, prompt);

        this.preferences = preferences;

        if (preferences != null) {
            // The value is seeded before the listener is attached, so this initial write is not
            // copied back into the preferences.
            file.setValue(new File(preferences.getValue().getFilePath()));
            file.addValueChangeListener(new PropertyChangeListener() {
                public void propertyChange(final PropertyChangeEvent evt) {
                    File newValue = (File) evt.getNewValue();
                    // A cleared file is stored as an empty path rather than as null.
                    preferences.getValue().setFilePath(newValue == null ? "" : newValue.getPath());
                }
            });
        }
    }

    public MutableValue<File> getFile() {
        return file;
    }


    @Nullable
    public Bean<FilePreferences> getPreferences() {
        return preferences;
    }
}
