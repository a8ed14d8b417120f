package com.meldavex.rx.xserver.dix.window;

/**
 * Indicates how the pixmap for a window's background should be gotten.
 */

public enum BackgroundState {
  /**
   * Only entering or leaving NONE is reported by BackgroundPixUnionUpdater.
   */
  NONE, RELATIVE, PIXEL, PIXMAP
}
