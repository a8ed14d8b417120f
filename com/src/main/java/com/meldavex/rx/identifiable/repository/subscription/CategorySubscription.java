package com.meldavex.rx.identifiable.repository.subscription;

import com.meldavex.rx.identifiable.Identifiable;
import com.meldavex.rx.identifiable.collection.IdentifiableVisitor;
import com.meldavex.rx.identifiable.repository.RepositorySession;
import com.meldavex.rx.messages.RXException;

import org.jetbrains.annotations.Nullable;

/**
 * Subscribes the subscriber to a Category. Triggering of this subscription will result in the publication of all objects associated
 * with this category, provided a subscriber is permitted to receive the publication.
 */
public class CategorySubscription implements RepositorySubscription
{
	/**
	 * The category identified by this subscription.
	 */
	private final Class<? extends Identifiable> category;

	/**
	 * Constructor to construct a category subscription.
	 *
	 * @param category to subscribe to.
	 */
	public CategorySubscription(Class<? extends Identifiable> category)
	{
		this.category = category;
	}

	/**
	 * Returns the category associated with this subscription.
	 *
	 * @return the target category.
	 */
	public Class<? extends Identifiable> getCategory()
	{
		return category;
	}

	/**
	 * Tests if the provided identifiable object is subscribed to.
	 *
	 * @param object to test for being subscribed to.
	 *
	 * @return <code>true</code> if object is subscribed to <code>false</code> otherwise.
	 */
	@Override
	public boolean isSubscribed(Identifiable object)
	{
		// Matches only on exact class equality, so an object whose category is a subtype of the
		// subscribed category does not match.
		return object.getCategory().equals(category);
	}

	@Override
	public void visitObjects(RepositorySession session, IdentifiableVisitor visitor) throws RXException
	{
		// Visiting is handed to the repository together with the session's subject; unlike
		// IdSubscription, this class does no read check of its own.
		session.getRepository().visitObjects(session.getSubject(), category, visitor);
	}

	@Override
	public boolean equals(@Nullable Object object)
	{
		if (this == object) return true;
		if (object == null || getClass() != object.getClass()) return false;

		final CategorySubscription that = (CategorySubscription)object;

		// A null category is tolerated here and equals only another null category.
		return category != null ? category.equals(that.category) : that.category == null;
	}

	@Override
	public int hashCode()
	{
		return category != null ? category.hashCode() : 0;
	}
}
