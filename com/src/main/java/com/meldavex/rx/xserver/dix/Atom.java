/*
 * Pairs an atom's wire number with its name in an immutable, serializable value built through
 * create. equals and hashCode use both the number and the name. compareTo orders by the number
 * alone. isStringType groups the four text types by name.
 */
package com.meldavex.rx.xserver.dix;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An interned string. The key is the number sent on the wire, the value the atom's name; atoms
 * start at 1, and 0 stands for None.
 */
public final class Atom implements Serializable, Comparable<Atom> {
    private final int key;
    @NotNull
    private final String value;

    private Atom(final int key, @NotNull final String value) {
        this.key = key;
        this.value = value;
    }

    @NotNull
    public static Atom create(final int key, @NotNull final String value) {
        // Always builds a new object, so atoms must be compared with equals rather than ==.
        return new Atom(key, value);
    }

    /**
     * @return the wire value of the atom, or 0 (None) for null.
     */
    public static int atomKey(@Nullable final Atom atom) {
        // Lets a missing atom be written as None without a separate null check.
        return atom == null ? 0 : atom.key;
    }

    public int getKey() {
        return key;
    }

    @NotNull
    public String getValue() {
        return value;
    }

    /**
     * @return true for the types of text properties: STRING, COMPOUND_TEXT, UTF8_STRING and TEXT.
     * Data of one of them may be appended to a property of another.
     */
    public boolean isStringType() {
        return "STRING".equals(value) || "COMPOUND_TEXT".equals(value) || "UTF8_STRING".equals(value)
                || "TEXT".equals(value);
    }

    @Override
    public String toString() {
        // For example, an atom named FOO with key 5 prints as FOO(5).
        return value + "(" + key + ")";
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final Atom atom = (Atom) o;
        // Two atoms are equal only if both the wire number and the name match.
        return key == atom.key && value.equals(atom.value);
    }

    @Override
    public int hashCode() {
        return 31 * key + value.hashCode();
    }

    /**
     * Orders atoms by their wire value, as the selection table keeps them.
     */
    @Override
    public int compareTo(@NotNull final Atom other) {
        // Integer.compare avoids the overflow that subtracting two keys could cause.
        return Integer.compare(key, other.key);
    }
}
