package com.meldavex.rx.identifiable.xml;

import com.meldavex.rx.identifiable.definition.Context;
import com.meldavex.rx.identifiable.definition.SettingsFile;

import org.jetbrains.annotations.NotNull;

/**<p>This class knows how to read a {@link SettingsFile} from a
 * {@link java.io.InputStream InputStream}</p>
 *
 * @see FileReader
 * @see SettingsFileWriter
 * @see SettingsFile
 *
 */
public class SettingsFileReader extends FileReader<SettingsFile> {
    public SettingsFileReader() {
	super(Context.get());
    }

    /**
     * Returns a new SettingsFileHandler on each call. That class is package-private, so it can
     * only be named inside this package.
     */
    @Override
    @NotNull
    protected SettingsFileHandler createFileHandler() {
        return new SettingsFileHandler(context);
    }
}
