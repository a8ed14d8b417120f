/*
 * Reports a failed connection attempt, and carries the target address and scheme as two message
 * parameters. The base type receives them in that order. Equality and hashing use both strings on
 * top of the base state.
 */
package com.meldavex.rx.messages.nio;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * A connection to the given address could not be made.
 */
public class ConnectError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_Connect";

    @NotNull private final String address;
    @NotNull private final String scheme;

    public ConnectError(@NotNull final String address, @NotNull final String scheme) {
        this.address = address;
        this.scheme = scheme;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        // The address comes first and the scheme second in the array.
        return new Object[]{address, scheme};
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final ConnectError that = (ConnectError) o;

        // Both strings must match, so two failures to the same address over different schemes are
        // distinct errors.
        return address.equals(that.address) && scheme.equals(that.scheme);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + address.hashCode();
        // The hash is 31 * (31 * base + address hash) + scheme hash, built from the same fields as
        // equals.
        result = 31 * result + scheme.hashCode();
        return result;
    }
}
