/*
 * Maps the font-collections-file XML root to FontCollectionsFile for the shared FileHandler
 * machinery, and builds such a file from a list of font collection elements.
 */
package com.meldavex.rx.identifiable.xml;

import com.meldavex.rx.identifiable.definition.FontCollectionElement;
import com.meldavex.rx.identifiable.definition.FontCollectionsFile;

import java.util.List;

import javax.xml.bind.JAXBContext;

import org.jetbrains.annotations.NotNull;

class FontCollectionsFileHandler extends FileHandler<FontCollectionsFile> {
    FontCollectionsFileHandler(JAXBContext context) {
        super(context);
    }

    @Override
    public String getRootElementName() {
        return "font-collections-file";
    }

    @Override
    public String getVersionAttributeName() {
        // No version attribute name is given for this file type, while the other handlers here
        // return "version".
        return null;
    }

    @Override
    @NotNull
    public Class<FontCollectionsFile> getElementType() {
        return FontCollectionsFile.class;
    }


    public FontCollectionsFile createFile(String version, List<FontCollectionElement> elements) {
        FontCollectionsFile file = FontCollectionsFile.create();
        for(FontCollectionElement element : elements) {
            // The file receives each element's mutable form, in list order; an empty list gives a
            // file with no collections.
            file.getFontCollections().add(element.getMutableElement());
        }
        return file;
    }
}
