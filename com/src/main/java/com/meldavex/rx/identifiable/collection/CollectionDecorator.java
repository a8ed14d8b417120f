/*
 * Forwards each IdentifiableCollection call unchanged to one wrapped collection, so a subclass
 * overrides only the operations it needs to alter and inherits plain delegation for the rest. The
 * wrapped collection is the only state and is fixed at construction.
 */
package com.meldavex.rx.identifiable.collection;

import com.meldavex.rx.identifiable.Identifiable;
import com.meldavex.rx.identifiable.repository.RepositoryChange;
import com.meldavex.rx.identifiable.repository.RepositoryTransaction;
import com.meldavex.rx.messages.RXException;

import java.util.UUID;

import javax.security.auth.Subject;

import org.jetbrains.annotations.NotNull;

/**
 * Base for collections that delegate every operation to a wrapped collection.
 */
abstract class CollectionDecorator<Type extends Identifiable> implements IdentifiableCollection<Type> {
  /**
   * Final delegate target, so every call on one decorator reaches the same collection.
   */
  private final IdentifiableCollection<Type> collection;

  /**
   * Package-private, so only classes in this package can build decorators; the argument is not
   * checked for null here.
   */
  CollectionDecorator(IdentifiableCollection<Type> collection) {
    this.collection = collection;
  }

  @NotNull
  @Override
  public Class<Type> getCategory() {
    return collection.getCategory();
  }

  @Override
  public boolean contains(UUID id) throws CollectionException {
    return collection.contains(id);
  }

  @Override
  public void put(Type object) throws CollectionException {
    collection.put(object);
  }

  @Override
  public void remove(UUID id) throws CollectionException {
    collection.remove(id);
  }

  @Override
  public Type get(UUID id) throws CollectionException {
    return collection.get(id);
  }

  @Override
  public void visitBySubject(Subject subject, IdentifiableVisitor<Type> visitor) throws CollectionException {
    // The decorator does not filter what the visitor sees, and results come straight from the
    // wrapped collection.
    collection.visitBySubject(subject, visitor);
  }

  @Override
  public void validateChange(RepositoryChange<Type> change, RepositoryTransaction transaction) throws RXException {
    // Validation is delegated as well, so a subclass that changes put or remove should check that
    // this still matches its behaviour.
    collection.validateChange(change, transaction);
  }
}
