/*
 * Error identifying a missing session by its name and owner, passed as parameters with the key
 * ERROR_SessionNotFound and used for value equality.
 */
package com.meldavex.rx.messages.session;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

public class SessionNotFoundError extends RXError {
    @NotNull private static final String KEY = "ERROR_SessionNotFound";

    @NotNull private final String sessionName;
    @NotNull private final String sessionOwner;

    public SessionNotFoundError(@NotNull final String sessionName, @NotNull final String sessionOwner) {
        this.sessionName = sessionName;
        this.sessionOwner = sessionOwner;
    }

    @Override
    protected String getResourceKey() {
        return SessionNotFoundError.KEY;
    }

    /**
     * Fixed order: sessionName first, sessionOwner second.
     */
    @Override
    protected Object[] getParameters() {
        return new Object[]{sessionName, sessionOwner};
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // super.equals must hold before the fields are compared; differing runtime classes never
        // match.
        if (!super.equals(o)) return false;

        final SessionNotFoundError that = (SessionNotFoundError) o;

        if (!sessionName.equals(that.sessionName)) return false;
        if (!sessionOwner.equals(that.sessionOwner)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Same field order as equals: super hash, then sessionName, then sessionOwner; both must
        // be non-null or this call throws.
        result = 31 * result + sessionName.hashCode();
        result = 31 * result + sessionOwner.hashCode();
        return result;
    }
}
