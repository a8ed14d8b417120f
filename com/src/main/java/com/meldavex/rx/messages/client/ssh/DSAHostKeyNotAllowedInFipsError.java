/*
 * Carries the details of a DSA host key rejected in FIPS mode, its length plus a minimum, maximum
 * and step, all passed as parameters under a fixed error key; equality compares all four integers
 * after the base state and hashing folds them in the same order.
 */
package com.meldavex.rx.messages.client.ssh;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * A DSA host key whose length is not allowed in FIPS mode.
 */
public class DSAHostKeyNotAllowedInFipsError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_DSAHostKeyNotAllowedInFips";

    private final int keyLength;
    private final int minLength;
    private final int maxLength;
    private final int step;

    public DSAHostKeyNotAllowedInFipsError(final int keyLength, final int minLength, final int maxLength, final int step) {
        this.keyLength = keyLength;
        this.minLength = minLength;
        this.maxLength = maxLength;
        this.step = step;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        // The ints are boxed in the order key length, minimum, maximum, step, which fixes each
        // value's parameter position.
        return new Object[]{keyLength, minLength, maxLength, step};
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final DSAHostKeyNotAllowedInFipsError that = (DSAHostKeyNotAllowedInFipsError) o;

        return keyLength == that.keyLength && minLength == that.minLength && maxLength == that.maxLength && step == that.step;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Example with a base hash of 0 and values 1, 2, 3, 4: the result becomes 1, then 33, then
        // 1026, then 31810.
        result = 31 * result + keyLength;
        result = 31 * result + minLength;
        result = 31 * result + maxLength;
        result = 31 * result + step;
        return result;
    }
}
