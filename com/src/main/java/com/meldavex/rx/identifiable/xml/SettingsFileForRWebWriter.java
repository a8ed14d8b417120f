package com.meldavex.rx.identifiable.xml;

import com.meldavex.rx.identifiable.definition.Context;
import com.meldavex.rx.identifiable.definition.SettingsFileForRWeb;
import com.meldavex.rx.identifiable.schema.RxSchema;

/** <p>This class knows how to write a {@link com.meldavex.rx.identifiable.definition.SettingsFileForRWeb} to an {@link java.io.OutputStream}</p>
 *
 * @see SettingsFileForRWebReader
 * */
public class SettingsFileForRWebWriter extends FileWriter<SettingsFileForRWeb> {
    /**
     * Binds the writer to Context.get() and to the schema RxSchema reports as current at
     * construction.
     */
    public SettingsFileForRWebWriter() {
        super(Context.get(), RxSchema.getCurrentRxSchema());

    }
}
