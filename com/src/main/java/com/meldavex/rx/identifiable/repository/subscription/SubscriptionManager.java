package com.meldavex.rx.identifiable.repository.subscription;

import com.meldavex.rx.identifiable.Identifiable;
import com.meldavex.rx.identifiable.LogicallyDeletable;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.Nullable;

/**
 * Manages the subscriptions of a repository session. Provides methods for adding and removing
 * subscriptions.
 *
 * This class is not thread-safe.
 */
public final class SubscriptionManager implements Cloneable
{
	/**
	 * Used as a 'flag' to indicate that a visiting a user can view objects marked as logically deleted.
	 */
	private final boolean viewLogicallyDeletedObjects;

	/**
	 * The subscriptions of a particular repository session.
	 */
	@Nullable
	private RepositorySubscription[] subscriptions = null;

	/**
	 * Creates a new subscription manager that defaults to <code>false</code> for viewing logically deleted object
	 * being subscribed to.
	 */
	public SubscriptionManager()
	{
		this(false);
	}

	/**
	 * Constructs the subscription manager for a given subject.
	 *
	 * @param viewLogicallyDeletedObjects flag that is only <code>true</code> if the represented subject is able to
	 *                                       receive notifications of objects that are logically deleted.
	 */
	public SubscriptionManager(boolean viewLogicallyDeletedObjects)
	{
		this.viewLogicallyDeletedObjects = viewLogicallyDeletedObjects;
	}

	/**
	 * Adds a single subscription criteria to the subscription manager. When the criteria is tested against
	 * and objects it is expected that the subscription is only queried for subscriptions -- e.g. its the
	 * responsibility of subscriptions to associate themselves with objects to notify.
	 *
	 * @param subscription to add.
	 */
	public void addSubscription(RepositorySubscription subscription)
	{
		addSubscriptions(Collections.singleton(subscription));
	}

	/**
	 * Adds a collection of subscription criteria to the subscription manager. See addSubscription for more
	 * information on how these subscriptions are treated once added.
	 *
	 * @param subscriptions to add.
	 */
	public void addSubscriptions(Collection<? extends RepositorySubscription> subscriptions)
	{
		// Create a new array instance containing all the subscriptions.
		if (this.subscriptions == null)
		{
			// Sized exactly so toArray fills this array. An empty collection leaves a zero-length
			// array, which isEmpty still treats as empty.
			this.subscriptions = new RepositorySubscription[subscriptions.size()];
			this.subscriptions = subscriptions.toArray(this.subscriptions);
		}
		else
		{
			// A fresh array is built on every change and never written afterwards, which is what
			// lets clone share it. Duplicates are not checked, so the same subscription can be
			// held twice.
			final RepositorySubscription[] newSubscriptions = new RepositorySubscription[this.subscriptions.length + subscriptions.size()];
			System.arraycopy(this.subscriptions, 0, newSubscriptions, 0, this.subscriptions.length);

			// Append the subscriptions to the new array.
			int index = this.subscriptions.length;
			for (RepositorySubscription subscription : subscriptions)
				newSubscriptions[index++] = subscription;

			this.subscriptions = newSubscriptions;
		}
	}

	/**
	 * Removes a subscription, criteria, from the manager. If the subscription does not currently exist within the manager
	 * then this method has no effect.
	 *
	 * @param subscription to remove from the manager.
	 *
	 * @return <code>true</code> if the subscription was removed, <code>false</code> otherwise.
	 */
	public boolean removeSubscription(RepositorySubscription subscription)
	{
		if (subscriptions != null && subscriptions.length > 0)
		{
			// Only the first equal entry is removed; any duplicate stays behind.
			final RepositorySubscription[] newSubscriptions = new RepositorySubscription[subscriptions.length - 1];
			// The loop stops before the last element, which is checked separately below, so
			// newSubscriptions never receives more than length - 1 entries.
			for (int i = 0; i < newSubscriptions.length; i++)
			{
				// On a match, the elements after i shift down by one. For example, with length 4
				// and a match at i = 1, old indexes 2..3 are copied into new indexes 1..2.
				if (subscriptions[i].equals(subscription))
				{
					// Copy the remainder of the array
					System.arraycopy(subscriptions, i + 1, newSubscriptions, i, newSubscriptions.length - i);
					this.subscriptions = newSubscriptions;

					return true;
				}

				newSubscriptions[i] = subscriptions[i];
			}

			// If not found yet then the last index is the only one that could be it.
			if (subscriptions[subscriptions.length - 1].equals(subscription))
			{
				// With a single subscription the loop is skipped and only this check runs, leaving
				// a zero-length array on a match.
				this.subscriptions = newSubscriptions;
				return true;
			}
		}

		return false;
	}

	/**
	 * Tests if the provided object matches any of the current subscriptions associated with this manager.
	 * If <code>true</code> is returned, the object is subscribed to at a given time. If <code>false</code>
	 * is returned then the object is not subscribed to at the time of the provided object.
	 *
	 * @param object containing information used when testing if a subscription is currently subscribed to.
	 *
	 * @return <code>true</code> if object is subscribed to, <code>false</code> otherwise.
	 */
	public boolean isSubscribed(Identifiable object)
	{
		// The deleted check runs before any subscription is asked, so a deleted object is rejected
		// even when a subscription names it exactly.
		if (subscriptions != null)
		{
			// Don't notify of logically deleted objects unless configured otherwise.
			if (viewLogicallyDeletedObjects || !(object instanceof LogicallyDeletable) || !((LogicallyDeletable)object).isDeleted())
			{
				// Returns on the first match; order only affects how many subscriptions are asked.
				for (RepositorySubscription subscription : subscriptions)
				{
					if (subscription.isSubscribed(object))
						return true;
				}
			}
		}

		return false;
	}

	/**
	 * Returns <code>true</code> if this subscription manager has no subscriptions.
	 *
	 * @return <code>true</code> if no subscriptions exists, <code>false</code> otherwise.
	 */
	public boolean isEmpty()
	{
		return subscriptions == null || subscriptions.length == 0;
	}

	@Override
	public SubscriptionManager clone()
	{
		try
		{
			// This is a shallow copy: the clone shares the subscriptions array and each
			// subscription object. The two stay independent because every add or remove assigns a
			// new array instead of writing into the shared one.
			return (SubscriptionManager)super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		final SubscriptionManager that = (SubscriptionManager)o;

		// Order counts: the same subscriptions added in a different order make two managers
		// unequal.
		return viewLogicallyDeletedObjects == that.viewLogicallyDeletedObjects && Arrays.equals(subscriptions, that.subscriptions);
	}

	@Override
	public int hashCode()
	{
		int result = viewLogicallyDeletedObjects ? 1 : 0;
		// Arrays.hashCode is order-sensitive, consistent with equals.
		result = result * 31 + (subscriptions != null ? Arrays.hashCode(subscriptions) : 0);

		return result;
	}
}
