/*
 * Wraps an exception text reported by the server, giving the key ERROR_ServerException and the
 * details string as its one parameter.
 */
package com.meldavex.rx.messages.session;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * The server reported an exception.
 */
public class ServerExceptionError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_ServerException";

    /**
     * Must not be null, since equals and hashCode call methods on it directly.
     */
    @NotNull private final String details;

    public ServerExceptionError(@NotNull final String details) {
        this.details = details;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        return new Object[]{details};
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final ServerExceptionError that = (ServerExceptionError) o;

        return details.equals(that.details);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + details.hashCode();
        // With a base hash of 0 the result is just the details hash.
        return result;
    }
}
