/*
 * Wraps one Identifiable and, when executed, passes it straight to the transaction's updateDirect
 * for an in-place change. Id, category, equality and hashing all come from the wrapped object.
 * toString shows category, id and, for Versioned objects, the version.
 */
package com.meldavex.rx.identifiable.repository.command;

import com.meldavex.rx.identifiable.Identifiable;
import com.meldavex.rx.identifiable.Versioned;
import com.meldavex.rx.identifiable.repository.RepositoryTransaction;
import com.meldavex.rx.messages.RXException;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/** Command that wraps an object to be modified directly in the repository store without any further interpretation. */
public class ChangeObjectCommand extends RepositoryObjectCommand {
    private final Identifiable object;

    public ChangeObjectCommand(@Nullable Identifiable object) {
        // Null is rejected here, which lets execute, getId, getCategory and toString dereference
        // object directly.
        if (object == null) {
            throw new NullPointerException("object cannot be null");
        }

        this.object = object;
    }

    @Override
    public UUID getId() {
        return this.object.getId();
    }

    @Override
    public Class<? extends Identifiable> getCategory() {
        return this.object.getCategory();
    }

    @Override
    public void execute(RepositoryTransaction tx) throws RXException {
        // The object is handed over as is; the command holds no version or prior state of its own.
        tx.updateDirect(this.object);
    }

    public Identifiable getObject() {
        return object;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ChangeObjectCommand that = (ChangeObjectCommand) o;

        return object != null ? object.equals(that.object) : that.object == null;

    }

    @Override
    public int hashCode() {
        return object != null ? object.hashCode() : 0;
    }

    @Override
    public String toString() {
        String category = object.getCategory().getSimpleName();
        // A Versioned object adds its version, e.g. ChangeObject[Foo, <id>, 4]; others stop after
        // the id.
        if (object instanceof Versioned) {
            int version = ((Versioned) object).getVersion();
            return "ChangeObject[" + category + ", " + getId() + ", " + version + "]";
        } else {
            return "ChangeObject[" + category + ", " + getId() + "]";
        }
    }
}
