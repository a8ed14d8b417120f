package com.meldavex.rx.identifiable.repository.query;

import com.meldavex.rx.identifiable.collection.CollectionException;
import com.meldavex.rx.identifiable.collection.UserStatusCollection;
import com.meldavex.rx.identifiable.definition.UserStatusSettings;
import com.meldavex.rx.identifiable.repository.Repository;
import com.meldavex.rx.identifiable.repository.RepositorySession;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.RXInternalError;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Query to retrieve the current user status of a given user.
 */
public class UserStatusQuery extends RepositoryQuery<UserStatusSettings>
{
	/**
	 * The UUID that identifies the user whose status is queried.
	 */
	@NotNull
	private final UUID userId;

	/**
	 * Constructs the user status query.
	 *
	 * @param userId identifies the user to query the status of.
	 */
	public UserStatusQuery(@NotNull UUID userId)
	{
		this.userId = userId;
	}

	/**
	 * Equal only when the superclass state and the user match; the exact class must match too, so
	 * a subclass instance never equals this query.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		UserStatusQuery that = (UserStatusQuery)o;

		return userId.equals(that.userId);
	}

	@Override
	public int hashCode()
	{
		// Mixes the superclass hash with the user ID, so queries that are equal hash alike.
		int result = super.hashCode();
		result = 31 * result + userId.hashCode();
		return result;
	}

	@Override
	@Nullable
	public UserStatusSettings execute(@NotNull RepositorySession session) throws RXException
	{
		try
		{
			// Determine the UUID of the user status object based on the owner user specified in the query.
			final Repository repository = session.getRepository();
			// The cast relies on the collection registered for UserStatusSettings being a
			// UserStatusCollection.
			final UserStatusCollection collection = (UserStatusCollection)repository.getCollection(UserStatusSettings.class);

			final UUID userStatusId = collection.getUserStatusId(userId);

			// If the UUID of the user status is not found the user being queried is non existent or has no status.
			if (userStatusId == null)
				return null;

			// Retrieve the user status object from the repository identified by the UUID.
			return session.getObject(UserStatusSettings.class, userStatusId);
		}
		catch (CollectionException e)
		{
			// Collection failures reach callers only as an RXException carrying an internal error,
			// with the original cause kept.
			throw new RXException(new RXInternalError(), e);
		}
	}

	@Override
	public String toString()
	{
		return "UserNameQuery[" + userId + "]";
	}
}
