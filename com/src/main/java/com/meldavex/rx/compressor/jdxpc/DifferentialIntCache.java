/*
 * Wraps IntCache so it caches each value's difference from the previous value, modulo 2 to the
 * numBits, rather than the value itself. Encoding and decoding each update lastValue, so both must
 * see the same values in the same order with the same numBits.
 */
package com.meldavex.rx.compressor.jdxpc;

import org.jetbrains.annotations.Nullable;

/**
 * Differential int cache. Values are stored differentially.
 */
public class DifferentialIntCache extends IntCache {

  private int lastValue;

  public DifferentialIntCache(int cacheSize) {
    super(cacheSize);
    lastValue = 0;
  }

  @Override
  public void encodeWithCache(EncodeBuffer buf, Integer data, int numBits, int initialNEBits) {
    // Take numBits 16 and lastValue 100: data 98 gives (98 - 100) & 0xFFFF = 65534. Decoding adds
    // 100 and masks, which gives back 98.
    int value = (data - lastValue) & Constants.partialIntMask(numBits);
    super.encodeWithCache(buf, value, numBits, initialNEBits);
    lastValue = data;
  }

  @Override
  public Integer decodeWithCache(DecodeBuffer buf, int numBits, int initialNEBits) {
    int value = super.decodeWithCache(buf, numBits, initialNEBits);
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

    DifferentialIntCache that = (DifferentialIntCache) o;

    if (lastValue != that.lastValue) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + lastValue;
    return result;
  }
}
