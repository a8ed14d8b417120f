package com.meldavex.rx.identifiable;

/**
 * Interface for types that have some version attribute
 */
public interface Versioned {
  
  /**
   * A plain int version; this interface imposes no ordering or range.
   */
  void setVersion(int version);

  int getVersion();
}
