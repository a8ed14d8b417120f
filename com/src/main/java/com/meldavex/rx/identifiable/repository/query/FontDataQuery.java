/*
 * Looks up font data by its hash. preExecute first asks the built-in font collections and stores
 * either the element it finds or the exception it gets. execute then returns a built-in match,
 * rethrows the stored failure, or falls back to the repository's font data collection. It returns
 * null when the hash has no ID there.
 */
package com.meldavex.rx.identifiable.repository.query;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.identifiable.collection.CollectionException;
import com.meldavex.rx.identifiable.collection.FontDataCollection;
import com.meldavex.rx.identifiable.definition.FontDataElement;
import com.meldavex.rx.identifiable.definition.FontDataSettings;
import com.meldavex.rx.identifiable.repository.RepositorySession;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.service.node.font.BuiltInFontCollections;

import java.util.Arrays;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Query data for an individual font.
 */
public class FontDataQuery extends RepositoryQuery<FontDataSettings> {
  /**
   * The hash array is compared and hashed by content through Arrays.equals and Arrays.hashCode,
   * because array equals would only compare identity.
   */
  @NotNull
  private final byte[] hash;
  /**
   * Both cached fields are transient and left out of equality. A copy made by serialization after
   * preExecute therefore sees null in both and goes straight to the repository.
   */
  @OmitFromEqualsAndHashCode
  private transient FontDataElement builtInFontDataElement;
  @OmitFromEqualsAndHashCode
  private transient RXException builtInFontDataElementException;

  /**
   * Construct an instance.
   * @param hash the hash identifying the font
   */
  public FontDataQuery(@NotNull byte[] hash) {
    this.hash = hash;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    FontDataQuery that = (FontDataQuery) o;

    return Arrays.equals(hash, that.hash);
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + Arrays.hashCode(hash);
    return result;
  }

  @Override
  public void preExecute() {
    try {
      builtInFontDataElement = BuiltInFontCollections.getFontDataElement(hash);
    } catch (RXException e) {
      // queue exception for output in execute()
      builtInFontDataElementException = e;
    }
  }

  @Override
  @Nullable
  public FontDataSettings execute(@NotNull RepositorySession session) throws RXException {
    // A built-in match wins over the repository, and a failure recorded in preExecute is rethrown
    // before the repository is asked. If preExecute has not run, both fields are null.
    if (builtInFontDataElement != null) {
      return FontDataSettings.create(builtInFontDataElement);
    } else if (builtInFontDataElementException != null) {
      // exception during preExecute()
      throw new RXException(builtInFontDataElementException.getError(), builtInFontDataElementException);
    }
    try {
      final FontDataCollection fontDataCollection = (FontDataCollection) session.getRepository().getCollection(FontDataSettings.class);
      UUID fontId = fontDataCollection.getId(hash);
      // An unknown hash produces a null ID, so the query returns null rather than throwing.
      if (null == fontId) {
        return null;
      }
      return fontDataCollection.get(fontId);
    } catch (CollectionException e) {
      // Collection failures are reported as an internal error, with the cause kept.
      throw new RXException(new RXInternalError(), e);
    }
  }
}
