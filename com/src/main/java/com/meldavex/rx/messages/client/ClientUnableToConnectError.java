/*
 * Supplies a fixed error key, with the reason as the only parameter, and adds the reason to the
 * superclass's equality and hash.
 */
package com.meldavex.rx.messages.client;

import com.meldavex.rx.messages.RXError;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The client could not connect; carries the reason given.
 */
public class ClientUnableToConnectError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_ClientUnableToConnect";

    @Nullable private final String reason;

    public ClientUnableToConnectError(@Nullable final String reason) {
        this.reason = reason;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        // A null reason is passed on as a null element, and the array still has length one.
        return new Object[]{reason};
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final ClientUnableToConnectError that = (ClientUnableToConnectError) o;

        // Objects.equals treats two null reasons as equal. Objects.hashCode gives 0 for null, so
        // with a superclass hash of 7 and a null reason the hash is 31*7 = 217.
        return Objects.equals(reason, that.reason);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + Objects.hashCode(reason);
        return result;
    }
}
