/*
 * Holds shared bit-size constants and a table of low-bit masks.
 */
package com.meldavex.rx.compressor.jdxpc;

import org.jetbrains.annotations.NotNull;

public class Constants {

  public final static int BITS_PER_BYTE = 8;
  public final static int LOG2_BITS_PER_BYTE = 3;

  public final static int PARTIAL_INT_MASK_SIZE = 33;
  @NotNull
  private final static int[] PARTIAL_INT_MASK = new int[PARTIAL_INT_MASK_SIZE];

  static {
    for (int i = 0; i < PARTIAL_INT_MASK_SIZE; i++) {
      // Uses a long shift so that entry 32 is all ones (-1) rather than 0. For example,
      // partialIntMask(3) is 7, and arguments outside 0..32 throw ArrayIndexOutOfBoundsException.
      PARTIAL_INT_MASK[i] = (int) ((1L << i) - 1L);
    }
  }

  public static int partialIntMask(int numberOfBits) {
    return PARTIAL_INT_MASK[numberOfBits];
  }


  static final int FILL_POLY_MAX_POINTS =10;

  private Constants() {
    // prevent instantiation
  }
}
