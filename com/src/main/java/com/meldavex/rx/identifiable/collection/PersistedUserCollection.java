package com.meldavex.rx.identifiable.collection;

import com.meldavex.rx.identifiable.definition.UserSettings;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Final-level implementation of a PersistedCollection of UserSettings objects.
 * Built-in functionality added associated with user info.
 */
final class PersistedUserCollection extends PersistedCollection<UserSettings> implements UserCollection
{
    // A mapping of the unique name associated with each UUID.  Used when a unique name needs to be searched.
    @NotNull
    private final Map<String, UUID> idsByName = new HashMap<>();

    // Map of user ID to user's Name.
    private final Map<UUID, String> namesById = new HashMap<>();

    /**
     * Builds the name lookup maps from the loaded settings; null gives an empty collection.
     */
    PersistedUserCollection(List<UserSettings> objects)
    {
        super(UserSettings.class, objects);

        if (objects != null) {
            for (UserSettings object : objects) {
                addNameToMaps(object);
            }
        }
    }

    // Populates the maps necessary for looking up user names by ID and vice verse.
    private void addNameToMaps(UserSettings object)
    {
        UUID id = object.getId();
        String name = object.getElement().getName();

        // Names are keyed in lower case with the default locale, so getUserId is case-insensitive
        // and must fold the same way. A later user whose name folds to the same key replaces the
        // earlier entry.
        idsByName.put(name.toLowerCase(Locale.getDefault()), id);
        namesById.put(id, name);
    }

    /**
     * Overridden to add functionality to update the elements of the collection into the maps as well.
     *
     * @param object object to be added to the collection
     */
    @Override
    public void put(UserSettings object)
    {
        super.put(object);

        String oldName = namesById.get(object.getId());
        if (oldName != null) {
            idsByName.remove(oldName.toLowerCase(Locale.getDefault()), object.getId());
        }
        addNameToMaps(object);
    }

    /**
     * Overridden to insure that elements removed from the main list in the parent are also removed from the maps.
     *
     * @param id ID of object to be removed from the collection
     */
    @Override
    public void remove(UUID id)
    {
        super.remove(id);

        // The name comes from namesById rather than the removed object. An unknown id yields null
        // and leaves idsByName untouched.
        String name = namesById.remove(id);
        if (name != null) {
            idsByName.remove(name.toLowerCase(Locale.getDefault()));
        }
    }

    /** {@inheritDoc}**/
    @Override
    public UUID getUserId(String name) throws CollectionException
    {
        return idsByName.get(name.toLowerCase(Locale.getDefault()));
    }
}
