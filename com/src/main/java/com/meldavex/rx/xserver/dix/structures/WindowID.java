/*
 * A DrawableID for windows, printed by toString as WIN followed by the hex id.
 */
package com.meldavex.rx.xserver.dix.structures;

import org.jetbrains.annotations.NotNull;

public class WindowID extends DrawableID {
  public WindowID(int i) {
    super( i );
  }

  @NotNull @Override public String toStringName() {
    return "WIN";
  }
}
