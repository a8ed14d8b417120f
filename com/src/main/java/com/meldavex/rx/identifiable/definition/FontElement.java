/*
 * Describes one font file as a value object: its name, a live list of XLFD names and the hash of
 * its data. create copies the given XLFD names into the element's own list, but stores the hash
 * array as passed. Equality compares the name, then the lists in order, then the hash bytes by
 * content. hashCode combines the same three parts, so equal fonts hash alike.
 */
package com.meldavex.rx.identifiable.definition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

/**
 * One font of a database font collection: its file name, the XLFD names it provides and the hash
 * under which its data is stored (see {@link FontDataElement}).
 */
@XmlType(name = "font")
public class FontElement implements Serializable {

    public static FontElement create(final String name, final List<String> xlfds, final byte[] hash) {
        final FontElement element = new FontElement();
        element.setName(name);
        // addAll copies the entries, so later changes to the caller's list do not reach this
        // element; a null list throws NullPointerException.
        element.getXlfds().addAll(xlfds);
        element.setHash(hash);
        return element;
    }

    @XmlElement(name = "name", required = true)
    private String name;

    @XmlElement(name = "xlfd")
    private final List<String> xlfds = new ArrayList<>();

    @XmlElement(name = "hash", required = true)
    private byte[] hash;

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    /**
     * The live list; callers change the names through it.
     */
    public List<String> getXlfds() {
        return xlfds;
    }

    public byte[] getHash() {
        return hash;
    }

    public void setHash(final byte[] hash) {
        this.hash = hash;
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final FontElement that = (FontElement) o;

        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        // List equality depends on order: fonts with [a, b] and [b, a] are unequal.
        if (!xlfds.equals(that.xlfds)) return false;
        // Hash bytes are compared by content, not by array identity.
        return Arrays.equals(hash, that.hash);
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + xlfds.hashCode();
        // Arrays.hashCode matches the content comparison that equals uses for the hash.
        result = 31 * result + Arrays.hashCode(hash);
        return result;
    }
}
