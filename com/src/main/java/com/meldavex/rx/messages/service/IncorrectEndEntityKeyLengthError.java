/*
 * Reports a key length mismatch with a single int length as its parameter. Equality compares that
 * number directly, and the hash adds it into the base hash.
 */
package com.meldavex.rx.messages.service;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * The key must have the issuer's length.
 */
public class IncorrectEndEntityKeyLengthError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_IncorrectEndEntityKeyLength";

    private final int length;

    public IncorrectEndEntityKeyLengthError(final int length) {
        this.length = length;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        // The int is autoboxed to an Integer to fit the Object array.
        return new Object[]{length};
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final IncorrectEndEntityKeyLengthError that = (IncorrectEndEntityKeyLengthError) o;

        return length == that.length;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Example: base hash 1 and length 2048 give 31 + 2048 = 2079.
        result = 31 * result + length;
        return result;
    }
}
