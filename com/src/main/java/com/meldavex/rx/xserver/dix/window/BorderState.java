package com.meldavex.rx.xserver.dix.window;

/**
 * Indicates how the pixmap for a window's border should be gotten.
 */

public enum BorderState {
  /**
   * This is the only border state this enum defines.
   */
  COPYFROMPARENT;
}
