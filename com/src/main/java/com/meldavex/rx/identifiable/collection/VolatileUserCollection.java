/*
 * User settings store that adds a name-to-id lookup, kept in step with an id-to-name map so that
 * renames and removals can find the stale name.
 */
package com.meldavex.rx.identifiable.collection;

import com.meldavex.rx.identifiable.definition.UserSettings;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

final class VolatileUserCollection extends VolatileCollection<UserSettings> implements UserCollection {
    @NotNull
    private final Map<String, UUID> idsByName = new HashMap<String, UUID>();
    private final Map<UUID, String> namesById = new HashMap<UUID, String>();

    VolatileUserCollection() {
        super(UserSettings.class);
    }

    @Override
    public void put(UserSettings object) {
        super.put(object);

        final UUID id = object.getId();
        final String name = object.getElement().getName();
        idsByName.put(name, id);
        final String oldName = namesById.put(id, name);
        // Renaming id U from "alice" to "bob": namesById returns "alice", which still maps to U,
        // so it is dropped. If another user has taken "alice" in the meantime, the id check keeps
        // that entry.
        if (oldName != null && !oldName.equals(name) && id.equals(idsByName.get(oldName))) {
            idsByName.remove(oldName);
        }
    }

    @Override
    public void remove(UUID id) {
        super.remove(id);

        // An unknown id gives a null name, and removing null from a HashMap is a no-op.
        final String name = namesById.remove(id);
        idsByName.remove(name);
    }

    public UUID getUserId(String name) throws CollectionException {
        return idsByName.get(name);
    }
}
