package com.meldavex.rx.xprotocol.apt.element.enumcode;

/**
 * Converts an enum to an integer code using the enum's ordinal.
 */
public class DefaultEnumToCode implements IEnumToCode {
  @Override
  public int getCode(Enum e) {
    // The ordinal follows declaration order, so inserting or reordering constants changes every
    // later code.
    return e.ordinal();
  }
}
