package com.meldavex.rx.xprotocol.apt.element.enumcode;

import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;

/**
 * Converts a GLXOpCode to an integer code.
*/
public class GLXOpCodeToCode implements IEnumToCode<GLXOpCode> {
  @Override
  public int getCode(GLXOpCode e) {
    // This code does not depend on declaration order, unlike the default ordinal-based converter.
    return e.getRawCode();
  }
}
