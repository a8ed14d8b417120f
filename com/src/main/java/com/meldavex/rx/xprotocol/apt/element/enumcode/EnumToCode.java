package com.meldavex.rx.xprotocol.apt.element.enumcode;

import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;

import org.jetbrains.annotations.Nullable;

/**
 * Converts an enum to an integer code.
 */
public class EnumToCode {
  private static final IEnumToCode defaultConverter = new DefaultEnumToCode();
  private static final IEnumToCode glxConverter = new GLXOpCodeToCode();

  /**
   * The match is on the exact class, so a GLXOpCode constant with its own body (an anonymous
   * subclass) falls through to the ordinal converter.
   */
  public static IEnumToCode getConverter(Enum enumValue) {
    
    // GLXOpCode uses its raw code instead of the ordinal.
    if (enumValue.getClass() == GLXOpCode.class) return glxConverter;

    return defaultConverter;
  }

  /**
   * A null enum maps to -1, which no ordinal can produce.
   */
  public static int getCode(@Nullable Enum enumValue) {
    return enumValue == null ? -1 : getConverter(enumValue).getCode(enumValue);
  }

  private EnumToCode() {
    // Prevent instances
  }
}
