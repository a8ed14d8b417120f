/*
 * Collects the font collection settings objects that the repository visits for the session's
 * subject. Logically deleted ones are skipped unless the session is set to show them. The result
 * is a new list, which may be empty.
 */
package com.meldavex.rx.identifiable.repository.query;

import com.meldavex.rx.identifiable.collection.IdentifiableVisitor;
import com.meldavex.rx.identifiable.definition.FontCollectionSettings;
import com.meldavex.rx.identifiable.repository.RepositorySession;
import com.meldavex.rx.messages.RXException;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Query the set of font collections in a repository.
 */
public class FontCollectionsQuery extends RepositoryQuery<List<FontCollectionSettings>> {

  @Override
  public List<FontCollectionSettings> execute(@NotNull RepositorySession session) throws RXException {
    final List<FontCollectionSettings> results = new ArrayList<FontCollectionSettings>();

    IdentifiableVisitor<FontCollectionSettings> visitor = new IdentifiableVisitor<FontCollectionSettings>() {
      @Override
      public void visit(FontCollectionSettings object) {
        // An object is kept if deleted objects are being viewed or if it is not deleted. For
        // example, with viewing off, a deleted collection is skipped.
        if (session.isViewLogicallyDeletedObjects() || !object.isDeleted()) {
          results.add(object);
        }
      }
    };
    session.getRepository().visitObjects(session.getSubject(), FontCollectionSettings.class, visitor);
    return results;
  }
}
