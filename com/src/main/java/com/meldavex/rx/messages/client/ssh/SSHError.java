/*
 * Represents an SSH disconnect by its integer reason code and optional details text, which are
 * passed as parameters under a fixed error key and together with the base state decide equality
 * and hashing.
 */
package com.meldavex.rx.messages.client.ssh;

import com.meldavex.rx.messages.RXError;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An SSH disconnect with the given reason code.
 */
public class SSHError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_SSH";

    private final int reason;
    @Nullable private final String details;

    public SSHError(final int reason, @Nullable final String details) {
        this.reason = reason;
        this.details = details;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        // The reason is boxed to Integer; details may be null and is then passed as null in the
        // second position.
        return new Object[]{reason, details};
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final SSHError that = (SSHError) o;

        return reason == that.reason && Objects.equals(details, that.details);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + reason;
        // A null details adds 0, so the hash is just 31 times the partial result.
        result = 31 * result + Objects.hashCode(details);
        return result;
    }
}
