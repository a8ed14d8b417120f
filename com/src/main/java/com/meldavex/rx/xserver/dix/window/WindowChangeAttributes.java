/*
 * Names each window attribute that can appear in an attribute change mask.
 */
package com.meldavex.rx.xserver.dix.window;

// Window Attribute Mask values
public enum WindowChangeAttributes {
  CWBackPixmap,
  CWBackPixel,
  CWBorderPixmap,
  CWBorderPixel,
  CWBitGravity,
  CWWinGravity,
  CWBackingStore,
  CWBackingPlanes,
  CWBackingPixel,
  CWOverrideRedirect,
  CWSaveUnder,
  CWEventMask,
  CWDontPropagate,
  CWColormap,
  CWCursor;
}
