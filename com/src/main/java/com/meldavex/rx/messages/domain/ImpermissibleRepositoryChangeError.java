/*
 * Repository change error for an impermissible change to the object with the given UUID. It
 * replaces the parent key with its own, exposes the id through getId, and compares by parent state
 * plus id. The exact-class check keeps it from equaling a ConcurrentRepositoryChangeError that
 * holds the same id.
 */
package com.meldavex.rx.messages.domain;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class ImpermissibleRepositoryChangeError extends RepositoryChangeError {

    @NotNull
    private static final String KEY = "ERROR_ImpermissibleRepositoryChange";

    @NotNull
    private final UUID id;

    public ImpermissibleRepositoryChangeError(@NotNull UUID id) {
        this.id = id;
    }

    @NotNull
    public UUID getId() {
        return id;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ImpermissibleRepositoryChangeError that = (ImpermissibleRepositoryChangeError)o;

        return id.equals(that.id);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + id.hashCode();
        return result;
    }
}
