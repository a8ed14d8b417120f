package com.meldavex.rx.service.security;

import org.jetbrains.annotations.NotNull;

/**
 * Bit String utility class.
 */
public class BitString
{
  private BitString()
  {
    // Not intended to be instantiated.
  }

  /**
   * Converts an array of bytes to an array of booleans (bits).
   *
   * @param byteString Bytes.
   * @param padBits Number of pad bits in the last byte.
   *
   * @return Boolean array of boolean (bit) values.
   */
  public static boolean[] getBits(@NotNull byte[] byteString, int padBits)
  {
    byte[] bytes = byteString;
    // Example: 1 byte with 3 pad bits gives 5 bits. Bit 0 is the 0x80 bit of the first byte.
    int bitCount = (bytes.length * 8) - padBits;
    boolean[] bits = new boolean[bitCount];

    for(int i = 0; i < bytes.length; ++i)
    {
      byte _byte = bytes[i];
      for(int j = 0; j < 8; ++j)
      {
        // The mask drops sign-extended bits, so negative bytes decode correctly.
        byte b = (byte)(_byte >> (7-j) & 0x1);
        if(b == 1)
        {
          int bitIndex = i * 8 + j;
          // Pad bits in the last byte fall beyond bitCount and are dropped even if set.
          if(bitIndex < bitCount)
            bits[bitIndex] = true;
        }
      }
    }
    return bits;
  }
}
