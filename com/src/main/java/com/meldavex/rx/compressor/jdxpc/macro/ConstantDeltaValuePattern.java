/*
 * Describes an arithmetic sequence. `matches` requires every step between neighbouring values to
 * equal `constantDelta`, and `initialize` plus `getNextValue` rebuild the sequence from its first
 * value.
 */
package com.meldavex.rx.compressor.jdxpc.macro;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;

public class ConstantDeltaValuePattern extends ValuePatternImpl {
  private final int constantDelta;
  @OmitFromEqualsAndHashCode
  private int currentValue;

  public ConstantDeltaValuePattern(int constantDelta) {
    this.constantDelta = constantDelta;
  }

  @Override public void initialize(int value) {
    currentValue = value;
  }

  @Override public short getNextValue() {
    // Returns the value before stepping, so start 5 with delta 3 gives 5, 8, 11. The cast to short
    // wraps on overflow.
    int result = currentValue;
    currentValue += constantDelta;
    return (short)result;
  }

  @Override public boolean matches(SegmentValueIterator iterator) {
    iterator.rewind();
    // An empty sequence is rejected. Any single value matches.
    if (!iterator.hasNext()) return false;
    short value = iterator.next();
    while (iterator.hasNext()) {
      short nextValue = iterator.next();
      if (nextValue - value != constantDelta) return false;
      value = nextValue;
    }
    return true;
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    ConstantDeltaValuePattern that = (ConstantDeltaValuePattern)o;
    return constantDelta == that.constantDelta;
  }

  @Override public int hashCode() {
    return constantDelta;
  }

  @Override public String toString() {
    return "ValuePattern: ConstantDelta=" + constantDelta;
  }
}
