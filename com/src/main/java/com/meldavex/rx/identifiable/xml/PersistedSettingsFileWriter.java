package com.meldavex.rx.identifiable.xml;

import com.meldavex.rx.identifiable.definition.Context;
import com.meldavex.rx.identifiable.definition.PersistedSettingsFile;
import com.meldavex.rx.identifiable.schema.RxSchema;

/** <p>This class is for writing a {@link PersistedSettingsFile} to a stream </p>
 *
 * @see PersistenceFileReader
 **/
public class PersistedSettingsFileWriter extends FileWriter<PersistedSettingsFile> {
    /**
     * Output is tied to the schema RxSchema reports as current when this writer is built.
     */
    public PersistedSettingsFileWriter() {
        super(Context.get(), RxSchema.getCurrentRxSchema());
    }
}
