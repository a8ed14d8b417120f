package com.meldavex.rx.identifiable.repository.subscription;

import com.meldavex.rx.identifiable.Identifiable;
import com.meldavex.rx.identifiable.collection.IdentifiableVisitor;
import com.meldavex.rx.identifiable.repository.RepositorySession;
import com.meldavex.rx.messages.RXException;

/**
 * A subscription determines which objects a particular repository subscriber will get updates for.
 */
public interface RepositorySubscription
{
	/**
	 * Tests if the identifiable object is being subscribed to.
	 *
	 * @param object to test for being subscribed to.
	 *
	 * @return <code>true</code> if object is subscribed to, <code>false</code> otherwise.
	 */
	public boolean isSubscribed(Identifiable object);

	/**
	 * Visits all objects subscribed to by the provided session, and has the
	 * associated callback triggered for each.
	 *
	 * @param session referencing the repository along with the user that wants to visit objects.
	 * @param visitor that is triggered for each visited object.
	 *
	 * @throws RXException if an error occurs while visiting objects.
	 */
	void visitObjects(RepositorySession session, IdentifiableVisitor visitor) throws RXException;

	/**
	 * Redeclared because SubscriptionManager finds subscriptions to remove with equals and
	 * compares its arrays element by element, so implementations need value equality rather than
	 * identity.
	 */
	@Override
	boolean equals(Object object);

	/**
	 * Must agree with equals, since SubscriptionManager.hashCode combines the hashes of its
	 * subscriptions.
	 */
	@Override
	public int hashCode();
}
