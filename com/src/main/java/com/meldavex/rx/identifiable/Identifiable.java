package com.meldavex.rx.identifiable;

import java.io.Serializable;
import java.util.UUID;

/**
 * Interface for types to be stored in a collection in a repository.
 */
public interface Identifiable extends Serializable {

  UUID getId();

  void setId(UUID Id);

  boolean isBuiltIn();

  /**
   * Returns a class rather than a name, matching IdentifiableCollection.getCategory.
   */
  Class<? extends Identifiable> getCategory();
}
