/*
 * Error value for a settings database that could not be synchronized at a location; the location
 * is its sole message parameter and its equality key.
 */
package com.meldavex.rx.messages.database;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * The settings database could not be synchronized.
 */
public class DatabaseSynchronizationError extends RXError {
    @NotNull
    private static final String KEY = "ERROR_DatabaseSynchronization";

    /**
     * Must not be null, since it is dereferenced in equals and hashCode without a check.
     */
    @NotNull private final String location;

    public DatabaseSynchronizationError(@NotNull final String location) {
        this.location = location;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        return new Object[]{location};
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final DatabaseSynchronizationError that = (DatabaseSynchronizationError) o;

        return location.equals(that.location);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + location.hashCode();
        // Example: an inherited hash of 1 and location "a" (hash 97) give 31 + 97 = 128; int
        // overflow wraps.
        return result;
    }
}
