package com.meldavex.rx.identifiable.definition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

/**
 * The container for a database font collection.
 */
@XmlType(name = "database-font-collection")
public class DatabaseFontCollectionElement implements Serializable {
    /**
     * Starts with empty font and alias lists and the file-name-aliases flag false.
     */
    public static DatabaseFontCollectionElement create() {
        return new DatabaseFontCollectionElement();
    }

    /**
     * There are no setters for the lists. The getters return the live lists, so callers change the
     * contents in place.
     */
    @XmlElement(name = "font")
    private final List<FontElement> fonts = new ArrayList<>();
    @XmlElement(name = "file-name-aliases")
    private boolean isFileNameAliases;
    @XmlElement(name = "alias")
    private final List<FontAliasElement> aliases = new ArrayList<>();

    /**
     * @return The list of Font objects that this element references.
     */
    public List<FontElement> getFonts() {
        return fonts;
    }

    /**
     * @return The file-name-aliases flag.
     */
    public boolean isFileNameAliases() {
        return isFileNameAliases;
    }

    /**
     * Set the file-name-aliases flag.
     */
    public void setFileNameAliases(boolean fileNameAliases) {
        isFileNameAliases = fileNameAliases;
    }

    /**
     * @return The list of font aliases
     */
    public List<FontAliasElement> getAliases() {
        return aliases;
    }

    /**
     * @param o Object reference used to check for equality
     *
     * @return true iff the two objects are equal
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        DatabaseFontCollectionElement that = (DatabaseFontCollectionElement) o;

        if (isFileNameAliases != that.isFileNameAliases) {
            return false;
        }
        // List equality depends on order, so the same fonts or aliases in a different order are
        // not equal.
        if (aliases != null ? !aliases.equals(that.aliases) : that.aliases != null) {
            return false;
        }
        if (fonts != null ? !fonts.equals(that.fonts) : that.fonts != null) {
            return false;
        }

        return true;
    }

    /**
     * @return The hash code for this object
     */
    @Override
    public int hashCode() {
        // Uses the same three fields as equals so that equal objects hash the same.
        int result = fonts != null ? fonts.hashCode() : 0;
        result = 31 * result + (isFileNameAliases ? 1 : 0);
        result = 31 * result + (aliases != null ? aliases.hashCode() : 0);
        return result;
    }
}
