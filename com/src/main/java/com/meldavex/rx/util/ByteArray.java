/*
 * Keeps the given array without copying, and getArray returns that same array. Changing its
 * contents while it is used as a map key changes its hash and equality.
 */
package com.meldavex.rx.util;

import java.util.Arrays;

import org.jetbrains.annotations.Nullable;

/**
 * Wrapper type for a byte[], so it can serve as a map key: equals and hashCode compare the contents.
 */
public class ByteArray {
    private final byte[] array;

    public ByteArray(byte[] array) {
        this.array = array;
    }

    public byte[] getArray() {
        return array;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return Arrays.equals(array, ((ByteArray) o).array);
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode gives 0 for a null array, and two wrappers of null are equal.
        return Arrays.hashCode(array);
    }
}
