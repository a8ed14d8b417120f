/*
 * Applies the same differential scheme to short values. Each value is cached as its difference
 * from the previous one, masked to numBits, and both sides stay in step only through matching call
 * order.
 */
package com.meldavex.rx.compressor.jdxpc;

import org.jetbrains.annotations.Nullable;

/**
 * Differential short cache. Values are stored differentially.
 */
public class DifferentialShortCache extends ShortCache {

  private short lastValue;

  public DifferentialShortCache(int cacheSize) {
    super(cacheSize);
    lastValue = 0;
  }

  @Override
  public void encodeWithCache(EncodeBuffer buf, Short data, int numBits, int blockEncodeBits) {
    short value = (short) ((data - lastValue) & Constants.partialIntMask(numBits));
    super.encodeWithCache(buf, value, numBits, blockEncodeBits);
    lastValue = data;
  }

  @Override
  public Short decodeWithCache(DecodeBuffer buf, int numBits, int blockEncodeBits) {
    short value = super.decodeWithCache(buf, numBits, blockEncodeBits);
    // The compound assignments narrow back to short, so with numBits 16 the arithmetic wraps
    // modulo 65536. For example, lastValue 1 and a decoded difference of -2 give -1.
    value += lastValue;
    value &= Constants.partialIntMask(numBits);
    lastValue = value;
    return value;
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    DifferentialShortCache that = (DifferentialShortCache) o;

    if (lastValue != that.lastValue) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (int) lastValue;
    return result;
  }
}
