/*
 * Font-data settings store that adds a lookup from the bytes of an element's hash to the object
 * id, plus a reverse id-to-hash map so remove knows which hash key to drop. put and remove call
 * the base class first, so the primary store and principal index change before these lookups.
 */
package com.meldavex.rx.identifiable.collection;

import com.meldavex.rx.identifiable.definition.FontDataSettings;
import com.meldavex.rx.util.ByteArray;
import com.meldavex.security.util.Hex;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class VolatileFontDataCollection extends VolatileCollection<FontDataSettings> implements FontDataCollection {
    VolatileFontDataCollection() {
        super(FontDataSettings.class);
    }

    /**
     * Keyed by Hash so two distinct arrays with equal bytes find the same id; if two objects share
     * a hash, the one put last wins.
     */
    @NotNull
    private final Map<Hash, UUID> idsByHash = new HashMap<Hash, UUID>();
    private final Map<UUID, Hash> hashById = new HashMap<UUID, Hash>();

    @Override
    public void put(FontDataSettings object) {
        super.put(object);

        final UUID id = object.getId();
        final Hash hash = new Hash(object.getElement().getHash());
        idsByHash.put(hash, id);
        hashById.put(id, hash);
    }

    @Override
    public void remove(UUID id) {
        super.remove(id);

        // For an unknown id this yields null, and removing a null key from a HashMap does nothing.
        final Hash hash = hashById.remove(id);
        idsByHash.remove(hash);
    }

    public UUID getId(byte[] hash) throws CollectionException {
        return idsByHash.get(new Hash(hash));
    }

    public @Nullable byte[] getHash(UUID id) throws CollectionException {
        final FontDataSettings settings = get(id);
        // Reads the hash from the stored object rather than from hashById, and returns null when
        // the id is unknown.
        return settings != null ? settings.getElement().getHash() : null;
    }

    /**
     * Wrapper type for a byte[]. Needed because byte[] doesn't implement
     * equals/hashcode.
     */
    private static class Hash extends ByteArray {
        private Hash(byte[] array) {
            super(array);
        }

        /**
         * Renders the bytes as hex text instead of the default object identity.
         */
        @Override public String toString() {
            return Hex.toHex(getArray());
        }
    }
}
