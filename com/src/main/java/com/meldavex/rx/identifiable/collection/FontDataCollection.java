package com.meldavex.rx.identifiable.collection;

import com.meldavex.rx.identifiable.definition.FontDataSettings;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * FontData collection API.
 */
public interface FontDataCollection extends IdentifiableCollection<FontDataSettings> {

  /**
   * This function will check the hash identifiers of managed font data.
   *
   * @param bytes The unique font data hash identifier.
   * @return The id of the font data if found, null otherwise.
   * @throws CollectionException on elevated exception.
   */
  @Nullable
  UUID getId(byte[] bytes) throws CollectionException;

  /**
   * Returns null when no object has the given id. This is the reverse of getId(byte[]).
   */
  @Nullable
  byte[] getHash(UUID id) throws CollectionException;
}
