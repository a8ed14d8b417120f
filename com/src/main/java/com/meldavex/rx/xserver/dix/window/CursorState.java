/*
 * Cursor state for a window; NONE is its only value.
 */
package com.meldavex.rx.xserver.dix.window;

public enum CursorState {
  NONE;
}
