/*
 * Writes a UserKeySourcesFile using the shared binding Context and the current Rx schema, with all
 * behavior inherited from FileWriter.
 */
package com.meldavex.rx.identifiable.xml;

import com.meldavex.rx.identifiable.definition.Context;
import com.meldavex.rx.identifiable.definition.UserKeySourcesFile;
import com.meldavex.rx.identifiable.schema.RxSchema;

public class UserKeySourcesFileWriter extends FileWriter<UserKeySourcesFile> {
    public UserKeySourcesFileWriter() {
        super(Context.get(), RxSchema.getCurrentRxSchema());
    }
}
