package com.meldavex.rx.identifiable;

/**
 * Interface for types that have a "last modified" timestamp
 */
public interface TimeStamped {
  
  /**
   * The value is stored as a long; this interface does not fix its unit.
   */
  void setLastModified(long value);

  long getLastModified();
}
