/*
 * Looks up a user's settings by user name in two steps. The repository's user collection maps the
 * name to a UUID, then the session loads the UserSettings with that id. An unknown name yields
 * null rather than an error, and collection failures are rethrown as an internal RXException
 * carrying the original cause. Equality and hashing cover the name plus the inherited updating
 * flag, which is always false here.
 */
package com.meldavex.rx.identifiable.repository.query;

import com.meldavex.rx.identifiable.collection.CollectionException;
import com.meldavex.rx.identifiable.collection.UserCollection;
import com.meldavex.rx.identifiable.definition.UserSettings;
import com.meldavex.rx.identifiable.repository.Repository;
import com.meldavex.rx.identifiable.repository.RepositorySession;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.RXInternalError;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UserNameQuery extends RepositoryQuery<UserSettings> {
  @NotNull
  private final String userName;

  public UserNameQuery(@NotNull String userName) {
    this.userName = userName;
  }

  /**
   * Equal if the classes and the user names are equal
   *
   * @param o object to compare
   * @return <code>true</code> if equal
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    UserNameQuery that = (UserNameQuery) o;

    return userName.equals(that.userName);
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + userName.hashCode();
    return result;
  }

  @Nullable
  @Override
  public UserSettings execute(@NotNull RepositorySession session) throws RXException {
    try {
      Repository repository = session.getRepository();
      // The collection registered for UserSettings is cast to UserCollection, which provides the
      // name-to-id lookup.
      UserCollection collection = (UserCollection) repository.getCollection(UserSettings.class);
      UUID id = collection.getUserId(userName);
      // A null id means the name is unknown, and the query then returns null without touching the
      // session.
      return id == null ? null : session.getObject(UserSettings.class, id);
    } catch (CollectionException e) {
      throw new RXException(new RXInternalError(), e);
    }
  }

  @Override
  public String toString() {
    return "UserNameQuery[" + userName + "]";
  }
}
