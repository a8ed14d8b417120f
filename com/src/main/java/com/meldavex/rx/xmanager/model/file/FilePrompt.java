/*
 * Base for prompts that ask the user for a file, offering OK and CANCEL as the only results and
 * exposing the chosen file as an observable FILE property.
 */
package com.meldavex.rx.xmanager.model.file;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.prompt.PromptResult;
import com.meldavex.rx.bind.model.prompt.UserPrompt;

import java.io.File;

public abstract class FilePrompt extends UserPrompt {

    public final static Property<FilePrompt, File> FILE = Property.get(FilePrompt.class, File.class, "file");

    /**
     * An empty-path File rather than null until a file is set.
     */
    private File file = new File("");

    public FilePrompt() {
        super(new PromptResult[]{PromptResult.OK, PromptResult.CANCEL});
    }

    public final File getFile() {
        return file;
    }

    public final void setFile(File file) {
        if (!equals(this.file, file)) {
            File temp = this.file;
            this.file = file;
            firePropertyChange(FILE, temp, this.file);
        }
    }

}
