package com.meldavex.rx.xserver.protocol;

import java.nio.ByteOrder;

import org.jetbrains.annotations.NotNull;

public enum Order {
  /**
   * the least significant byte comes first.
   */
  LSBFirst,

  /**
   * the most significant byte comes first.
   */
  MSBFirst;

  @NotNull
  public ByteOrder getOrder( ) {
    // LSBFirst maps to little-endian and MSBFirst to big-endian. The default branch is unreachable
    // with two constants but satisfies the compiler's return check.
    switch ( this ) {
      case LSBFirst:
        return ByteOrder.LITTLE_ENDIAN;
      case MSBFirst:
        return ByteOrder.BIG_ENDIAN;
      default:
        throw new IllegalStateException( "Cannot translate Order enum to ByteOrder: " + this );
    }
  }
}
