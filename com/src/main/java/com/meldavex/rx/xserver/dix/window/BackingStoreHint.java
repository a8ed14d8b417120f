/*
 * Enumerates the three backing-store hint levels a window can carry.
 */
package com.meldavex.rx.xserver.dix.window;

public enum BackingStoreHint {
  NotUseful,
  WhenMapped,
  Always;
}
