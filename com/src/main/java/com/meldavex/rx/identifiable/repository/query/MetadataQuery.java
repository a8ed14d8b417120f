/*
 * Builds a map from each requested id to a Metadata record for the stored settings object: its
 * category, id, definition name, last-modified time, and whether the session's subject may read
 * and write it. execute walks the id list in order against one RepositorySession. Objects the
 * session reports as permission-denied get a Metadata built from the id alone. Lookups that return
 * null are left out of the map, and any other failure aborts the whole query.
 */
package com.meldavex.rx.identifiable.repository.query;

import com.meldavex.rx.identifiable.CategorizedId;
import com.meldavex.rx.identifiable.Identifiable;
import com.meldavex.rx.identifiable.definition.DefinitionElement;
import com.meldavex.rx.identifiable.definition.IdentifiableElement;
import com.meldavex.rx.identifiable.definition.Settings;
import com.meldavex.rx.identifiable.repository.RepositorySession;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.domain.PermissionDeniedError;
import com.meldavex.rx.messages.general.RXInternalError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import org.jetbrains.annotations.NotNull;

public class MetadataQuery extends RepositoryQuery<Map<CategorizedId, Metadata>> {
  @NotNull
  private final List<CategorizedId> categorizedIds;

  public MetadataQuery(@NotNull List<CategorizedId> categorizedIds) {
    this.categorizedIds = categorizedIds;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    MetadataQuery that = (MetadataQuery) o;

    return categorizedIds.equals(that.categorizedIds);
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + categorizedIds.hashCode();
    return result;
  }

  @Override
  public Map<CategorizedId, Metadata> execute(@NotNull RepositorySession session) throws RXException {
    // The subject is read once here and reused for every read and write permission check in the
    // loop.
    Subject subject = session.getSubject();
    Map<CategorizedId, Metadata> metadata = new HashMap<>();
    for (CategorizedId categorizedId : this.categorizedIds) {
      // This try also wraps the internal errors thrown below. Only an error whose class is exactly
      // PermissionDeniedError is absorbed; subclasses of it and every other error are rethrown.
      try {
        Identifiable identifiable = session.getObject(categorizedId.getCategory(), categorizedId.getId());
        // A null lookup adds no entry, so the map can hold fewer keys than the input list.
        // Duplicate ids in the list collapse to one key, and the later put wins.
        if(identifiable != null) {
          if (identifiable instanceof Settings) {
            Settings settings = (Settings) identifiable;
            IdentifiableElement element = settings.getElement();
            if (element instanceof DefinitionElement) {
              DefinitionElement definitionElement = (DefinitionElement) element;
              metadata.put(categorizedId, new Metadata(settings.getCategory(),
                      settings.getId(),
                      definitionElement.getName(),
                      settings.getLastModified(),
                      settings.getAcl().isReadPermitted(subject),
                      settings.getAcl().isWritePermitted(subject)));
            } else {
              throw new RXException(new RXInternalError());
            }
          } else {
            throw new RXException(new RXInternalError());
          }
        }
      } catch(RXException e) {
        if(e.getError().getClass() == PermissionDeniedError.class) {
          metadata.put(categorizedId, new Metadata(categorizedId));
        } else {
          throw e;
        }
      }
    }
    return metadata;
  }
}
