/*
 * Value object naming a repository object by its category class plus UUID. Equality and hash use
 * both, so the same UUID in two categories gives two distinct ids.
 */
package com.meldavex.rx.identifiable;

import java.io.Serializable;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Names one object in the repository: its category (the class of the collection that holds it)
 * and its id.
 */
public class CategorizedId implements Serializable {

    @NotNull
    private final Class<? extends Identifiable> category;

    @NotNull
    private final UUID id;

    public CategorizedId(@NotNull final Class<? extends Identifiable> category, @NotNull final UUID id) {
        this.category = category;
        this.id = id;
    }

    @NotNull
    public Class<? extends Identifiable> getCategory() {
        return category;
    }

    @NotNull
    public UUID getId() {
        return id;
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        // getClass rather than instanceof, so a subclass instance never equals a plain
        // CategorizedId.
        if (o == null || getClass() != o.getClass()) return false;

        final CategorizedId that = (CategorizedId) o;

        return category.equals(that.category) && id.equals(that.id);
    }

    @Override
    public int hashCode() {
        // Combines both fields with the usual 31 multiplier, consistent with equals.
        int result = category.hashCode();
        result = 31 * result + id.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // The category's simple name, a colon, then the UUID's standard text.
        return category.getSimpleName() + ":" + id;
    }
}
