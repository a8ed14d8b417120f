package com.meldavex.rx.identifiable.collection;

/**
 * Marks collections that need to be closed
 */
public interface Closeable {

  /**
   * Unlike java.io.Closeable, this close method declares no checked exception.
   */
  public void close();
}
