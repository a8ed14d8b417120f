package com.meldavex.rx.identifiable.xml;

import com.meldavex.rx.identifiable.definition.Context;
import com.meldavex.rx.identifiable.definition.SettingsFileForRWeb;

import org.jetbrains.annotations.NotNull;

/** <p>This class knows how to read a {@link com.meldavex.rx.identifiable.definition.SettingsFileForRWeb} from an {@link java.io.InputStream}</p>
 *
 * @see SettingsFileForRWebWriter
 * */
public class SettingsFileForRWebReader extends FileReader<SettingsFileForRWeb> {
    public SettingsFileForRWebReader() {
        super(Context.get());
    }

    /**
     * Builds a new SettingsFileForRWebHandler on each call, bound to the context this reader got
     * from Context.get().
     */
    @NotNull
    @Override
    protected SettingsFileForRWebHandler createFileHandler() {
        return new SettingsFileForRWebHandler(context);
    }
}
