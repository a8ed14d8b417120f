/*
 * Reads a FontCollectionsFile using the shared binding Context, leaving root-element and type
 * details to a FontCollectionsFileHandler.
 */
package com.meldavex.rx.identifiable.xml;

import com.meldavex.rx.identifiable.definition.Context;
import com.meldavex.rx.identifiable.definition.FontCollectionsFile;

import org.jetbrains.annotations.NotNull;

public class FontCollectionsFileReader extends FileReader<FontCollectionsFile> {
    public FontCollectionsFileReader() {
        super(Context.get());
    }

    @NotNull
    @Override
    protected FontCollectionsFileHandler createFileHandler() {
        // Each call builds a new handler over the context held by FileReader.
        return new FontCollectionsFileHandler(context);
    }
}
