package com.meldavex.rx.identifiable.repository.event;

import com.meldavex.rx.identifiable.Identifiable;

import java.io.Serializable;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * Encapsulates the notification that an object with a specified id was added, changed or removed.
 *
 */
public abstract class RepositoryEvent implements Serializable {

	private final boolean selfInduced;


	/**
	 * Creates an RepositoryEvent object.
	 * 
	 * @param selfInduced <code>true</code> if the change was caused by this client session.
	 */
	protected RepositoryEvent(boolean selfInduced) {
		// This flag is the only state kept at this level. Subclasses keep the object and add it to
		// equals and hashCode.
		this.selfInduced = selfInduced;
	}

	/**
	 * Returns the id associated with this object.
	 * 
	 * @return the id associated with object
	 */
	public abstract UUID getId();

	/**
	 * Returns The class of the resource.
	 * 
	 * @return the object's class
	 */
	public abstract Class<? extends Identifiable> getCategory();

	/**
	 * Returns The object associated with this event.
	 * 
	 * @return the object
	 */
	public abstract Identifiable getObject();

	/**
	 * Returns true if the change was caused by the client session.
	 *
	 * @return true if the change was caused by the client session.
	 */
	public boolean isSelfInduced() {
		return selfInduced;
	}

	/**
	 * Returns a String describing this event.
	 *
	 * @return a String describing this event.
	 */
	public abstract String toString();

	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		// The exact class must match, so an added event and a removed event for the same object
		// are never equal.
		if (o == null || getClass() != o.getClass()) return false;

		RepositoryEvent event = (RepositoryEvent) o;

		return selfInduced == event.selfInduced;

	}

	@Override
	public int hashCode() {
		// This agrees with equals, which compares only selfInduced at this level. Subclasses fold
		// this value in with 31 * result.
		return (selfInduced ? 1 : 0);
	}
}
