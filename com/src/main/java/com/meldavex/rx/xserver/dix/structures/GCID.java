/*
 * Gives a graphics-context resource id the type name "GC" on top of the shared XID behaviour.
 */
package com.meldavex.rx.xserver.dix.structures;

import org.jetbrains.annotations.NotNull;

public class GCID extends XID {
   public GCID(int id) {
      super(id);
   }

   @NotNull
   @Override
   public String toStringName() {
      return "GC";
   }
}
