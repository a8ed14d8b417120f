package com.meldavex.rx.identifiable.definition;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

/**
 * The container for a font collection directory.
 */
@XmlType(name = "directory-font-collection")
public class DirectoryFontCollectionElement implements Serializable {
    /**
     *  Creates an instance of the font directory.
     *
     * @param location    The location of the directory
     * @param fontCount   The number of fonts in the directory, if any exist.
     */
    public static DirectoryFontCollectionElement create(final String location, final int fontCount) {
        final DirectoryFontCollectionElement result = new DirectoryFontCollectionElement();
        result.setDirectory(location);
        result.setFontCount(fontCount);
        return result;
    }

    @XmlElement(name = "directory", required = true)
    private String directory;
    /**
     * Defaults to 0 when the object is built without create.
     */
    @XmlElement(name = "font-count", required = true)
    private int fontCount;

    /**
     * @return The location of the directory that the user has loaded fonts from.
     */
    public String getDirectory() {
        return directory;
    }

    /**
     * Sets the directory location for loading fonts.
     *
     * @param directory  The directory to load from
     */
    public void setDirectory(final String directory) {
        this.directory = directory;
    }

    /**
     * @return The number of fonts that were loaded from this directory.
     */
    public int getFontCount() {
        return fontCount;
    }

    /**
     * Updates the number of fonts that might have been loaded.
     *
     * @param fontCount The number of known fonts.
     */
    public void setFontCount(final int fontCount) {
        this.fontCount = fontCount;
    }

    /**
     * @param o Object reference used to check for equality
     *
     * @return true iff the two objects are equal
     */
    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final DirectoryFontCollectionElement that = (DirectoryFontCollectionElement) o;

        // The same directory with a different font count is not equal. The directory is compared
        // as an exact, case-sensitive string.
        if (fontCount != that.fontCount) {
            return false;
        }
        return directory != null ? directory.equals(that.directory) : that.directory == null;
    }

    /**
     * @return The hash code for this object
     */
    @Override
    public int hashCode() {
        // Example: a null directory with 3 fonts hashes to 31 * 0 + 3 = 3.
        int result = directory != null ? directory.hashCode() : 0;
        result = 31 * result + fontCount;
        return result;
    }
}
