package com.meldavex.rx.identifiable.repository.event;

import com.meldavex.rx.identifiable.Identifiable;
import com.meldavex.rx.identifiable.Versioned;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * Signals that a resource has been updated.
 *
 */
public class ObjectChangedEvent extends RepositoryEvent {

    private final Identifiable object;

    /**
     * Creates an ObjectChangedEvent.
     *
     * @param object       an object in the repository
     * @param selfInduced <code>true</code> if the change was caused by this client session.
     *
     */
    public ObjectChangedEvent(Identifiable object, boolean selfInduced) {
        // object is not checked for null here. getId, getCategory and toString dereference it,
        // while equals and hashCode allow null.
        super(selfInduced);
        this.object = object;
    }

    /**
     * {@inheritDoc}
     */
    public Identifiable getObject() {
        return object;
    }

    /**
     * {@inheritDoc}
     */
    public UUID getId() {
        return object.getId();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Class<? extends Identifiable> getCategory() {
        return object.getCategory();
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The superclass compares selfInduced, so the same changed object reported as self-induced
        // and as not self-induced gives unequal events.
        if (!super.equals(o)) return false;

        ObjectChangedEvent event = (ObjectChangedEvent) o;

        return object != null ? object.equals(event.object) : event.object == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // With selfInduced false and an object hash of 7, the result is 31 * 0 + 7 = 7.
        result = 31 * result + (object != null ? object.hashCode() : 0);
        return result;
    }

    /**
     * Returns a String describing this event.
     *
     * @return a String describing this event.
     */
    public String toString() {
        String category = object.getCategory().getSimpleName();

        // The version is appended only for Versioned objects.
        if (object instanceof Versioned) {
            int version = ((Versioned)object).getVersion();
            return "ObjectChanged[" + category + ", " + getId() + ", " + isSelfInduced() + ", " + version + "]";
        } else {
            return "ObjectChanged[" + category + ", " + getId() + ", " + isSelfInduced() + "]";
        }
    }
}
