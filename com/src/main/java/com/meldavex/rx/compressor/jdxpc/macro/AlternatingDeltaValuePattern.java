/*
 * Describes a coordinate sequence that repeats its start value `initialSkipCount` more times and
 * then steps through `deltaValues` in a cycle. `matches` tests a sequence against that shape, and
 * `initialize` followed by repeated `getNextValue` calls regenerates it. `currentValue` and
 * `index` are running state, so they are left out of equality.
 */
package com.meldavex.rx.compressor.jdxpc.macro;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class AlternatingDeltaValuePattern extends ValuePatternImpl {
  @NotNull
  private final int[] deltaValues;
  private final int initialSkipCount;
  @OmitFromEqualsAndHashCode
  private int currentValue;
  @OmitFromEqualsAndHashCode
  private int index;

  public AlternatingDeltaValuePattern(@NotNull int[] deltaValues, int initialSkipCount) {
    this.deltaValues = deltaValues;
    this.initialSkipCount = initialSkipCount;
  }

  @Override public void initialize(int value) {
    currentValue = value;
    // A negative index delays the first delta. Example: start 10, skip 1, deltas [2,3] yields 10,
    // 10, 12, 15, 17.
    index = -initialSkipCount;
  }

  @Override public short getNextValue() {
    // The value is captured before the delta is added, so the delta lies between this value and
    // the next one.
    int result = currentValue;
    if (index >= 0) {
      currentValue += deltaValues[index];
    }
    index++;
    if (index >= deltaValues.length) {
      index = 0;
    }
    return (short)result;
  }

  @Override public boolean matches(SegmentValueIterator iterator) {
    iterator.rewind();
    if (!iterator.hasNext()) return false;
    short value = iterator.next();
    int mySkipCount = initialSkipCount;
    // Each skipped value must equal the first value exactly.
    while (mySkipCount-- > 0) {
      if (!iterator.hasNext()) return false;
      short skipValue = iterator.next();
      if (skipValue != value) return false;
    }
    int matchIndex = 0;
    while (iterator.hasNext()) {
      short nextValue = iterator.next();
      // The subtraction is done in int, so shorts do not wrap here. `matchIndex` wraps to reuse
      // the deltas. A one-value sequence matches, and an empty one never does.
      if (nextValue - value != deltaValues[matchIndex]) return false;
      value = nextValue;
      matchIndex++;
      if (matchIndex == deltaValues.length) matchIndex = 0;
    }
    return true;
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    AlternatingDeltaValuePattern that = (AlternatingDeltaValuePattern)o;
    return initialSkipCount == that.initialSkipCount && Arrays.equals(deltaValues, that.deltaValues);
  }

  @Override public int hashCode() {
    int result = Arrays.hashCode(deltaValues);
    result = 31 * result + initialSkipCount;
    return result;
  }

  @Override public String toString() {
    return "ValuePattern: skip=" + initialSkipCount + ", AlternatingDeltas=" + Arrays.toString(deltaValues);
  }
}
