package com.meldavex.rx.identifiable.collection;

import com.meldavex.rx.identifiable.Identifiable;
import com.meldavex.rx.identifiable.repository.RepositoryChange;
import com.meldavex.rx.identifiable.repository.RepositoryTransaction;
import com.meldavex.rx.messages.RXException;

import java.util.UUID;

import javax.security.auth.Subject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An interface to localize operation on a collection of identifiable objects. Multiple implementation of this
 * interface may exist, their only job being the concrete storage of the objects.
 */
public interface IdentifiableCollection<Type extends Identifiable> {
  
  /**
   * The class of the objects this collection stores. It must never be null.
   */
  @NotNull
  Class<Type> getCategory();

  /**
   * Determine if the collection contains the object represented by the given unique identifier
   *
   * @param id The unique identifier of the object to find
   * @return True if the collection contains the identifier, false otherwise.
   * @throws CollectionException on elevated exception.
   */
  boolean contains(UUID id) throws CollectionException;

  /**
   * Put an item into the collection.
   *
   * @param object The object to put into the collection. It must be non-null.
   * @throws CollectionException      on elevated exception.
   */
  void put(Type object) throws CollectionException;

  /**
   * Remove an object from the collection
   *
   * @param id The unique object identifier of the object to remove from the collection
   * @throws CollectionException           on elevated exception.
   */
  void remove(UUID id) throws CollectionException;

  /**
   * Get the object with the given unique object identifier.
   *
   * @param id The unique identifier of the object to get
   * @return the object with the given identifier or null if no such object could be found in the collection
   * @throws CollectionException on elevated exception.
   */
  @Nullable
  Type get(UUID id) throws CollectionException;

  /**
   * How the subject limits which objects are visited is left to each implementation. The visitor
   * is called once per visited object.
   */
  void visitBySubject(Subject subject, IdentifiableVisitor<Type> visitor) throws CollectionException;

  /**
   * Validate a change to an object in a repository in the context of a new transaction.
   *
   * @param change      The change being attempted
   * @param transaction The non-null Transaction
   * @throws RXException A detail specific exception
   */
  void validateChange(RepositoryChange<Type> change, RepositoryTransaction transaction) throws RXException;
}
