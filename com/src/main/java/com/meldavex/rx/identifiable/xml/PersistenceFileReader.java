package com.meldavex.rx.identifiable.xml;

import com.meldavex.rx.identifiable.definition.Context;
import com.meldavex.rx.identifiable.definition.PersistedSettingsFile;

/** <p>A PersistenceFileReader reads a {@link PersistedSettingsFile} from a stream.</p>
 *
 * @see PersistedSettingsFileWriter
 */
public class PersistenceFileReader extends FileReader<PersistedSettingsFile> {
    public PersistenceFileReader() {
        super(Context.get());

    }

    @Override
    protected PersistenceFileHandler createFileHandler() {
        return new PersistenceFileHandler(context);
    }
}
