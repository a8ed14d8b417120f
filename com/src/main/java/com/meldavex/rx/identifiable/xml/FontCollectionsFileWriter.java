/*
 * Writes a FontCollectionsFile using the shared binding Context and the current Rx schema, with
 * all behavior inherited from FileWriter.
 */
package com.meldavex.rx.identifiable.xml;

import com.meldavex.rx.identifiable.definition.Context;
import com.meldavex.rx.identifiable.definition.FontCollectionsFile;
import com.meldavex.rx.identifiable.schema.RxSchema;

public  class FontCollectionsFileWriter extends FileWriter<FontCollectionsFile> {
    public FontCollectionsFileWriter() {
        super(Context.get(), RxSchema.getCurrentRxSchema());
    }
}
