/*
 * Gives a font resource id the type name "FONT" on top of the shared XID behaviour.
 */
package com.meldavex.rx.xserver.dix.structures;

import org.jetbrains.annotations.NotNull;

/**
 * Resource id of a font.
 */
public class FontID extends XID {
   public FontID(final int pId) {
      super(pId);
   }

   @NotNull
   @Override
   public String toStringName() {
      return "FONT";
   }
}
