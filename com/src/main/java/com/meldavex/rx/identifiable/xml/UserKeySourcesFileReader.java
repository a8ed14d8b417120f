package com.meldavex.rx.identifiable.xml;

import com.meldavex.rx.identifiable.definition.Context;
import com.meldavex.rx.identifiable.definition.UserKeySourcesFile;

import org.jetbrains.annotations.NotNull;

/** <p>This is a class for reading a {@link UserKeySourcesFile} from a stream.</p>
 *
 * @see UserKeySourcesFileWriter
 *
 */
public class UserKeySourcesFileReader extends FileReader<UserKeySourcesFile> {
    public UserKeySourcesFileReader() {
        super(Context.get());
    }

    /**
     * Each call returns a new handler bound to the context this reader got from Context.get() at
     * construction.
     */
    @NotNull
    @Override
    protected UserKeySourcesFileHandler createFileHandler() {
        return new UserKeySourcesFileHandler(context);
    }
}
