package com.meldavex.rx.identifiable.repository.subscription;

import com.meldavex.rx.identifiable.AccessControlled;
import com.meldavex.rx.identifiable.Identifiable;
import com.meldavex.rx.identifiable.collection.IdentifiableVisitor;
import com.meldavex.rx.identifiable.repository.RepositorySession;
import com.meldavex.rx.messages.RXException;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * Subscribes the subscriber to a specific object, identified by its category and ID. Triggering of this subscription requires
 * the subscriber to have read access of the object specified by the category and object ID.
 */
public class IdSubscription<Type extends Identifiable> implements RepositorySubscription
{
	/**
	 * The category of the object identified by this subscription.
	 */
	private final Class<Type> category;

	/**
	 * The UUID of the object identified by this subscription.
	 */
	private final UUID id;

	/**
	 * Constructor to construct an ID subscription.
	 *
	 * @param category of the object to subscribe to.
	 * @param id of the object to subscribe to.
	 */
	public IdSubscription(Class<Type> category, UUID id)
	{
		this.category = category;
		this.id = id;
	}

	/**
	 * Returns the category of the object associated with this subscription.
	 *
	 * @return the category of the object to receive updates for.
	 */
	public Class<Type> getCategory()
	{
		return category;
	}

	/**
	 * Returns the id of the object associated with this subscription.
	 *
	 * @return the id of the object to receive updates for.
	 */
	public UUID getId()
	{
		return id;
	}

	/**
	 * Tests if the identifiable object is being subscribed to. In this particular case a call to this method returns <code>true</code>
	 * if the ID associated with this subscription matches retrieved ID of the object.
	 *
	 * @param object to test for being subscribed to.
	 *
	 * @return <code>true</code> if object is subscribed to <code>false</code> otherwise.
	 */
	@Override
	public boolean isSubscribed(Identifiable object)
	{
		// Only the ID is compared; the category plays no part in matching.
		return object.getId().equals(id);
	}

	@Override
	public void visitObjects(RepositorySession session, IdentifiableVisitor visitor) throws RXException
	{
		// A missing object is skipped silently rather than reported.
		final Type object = session.getRepository().getObject(category, id);
		if (object != null)
		{
			// Objects that are not AccessControlled are visited without any permission check;
			// controlled ones need read access for the session's subject.
			if (!(object instanceof AccessControlled) || ((AccessControlled)object).getAcl().isReadPermitted(session.getSubject()))
				visitor.visit(object);
		}
	}

	@Override
	public boolean equals(@Nullable Object object)
	{
		if (this == object) return true;
		if (object == null || getClass() != object.getClass()) return false;

		// The raw type is compared, so two subscriptions with the same category class and ID are
		// equal whatever their type argument.
		final IdSubscription that = (IdSubscription)object;

		return (category != null ? category.equals(that.category) : that.category == null) &&
			   (id != null ? id.equals(that.id) : that.id == null);
	}

	@Override
	public int hashCode()
	{
		// Null fields hash as 0, in line with the null-tolerant equals.
		int result = category != null ? category.hashCode() : 0;
		result = 31 * result + (id != null ? id.hashCode() : 0);
		return result;
	}
}
