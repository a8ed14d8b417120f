package com.meldavex.rx.identifiable.collection;

import com.meldavex.rx.identifiable.definition.UserStatusSettings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps both directions of the status-to-user link, so a status can be found by user ID and, on
 * removal, the user entry can be found by status ID.
 */
public class PersistedUserStatusCollection extends PersistedCollection<UserStatusSettings> implements UserStatusCollection
{
    // A mapping of UUID ID to user ID to User Status.  Allows for a quick lookup if given a user's id in order to find their status's id.
    @NotNull
    private final Map<UUID, UUID> idsByUserId = new HashMap<>();

    // Map of user status IDs to user IDs.
    private final Map<UUID, UUID> userIdsById = new HashMap<>();

    PersistedUserStatusCollection(List<UserStatusSettings> objects)
    {
        super(UserStatusSettings.class, objects);

        if (objects != null) {
            for (UserStatusSettings object : objects) {
                addIdToMaps(object);
            }
        }
    }

    @Override
    public void put(UserStatusSettings object)
    {
        super.put(object);

        addIdToMaps(object);
    }

    private void addIdToMaps(UserStatusSettings object)
    {
        UUID statusId = object.getId();
        UUID userId = object.getElement().getUserId();

        // One status per user: a later status for the same user replaces the earlier mapping.
        idsByUserId.put(userId, statusId);
        userIdsById.put(statusId, userId);
    }

    @Override
    public void remove(UUID id)
    {
        // Remove the object's entries from the map of IDs by user ID.
        super.remove(id);

        UUID userId = userIdsById.remove(id);
        // For an unknown id, userId is null, and removing a null key from a HashMap does nothing.
        idsByUserId.remove(userId);
    }

    /** {@inheritDoc}**/
    @Override
    public UUID getUserStatusId(UUID userId) throws CollectionException
    {
        return idsByUserId.get(userId);
    }
}
