/*
 * Records, for each stored font data, its id and the hash of its bits. The fields have getters
 * only, so they take their values from the XML binding. Equality compares the id and the hash
 * bytes by content.
 */
package com.meldavex.rx.identifiable.definition;

import java.io.Serializable;
import java.util.Arrays;
import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

/**
 * One entry of a {@link FontDataIndex}: the id of the stored font data and the hash of its bits.
 */
@XmlType(name = "font-data-index-entry")
public class FontDataIndexEntry implements Serializable {

    @XmlElement(name = "id", required = true)
    private UUID id;

    @XmlElement(name = "hash", required = true)
    private byte[] hash;

    public UUID getId() {
        return id;
    }

    public byte[] getHash() {
        return hash;
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final FontDataIndexEntry that = (FontDataIndexEntry) o;

        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        // Arrays.equals compares the bytes by content; array equals would compare identity, so
        // entries read separately would never match.
        return Arrays.equals(hash, that.hash);
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        // Arrays.hashCode follows the same content rule as equals, so equal entries always hash
        // alike.
        result = 31 * result + Arrays.hashCode(hash);
        return result;
    }
}
