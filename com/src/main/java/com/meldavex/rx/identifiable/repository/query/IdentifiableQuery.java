/*
 * Fetches the repository object named by a category and ID through the session. It returns that
 * object's element when the object is a Settings instance, and null otherwise. Equality and
 * hashCode add the categorized ID to the base class comparison.
 */
package com.meldavex.rx.identifiable.repository.query;

import com.meldavex.rx.identifiable.CategorizedId;
import com.meldavex.rx.identifiable.Identifiable;
import com.meldavex.rx.identifiable.definition.IdentifiableElement;
import com.meldavex.rx.identifiable.definition.Settings;
import com.meldavex.rx.identifiable.repository.RepositorySession;
import com.meldavex.rx.messages.RXException;

import org.jetbrains.annotations.NotNull;

/**
 * Query to retrieve the element of an identifiable instance in the repository.
 */
public class IdentifiableQuery extends RepositoryQuery<IdentifiableElement> {
  @NotNull
  private CategorizedId categorizedId;

  /**
   * Construct an instance.
   * @param categorizedId the object ID and category
   */
  public IdentifiableQuery(@NotNull CategorizedId categorizedId) {
    this.categorizedId = categorizedId;
  }

  @Override
  public IdentifiableElement execute(@NotNull RepositorySession session) throws RXException {
    // The category picks the collection and the ID picks the object, and either can lead to a null
    // result.
    Identifiable identifiable = session.getObject(
            categorizedId.getCategory(), categorizedId.getId()
    );
    IdentifiableElement element = null;
    // A missing object and an object that is not a Settings both leave element null, so callers
    // must handle a null return.
    if (identifiable != null && identifiable instanceof Settings) {
      Settings settings = (Settings) identifiable;
      element = settings.getElement();
    }
    return element;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    IdentifiableQuery that = (IdentifiableQuery) o;

    // Queries naming the same category and ID are equal when the base class also agrees.
    return categorizedId.equals(that.categorizedId);
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + categorizedId.hashCode();
    return result;
  }

  @Override
  public String toString() {
    // The text shows the categorized ID in its own string form.
    return "IdentifiableQuery [" + categorizedId + "]";
  }
}
