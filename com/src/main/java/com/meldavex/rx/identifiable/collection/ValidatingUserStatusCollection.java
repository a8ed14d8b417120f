package com.meldavex.rx.identifiable.collection;

import com.meldavex.rx.identifiable.definition.UserStatusSettings;

import java.util.UUID;

import javax.xml.bind.JAXBContext;

/**
 * Adds schema validation to a user status collection. Status lookup by user ID and toString pass
 * to the wrapped collection unchanged.
 */
class ValidatingUserStatusCollection extends ValidatingCollection<UserStatusSettings> implements UserStatusCollection
{
    private final UserStatusCollection collection;

    /**
     * Constructor.
     *
     * @param collection The collection to decorate.
     * @param context Used for validation.
     */
    ValidatingUserStatusCollection(UserStatusCollection collection, JAXBContext context)
    {
        super(collection, context);

        this.collection = collection;
    }

    /**
     * Returns the UUID associated with the given user.
     *
     * @param userId UUID of User to get their status UUID.
     * @return UUID of the User Status associated with the given user UUID.
     * @throws CollectionException If a configuration error has occurred.
     */
    @Override
    public UUID getUserStatusId(UUID userId) throws CollectionException
    {
        return collection.getUserStatusId(userId);
    }

    @Override
    public String toString()
    {
        return collection.toString();
    }
}
