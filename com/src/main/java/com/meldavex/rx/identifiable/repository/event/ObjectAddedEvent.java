package com.meldavex.rx.identifiable.repository.event;

import com.meldavex.rx.identifiable.Identifiable;
import com.meldavex.rx.identifiable.Versioned;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * Encapsulates the notification that an object was added.
 *
 */
public class ObjectAddedEvent extends RepositoryEvent {

    private final Identifiable object;

    /**
     * Creates a ObjectAddedEvent.
     *
     * @param object the object.
     * @param selfInduced <code>true</code> if the change was caused by this client session.
     *
     */
    public ObjectAddedEvent(Identifiable object, boolean selfInduced) {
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
    public Class<? extends Identifiable> getCategory() {
        return object.getCategory();
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The superclass compares selfInduced, so the same object added by this session and by
        // another gives unequal events.
        if (!super.equals(o)) return false;

        ObjectAddedEvent event = (ObjectAddedEvent) o;

        return object != null ? object.equals(event.object) : event.object == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // With selfInduced true and an object hash of 5, the result is 31 * 1 + 5 = 36.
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
            return "ObjectAdded[" + category + ", " + getId() + ", " + isSelfInduced() + ", " + version + "]";
        } else {
            return "ObjectAdded[" + category + ", " + getId() + ", " + isSelfInduced() + "]";
        }
    }
}
