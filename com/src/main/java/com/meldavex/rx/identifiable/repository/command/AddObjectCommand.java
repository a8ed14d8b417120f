/*
 * Wraps one Identifiable and, when executed, passes it straight to the transaction's addDirect. Id
 * and category are read from the wrapped object on each call rather than stored. Equality and
 * hashing delegate to the object, so two commands are equal exactly when their objects are equal.
 */
package com.meldavex.rx.identifiable.repository.command;

import com.meldavex.rx.identifiable.Identifiable;
import com.meldavex.rx.identifiable.Versioned;
import com.meldavex.rx.identifiable.repository.RepositoryTransaction;
import com.meldavex.rx.messages.RXException;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Command that wraps an object to be added directly to the repository store without any further interpretation. */
public class AddObjectCommand extends RepositoryObjectCommand {
    @NotNull private final Identifiable object;

    public AddObjectCommand(@Nullable Identifiable object) {
        // Rejecting null here lets every other method dereference object without checks.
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
        // The command adds nothing around this call; its whole effect is what addDirect does with
        // the object.
        tx.addDirect(this.object);
    }

    @NotNull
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

        AddObjectCommand that = (AddObjectCommand) o;

        return object.equals(that.object);
    }

    @Override
    public int hashCode() {
        return object.hashCode();
    }

    @Override
    public String toString() {
        String category = object.getCategory().getSimpleName();
        // Versioned objects also show their version, e.g. AddObject[Foo, <id>, 3]; others stop
        // after the id.
        if (object instanceof Versioned) {
            int version = ((Versioned) object).getVersion();
            return "AddObject[" + category + ", " + getId() + ", " + version + "]";
        } else {
            return "AddObject[" + category + ", " + getId() + "]";
        }
    }
}
