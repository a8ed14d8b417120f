/*
 * Reports that a session has reached its instance limit, giving the key
 * ERROR_SessionInstanceLimitExceeded and the limit as its only parameter.
 */
package com.meldavex.rx.messages.validation;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * The session's instance limit is reached.
 */
public class SessionInstanceLimitExceededError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_SessionInstanceLimitExceeded";

    private final int limit;

    public SessionInstanceLimitExceededError(final int limit) {
        this.limit = limit;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        // The int limit is boxed to an Integer for the parameter array.
        return new Object[]{limit};
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final SessionInstanceLimitExceededError that = (SessionInstanceLimitExceededError) o;

        return limit == that.limit;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // The limit is added directly: a base hash of 2 and a limit of 3 give 65.
        result = 31 * result + limit;
        return result;
    }
}
