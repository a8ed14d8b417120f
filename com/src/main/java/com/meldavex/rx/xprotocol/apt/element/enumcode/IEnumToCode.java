package com.meldavex.rx.xprotocol.apt.element.enumcode;

/**
 * Converts an enum to an integer code.
 */
public interface IEnumToCode<E extends Enum<E>> {
  /**
   * Returns the integer code represented by the specified enum.
   *
   * @param e the enum
   * @return the integer code
   */
  int getCode(E e);
}
