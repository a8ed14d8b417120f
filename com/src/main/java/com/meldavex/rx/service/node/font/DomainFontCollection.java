/*
 * Turns a database font collection definition into font tables. Each font becomes one stream that
 * fetches its bits through FontDataManager by name and hash, registered under each of its XLFD
 * names. Aliases follow, then file-name aliases when the definition enables them. The first
 * createFontTables call consumes the definition and drops it.
 */
package com.meldavex.rx.service.node.font;

import com.meldavex.rx.identifiable.definition.DatabaseFontCollectionElement;
import com.meldavex.rx.identifiable.definition.FontAliasElement;
import com.meldavex.rx.identifiable.definition.FontElement;
import com.meldavex.rx.xserver.dix.font.FontResolution;
import com.meldavex.rx.xserver.dix.font.fpe.AbstractFontCollection;
import com.meldavex.rx.xserver.dix.font.stream.IFontStream;

import org.jetbrains.annotations.Nullable;

/**
 * Font collection for domain fonts.
 *
 */
class DomainFontCollection extends AbstractFontCollection {

    private final FontDataManager fontDataManager;
    @Nullable
    private DatabaseFontCollectionElement collection;

    DomainFontCollection(FontDataManager fontDataManager, DatabaseFontCollectionElement collection, FontResolution defaultFontResolution) {
        super(defaultFontResolution, false);
        this.collection = collection;
        this.fontDataManager = fontDataManager;
    }

    @Override
    public synchronized void createFontTables() {
        if (collection != null) {
            for (FontElement element : collection.getFonts()) {
                // One stream is shared by all the XLFD names of the same font.
                IFontStream fontStream = new DomainFontStream(fontDataManager, element.getName(), element.getHash());
                for (String xlfd : element.getXlfds()) {
                    addFont(xlfd, fontStream);
                }
            }
            for (FontAliasElement element : collection.getAliases()) {
                addAlias(element.getAlias(), element.getName());
            }
            if (collection.isFileNameAliases()) {
                addFileNameAliases();
            }
            // Dropping the definition keeps repeated calls from adding the same fonts twice.
            collection = null;
        }
        // Runs on every call, including calls made after the definition has been dropped.
        super.createFontTables();
    }

}
