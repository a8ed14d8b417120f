/*
 * An RXError with a fixed resource key that carries the user name as its single message parameter
 * and includes it in equality and hashing.
 */
package com.meldavex.rx.messages.domain;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * A user of that name already exists.
 */
public class UserAlreadyExistsError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_UserAlreadyExists";

    /**
     * Must not be null: equals and hashCode call methods on it directly and would throw otherwise.
     */
    @NotNull private final String user;

    public UserAlreadyExistsError(@NotNull final String user) {
        this.user = user;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        return new Object[]{user};
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The base class must judge both equal before the user names are compared.
        if (!super.equals(o)) return false;

        final UserAlreadyExistsError that = (UserAlreadyExistsError) o;

        return user.equals(that.user);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + user.hashCode();
        return result;
    }
}
