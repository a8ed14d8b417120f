package com.meldavex.rx.identifiable.repository.query;

import com.meldavex.rx.identifiable.repository.RepositorySession;
import com.meldavex.rx.messages.RXException;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * A query is an object which gets submitted to the repository through a RepositorySession object. The repository executes the query and returns
 * a defined result. Please note that a query must implement <code>equals</code> and <code>hashCode</code>.
 * @param <Result> Class of the result which is returned by the query after execution.
 */
public abstract class RepositoryQuery<Result> implements Serializable {
  /**
   * Part of equality, so a read-only and an updating instance of the same query class never
   * compare equal.
   */
  private final boolean updating;

  protected RepositoryQuery() {
    // Queries are read-only unless a subclass asks otherwise.
    this(false);
  }

  protected RepositoryQuery(boolean updating) {
    this.updating = updating;
  }

  /**
   * Returns <code>true</code> if this is an updating query.
   * @return <code>true</code> if it is a read/write query, <code>false</code> otherwise
   */
  public final boolean isUpdating() {
    return updating;
  }

  /**
   * Called before execute is invoked.
   */
  public void preExecute() {
  }

  @Nullable
  public abstract Result execute(RepositorySession session) throws RXException;

  /**
   * Equal if the classes and the updating flags are equal
   *
   * @param o object to compare
   * @return <code>true</code> if equal
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Exact class comparison, so two different query types never match even with the same flag.
    if (o == null || getClass() != o.getClass()) return false;

    RepositoryQuery that = (RepositoryQuery) o;

    return updating == that.updating;
  }

  @Override
  public int hashCode() {
    // Only 0 or 1; subclasses fold their own fields on top with the 31 multiplier.
    return (updating ? 1 : 0);
  }
}
