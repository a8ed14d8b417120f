package com.meldavex.rx.identifiable.collection;

import com.meldavex.rx.identifiable.definition.UserStatusSettings;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * Adds lookup of a status ID by the owning user's ID; the result is null when the user has no
 * status entry.
 */
public interface UserStatusCollection extends IdentifiableCollection<UserStatusSettings>
{
    /**
     * Returns the UUID associated with the given user.
     *
     * @param userId UUID of User to get their status UUID.
     * @return UUID of the User Status associated with the given user UUID.
     * @throws CollectionException If a configuration error has occurred.
     */
    @Nullable
    public UUID getUserStatusId(UUID userId) throws CollectionException;
}
