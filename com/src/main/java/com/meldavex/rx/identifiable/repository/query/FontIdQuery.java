/*
 * Resolves a font hash to the UUID that the repository's font data collection holds for it.
 * Built-in font collections are not consulted, and the value from getId is returned as it is.
 * Collection failures become an internal error.
 */
package com.meldavex.rx.identifiable.repository.query;

import com.meldavex.rx.identifiable.collection.CollectionException;
import com.meldavex.rx.identifiable.collection.FontDataCollection;
import com.meldavex.rx.identifiable.definition.FontDataSettings;
import com.meldavex.rx.identifiable.repository.RepositorySession;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.RXInternalError;

import java.util.Arrays;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Query the ID of the font data element object with the given hash.
 */
public class FontIdQuery extends RepositoryQuery<UUID> {
  /**
   * The field is not final, but it is assigned only in the constructor. Equality and hashCode use
   * the array's contents.
   */
  @NotNull
  private byte[] hash;

  /**
   * Construct an instance.
   * @param hash the font hash for which to retrieve the ID.
   */
  public FontIdQuery(@NotNull byte[] hash) {
    // Unlike the other queries here, this one passes false to the RepositoryQuery constructor.
    super(false);
    this.hash = hash;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    FontIdQuery that = (FontIdQuery) o;

    // Two queries with distinct arrays holding the same bytes compare equal, for example two
    // copies of the same hash.
    return Arrays.equals(hash, that.hash);
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + Arrays.hashCode(hash);
    return result;
  }

  @Override
  public UUID execute(@NotNull RepositorySession session) throws RXException {
    try {
      FontDataCollection fontDataCollection = (FontDataCollection) session.getRepository().getCollection(FontDataSettings.class);
      return fontDataCollection.getId(hash);
    } catch (CollectionException e) {
      throw new RXException(new RXInternalError(), e);
    }
  }
}
