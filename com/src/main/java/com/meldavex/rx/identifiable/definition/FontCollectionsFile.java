/*
 * XML root document holding a plain list of font collection elements, without ACLs or settings
 * metadata. getFontCollections returns the live list, so callers build or change the file by
 * mutating that list. Equality and hash follow the list, so element order matters.
 */
package com.meldavex.rx.identifiable.definition;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.NotNull;

@XmlRootElement(name = FontCollectionsFile.LOCAL_NAME)
@XmlType(name = FontCollectionsFile.LOCAL_NAME)
public class FontCollectionsFile {
    public static final String LOCAL_NAME = "font-collections-file";

    public static FontCollectionsFile create() {
        return new FontCollectionsFile();
    }

    /**
     * Final and initialised here, so the list is never null, even when the XML has no
     * font-collection elements.
     */
    @XmlElement(name = "font-collection", required = false)
    @NotNull
    private final List<FontCollectionElementImpl> fontCollections = new ArrayList<FontCollectionElementImpl>();

    public FontCollectionsFile() {
    }

    @NotNull
    public List<FontCollectionElementImpl> getFontCollections() {
        return fontCollections;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FontCollectionsFile that = (FontCollectionsFile) o;

        return fontCollections.equals(that.fontCollections);

    }

    @Override
    public int hashCode() {
        return fontCollections.hashCode();
    }
}
