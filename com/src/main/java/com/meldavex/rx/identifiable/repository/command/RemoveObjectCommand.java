/*
 * Removes one repository object, named by its category class and UUID, through the transaction's
 * direct removal. Equality, hashing and the text form all rest on that same pair.
 */
package com.meldavex.rx.identifiable.repository.command;

import com.meldavex.rx.identifiable.Identifiable;
import com.meldavex.rx.identifiable.repository.RepositoryTransaction;
import com.meldavex.rx.messages.RXException;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * Command for removing an object
 */
public class RemoveObjectCommand extends RepositoryObjectCommand {

    private final UUID id;
    private final Class<? extends Identifiable> category;

    /**
     * Copies the category and id out of the object, so the object itself is not kept.
     */
    public RemoveObjectCommand(Identifiable object) {
        category = object.getCategory();
        id = object.getId();
    }

    public RemoveObjectCommand(@Nullable UUID id,
                          Class<? extends Identifiable> category) {
        // Both values are required despite the Nullable mark; a null fails here rather than later
        // in execute or toString.
        if (id == null) { throw new NullPointerException("id cannot be null"); }
        if (category == null) { throw new NullPointerException("category cannot be null"); }
        this.category = category;
        this.id = id;
    }

    @Override public UUID getId() {
        return id;
    }

    @Override public Class<? extends Identifiable> getCategory() {
        return category;
    }

    @Override public void execute(RepositoryTransaction transaction) throws RXException {
        // Works only from the stored category and id, so the object does not have to be loaded
        // first.
        transaction.removeDirect(category, id);
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RemoveObjectCommand that = (RemoveObjectCommand) o;

        // Null-safe comparison of both fields; two commands are equal when they name the same
        // category and id.
        return !(category != null ? !category.equals(that.category) : that.category != null)
            && !(id != null ? !id.equals(that.id) : that.id != null);
    }

    @Override public int hashCode() {
        // Standard 31-based combination, with a null field counted as zero.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (category != null ? category.hashCode() : 0);
        return result;
    }

    @Override public String toString() {
        return "RemoveObject[" + category.getSimpleName() + ", " + getId() + "]";
    }

}
