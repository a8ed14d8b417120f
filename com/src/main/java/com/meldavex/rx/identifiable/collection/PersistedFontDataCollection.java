/*
 * Adds lookup by font data hash to a persisted FontDataSettings collection, keeping a hash-to-id
 * map and an id-to-hash map in step with every put and remove.
 */
package com.meldavex.rx.identifiable.collection;

import com.meldavex.rx.identifiable.definition.FontDataSettings;
import com.meldavex.rx.util.ByteArray;
import com.meldavex.security.util.Hex;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Collection of persisted FontData elements.
 */
public class PersistedFontDataCollection extends PersistedCollection<FontDataSettings> implements FontDataCollection {
  /**
   * Raw byte arrays compare by identity as map keys, so each hash is wrapped before use.
   */
  @NotNull private final Map<Hash, UUID> idsByHash = new HashMap<Hash, UUID>();
  private final Map<UUID, Hash> hashById = new HashMap<UUID, Hash>();

  PersistedFontDataCollection(List<FontDataSettings> objects) {
    super(FontDataSettings.class, objects);
    // The superclass constructor has already stored the objects, so only the hash maps are filled
    // here.
    if (objects != null) {
      for (FontDataSettings object : objects) {
        addIdToMaps(object);
      }
    }
  }

  @Override
  public void put(FontDataSettings object) {
    super.put(object);
    // If a new object has the same hash as an existing one, the hash now maps to the newer id,
    // while the older id keeps its reverse entry.
    addIdToMaps(object);
  }

  private void addIdToMaps(FontDataSettings object) {
    UUID id = object.getId();
    Hash hash = new Hash(object.getElement().getHash());

    idsByHash.put(hash, id);
    hashById.put(id, hash);
  }

  @Override
  public void remove(UUID id) {
    super.remove(id);
    // The reverse map supplies the hash to drop; for an unknown id it yields null, and the removal
    // below then finds nothing.
    Hash hash = hashById.remove(id);

    idsByHash.remove(hash);
  }

  @Override
  public UUID getId(byte[] hash) throws CollectionException {
    return idsByHash.get(new Hash(hash));
  }

  @Override
  public byte[] getHash(UUID id) throws CollectionException {
    // Reads the hash from the stored settings rather than from hashById, and returns null when the
    // id is absent.
    FontDataSettings settings = get(id);
    return settings != null ? settings.getElement().getHash() : null;
  }

  private static class Hash extends ByteArray {
    private Hash(byte[] array) {
      super(array);
    }

    @Override
    public String toString() {
      // Hex text lets logs and debuggers show the hash content.
      return Hex.toHex(getArray());
    }
  }
}
