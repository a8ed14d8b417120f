/*
 * Mutable record of one client's index and its closed, destroyed and gone flags, which all start
 * false. The package-private copy constructor copies every field, and toString prints them all.
 */
package com.meldavex.rx.session;

import org.jetbrains.annotations.NotNull;

public class ClientState {

   public final int index;

   public boolean closed = false;
   public boolean destroyed = false;
   public boolean gone = false;

   public ClientState(int index) {
      this.index = index;
   }

   ClientState(@NotNull ClientState state) {
      this.index = state.index;
      this.closed = state.closed;
      this.destroyed = state.destroyed;
      this.gone = state.gone;
   }

   @Override
   public String toString() {
      return "client " + index + " (gone=" + gone + "; closed=" + closed + "; destroyed=" + destroyed + ")";
   }

}
