/*
 * Describes a sequence of exactly `fixedDeltas.length + 1` values, each step given by the next
 * delta. `matches` accepts only sequences of that exact length and steps, and `initialize` plus
 * `getNextValue` replay them from the start value.
 */
package com.meldavex.rx.compressor.jdxpc.macro;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class FixedDeltaValuePattern extends ValuePatternImpl {
  @NotNull private final int[] fixedDeltas;
  @OmitFromEqualsAndHashCode
  private int currentValue;
  @OmitFromEqualsAndHashCode
  private int index;

  public FixedDeltaValuePattern(@NotNull int[] fixedDeltas) {
    this.fixedDeltas = fixedDeltas;
  }

  @Override public void initialize(int value) {
    currentValue = value;
    // Index -1 makes the first `getNextValue` return the start unchanged. Example: start 4 with
    // deltas [1,-2] gives 4, 5, 3.
    index = -1;
  }

  @Override public short getNextValue() {
    // Unlike the other patterns, the delta is applied before returning.
    if (index >= 0) {
      currentValue += fixedDeltas[index];
    }
    index++;
    return (short)currentValue;
  }

  @Override public boolean matches(SegmentValueIterator iterator) {
    iterator.rewind();
    if (!iterator.hasNext()) return false;
    short value = iterator.next();
    int matchIndex = 0;
    while (iterator.hasNext()) {
      short nextValue = iterator.next();
      // Stops as soon as the sequence has more steps than there are deltas.
      if (matchIndex >= fixedDeltas.length) return false;
      if (nextValue - value != fixedDeltas[matchIndex]) return false;
      matchIndex++;
      value = nextValue;
    }
    // Rejects a sequence with fewer steps than there are deltas.
    return matchIndex == fixedDeltas.length;
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    FixedDeltaValuePattern that = (FixedDeltaValuePattern)o;
    return Arrays.equals(fixedDeltas, that.fixedDeltas);
  }

  @Override public int hashCode() {
    return Arrays.hashCode(fixedDeltas);
  }

  @Override public String toString() {
    return "ValuePattern: FixedDeltas=" + Arrays.toString(fixedDeltas);
  }
}
