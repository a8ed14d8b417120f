/*
 * An XID for visuals, printed with the VIS prefix before its hex value.
 */
package com.meldavex.rx.xserver.dix.structures;

import org.jetbrains.annotations.NotNull;

public class VisualID extends XID {
  public VisualID(int i) {
    super( i );
  }

  @NotNull @Override public String toStringName() {
    return "VIS";
  }
}
