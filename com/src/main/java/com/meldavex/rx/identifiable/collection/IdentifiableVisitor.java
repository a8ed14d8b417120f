package com.meldavex.rx.identifiable.collection;

import com.meldavex.rx.identifiable.Identifiable;

/**
 * Visitor pattern for iterating through an IdentifiableCollection.
 */
public interface IdentifiableVisitor<Type extends Identifiable> {
  /**
   * There is no return value, so a visitor cannot stop iteration early.
   */
  void visit(Type object);
}
