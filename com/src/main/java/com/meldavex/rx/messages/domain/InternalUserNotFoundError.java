/*
 * Error that names one internal user who was not found. The user string is set at construction and
 * returned as the single parameter beside the key. equals compares it together with the parent
 * state, and hashCode mixes the same two parts, so equal errors hash alike.
 */
package com.meldavex.rx.messages.domain;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

public class InternalUserNotFoundError extends RXError {

    @NotNull
    private static final String KEY = "ERROR_InternalUserNotFound";

    @NotNull
    private final String user;

    public InternalUserNotFoundError(@NotNull String user) {
        this.user = user;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        return new Object[] { user };
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        InternalUserNotFoundError that = (InternalUserNotFoundError)o;

        return user.equals(that.user);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Multiplying by 31 before adding makes the result depend on the order in which the parent
        // hash and the user hash are combined.
        result = 31 * result + user.hashCode();
        return result;
    }
}
