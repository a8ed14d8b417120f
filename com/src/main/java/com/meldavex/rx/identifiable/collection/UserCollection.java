package com.meldavex.rx.identifiable.collection;

import com.meldavex.rx.identifiable.definition.UserSettings;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * Adds lookup of a user's ID by name; the result is null when no user has that name.
 */
public interface UserCollection extends IdentifiableCollection<UserSettings>
{
    /**
     * Returns the UUID associated with the given user.
     *
     * @param name Name of user to get UUID of.
     * @return UUID associated with given user.
     * @throws CollectionException If a configuration error has occurred.
     */
    @Nullable
    public UUID getUserId(String name) throws CollectionException;
}
