/*
 * User status store with a user-id-to-status-id lookup and its reverse. getUserStatusId uses the
 * first to find a user's status record, and remove uses the second to know which user key to
 * clear.
 */
package com.meldavex.rx.identifiable.collection;

import com.meldavex.rx.identifiable.definition.UserStatusSettings;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

final class VolatileUserStatusCollection extends VolatileCollection<UserStatusSettings> implements UserStatusCollection {
    @NotNull
    private final Map<UUID, UUID> idsByUserId = new HashMap<UUID, UUID>();
    private final Map<UUID, UUID> userIdsById = new HashMap<UUID, UUID>();

    VolatileUserStatusCollection() {
        super(UserStatusSettings.class);
    }

    @Override
    public void put(UserStatusSettings object) {
        super.put(object);

        final UUID id = object.getId();
        final UUID userId = object.getElement().getUserId();
        // A later status for the same user replaces the earlier id in this lookup.
        idsByUserId.put(userId, id);
        userIdsById.put(id, userId);
    }

    @Override
    public void remove(UUID id) {
        super.remove(id);

        final UUID userId = userIdsById.remove(id);
        // Clears the user key only if it still points at this status. If status S1 and then S2
        // were put for user U, removing S1 leaves U mapped to S2.
        final UUID currentId = idsByUserId.get(userId);
        if (currentId != null && currentId.equals(id)) {
            idsByUserId.remove(userId);
        }
    }

    public UUID getUserStatusId(UUID userId) throws CollectionException {
        return idsByUserId.get(userId);
    }
}
