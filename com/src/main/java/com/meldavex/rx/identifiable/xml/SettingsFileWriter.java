package com.meldavex.rx.identifiable.xml;

import com.meldavex.rx.identifiable.definition.Context;
import com.meldavex.rx.identifiable.definition.SettingsFile;
import com.meldavex.rx.identifiable.schema.RxSchema;

/**<p>This class knows how to write a given {@link SettingsFile} using the
 * current schema.</p>
 *
 * @see SettingsFileReader
 * @see SettingsFile
 */
public class SettingsFileWriter extends FileWriter<SettingsFile> {
    /**
     * The schema is fixed to whichever one RxSchema reports as current when this writer is built.
     */
    public SettingsFileWriter() {
        super(Context.get(), RxSchema.getCurrentRxSchema());
    }
}
