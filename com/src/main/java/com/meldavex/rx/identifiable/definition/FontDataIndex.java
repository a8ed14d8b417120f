/*
 * XML root listing font data index entries, each under a font element. The list is final and
 * returned live, so callers and unmarshalling add to it directly. Equality follows the list's
 * contents and order.
 */
package com.meldavex.rx.identifiable.definition;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

@XmlRootElement(name = FontDataIndex.LOCAL_NAME)
@XmlType(name = FontDataIndex.LOCAL_NAME)
public class FontDataIndex {
    public static final String LOCAL_NAME = "font-data-index";

    @XmlElement(name = "font")
    private final List<FontDataIndexEntry> entries = new ArrayList<FontDataIndexEntry>();

    public FontDataIndex() {
    }

    public List<FontDataIndexEntry> getEntries() {
        return entries;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FontDataIndex that = (FontDataIndex) o;

        // Null-safe list comparison written as a double negation; true when both lists are equal.
        return !(entries != null ? !entries.equals(that.entries) : that.entries != null);
    }

    @Override
    public int hashCode() {
        return entries != null ? entries.hashCode() : 0;
    }
}
