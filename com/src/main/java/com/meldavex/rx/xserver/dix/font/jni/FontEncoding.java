/*
 * Defines a closed set of four encoding constants, each with a name and an int code. swigToEnum
 * maps a code back to its constant and throws for an unknown code.
 */
package com.meldavex.rx.xserver.dix.font.jni;

public final class FontEncoding {
  public final static FontEncoding Linear8Bit = new FontEncoding("Linear8Bit");
  public final static FontEncoding TwoD8Bit = new FontEncoding("TwoD8Bit");
  public final static FontEncoding Linear16Bit = new FontEncoding("Linear16Bit");
  public final static FontEncoding TwoD16Bit = new FontEncoding("TwoD16Bit");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * Tries the code as an array index first, then scans all constants. An out-of-range value such
   * as 7 fails both checks and throws.
   */
  public static FontEncoding swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + FontEncoding.class + " with value " + swigValue);
  }

  /**
   * Each constant built here takes the next counter value, so the four constants declared above
   * get 0 to 3 in order.
   */
  private FontEncoding(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private FontEncoding(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private FontEncoding(String swigName, FontEncoding swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  /**
   * Array order matches the codes, which lets the index fast path in swigToEnum hit.
   */
  private static FontEncoding[] swigValues = { Linear8Bit, TwoD8Bit, Linear16Bit, TwoD16Bit };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
