/*
 * Reports a host name that could not be resolved; unlike the proxy variant, the host itself may be
 * null, so comparison and hashing use Objects helpers.
 */
package com.meldavex.rx.messages.nio;

import com.meldavex.rx.messages.RXError;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The host name could not be resolved.
 */
public class UnknownHostError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_UnknownHost";

    @Nullable private final String host;

    public UnknownHostError(@Nullable final String host) {
        this.host = host;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        // When no name is given the array still has length one, holding null.
        return new Object[]{host};
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final UnknownHostError that = (UnknownHostError) o;

        // Two errors without a host compare equal.
        return Objects.equals(host, that.host);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + Objects.hashCode(host);
        return result;
    }
}
