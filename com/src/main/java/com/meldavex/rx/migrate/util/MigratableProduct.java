/*
 * Two-constant enum, REFLECTION and EXCEED, with no fields or behavior of its own.
 */
package com.meldavex.rx.migrate.util;

public enum MigratableProduct
  {
  REFLECTION,
  EXCEED
  }
