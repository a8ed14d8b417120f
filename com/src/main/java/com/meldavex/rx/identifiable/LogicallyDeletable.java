/*
 * Lets a type report whether it is marked as deleted.
 */
package com.meldavex.rx.identifiable;

public interface LogicallyDeletable {
  boolean isDeleted();
}
