/*
 * A two-valued protocol boolean with ordinals False 0 and True 1; forCondition maps a Java boolean
 * onto it.
 */
package com.meldavex.rx.xserver.dix.structures;

import org.jetbrains.annotations.NotNull;

public enum XBoolean {
  False,
  True;

  @NotNull
  public static XBoolean forCondition( boolean pB ) {
    XBoolean result = pB ? True : False;
    return result;
  }
}
