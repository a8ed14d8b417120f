package com.meldavex.rx.xserver.dix.window;

public enum Visibility {
  Unobscured, PartiallyObscured, FullyObscured, NotViewable;

  /**
   * @param vis The visibility
   * @return true if the window is either FullyObscured or NotViewable
   */
  public static boolean isInvisible(final Visibility vis) {
    return vis == Visibility.FullyObscured || vis == Visibility.NotViewable;
  }
  
  /**
   * NotViewable counts as invisible, so this is true only for Unobscured and PartiallyObscured.
   */
  public static boolean isVisible(final Visibility vis) {
    return !isInvisible(vis);
  }
}
