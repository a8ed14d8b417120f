/*
 * Four drawable kinds, each holding the name toString returns and a window flag; only the two
 * window kinds report true.
 */
package com.meldavex.rx.xserver.dix;

public enum DrawableType {
  PIXMAP("PIXMAP", false),
  DRAWABLE_WINDOW("INPUT_OUTPUT_WINDOW", true),
  UNDRAWABLE_WINDOW("INPUT_ONLY_WINDOW", true),
  DRAWABLE_BUFFER("GLX_PBUFFER", false);

  private final String myName;
  private final boolean isWindow;

  DrawableType(final String myName, final boolean window) {
    this.myName = myName;
    isWindow = window;
  }

  public String toString() {
    return myName;
  }

  public boolean isWindow() {
    return isWindow;
  }
}
