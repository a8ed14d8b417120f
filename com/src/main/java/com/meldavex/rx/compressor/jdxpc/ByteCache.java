/*
 * Specialises MoveTowardFrontCache for Byte elements with a fixed size.
 */
package com.meldavex.rx.compressor.jdxpc;

import org.jetbrains.annotations.NotNull;

/**
 * Byte cache.
 */
public class ByteCache extends MoveTowardFrontCache<Byte> {

  private final static int SIZE = 7;

  public ByteCache() {
    super(SIZE);
  }

  /**
   * Keeps only the low 8 bits: intToE(200) gives -56, and eToInt returns -56, not 200.
   */
  @Override
  public Byte intToE(int i) {
    return (byte) i;
  }

  @SuppressWarnings("AutoUnboxing")
  @Override
  protected int eToInt(@NotNull Byte value) {
    return value;
  }


}
