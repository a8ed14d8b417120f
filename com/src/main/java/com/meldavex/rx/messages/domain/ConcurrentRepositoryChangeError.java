/*
 * Repository change error for a concurrent change to the object with the given UUID. It replaces
 * the parent key with its own, exposes the id through getId, and compares by parent state plus id.
 * The exact-class check keeps it from equaling an ImpermissibleRepositoryChangeError that holds
 * the same id.
 */
package com.meldavex.rx.messages.domain;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class ConcurrentRepositoryChangeError extends RepositoryChangeError {

    @NotNull
    private static final String KEY = "ERROR_ConcurrentRepositoryChange";

    @NotNull
    private final UUID id;

    public ConcurrentRepositoryChangeError(@NotNull UUID id) {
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

        ConcurrentRepositoryChangeError that = (ConcurrentRepositoryChangeError)o;

        return id.equals(that.id);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + id.hashCode();
        return result;
    }
}
