package com.meldavex.rx.xserver.dix.window;

/**
 * Indicates how the colormap for a window should be gotten.
 */
public enum ColormapState {
  /**
   * This is the only colormap state this enum defines.
   */
  COPYFROMPARENT;
}
