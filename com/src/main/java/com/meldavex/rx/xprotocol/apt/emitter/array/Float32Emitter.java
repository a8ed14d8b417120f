/*
 * Emits byte-array reads and writes for a 32-bit floating-point field, which is never padded, so a
 * read expression is always available. Both directions delegate to the base class's float helpers
 * with the given byte order.
 */
package com.meldavex.rx.xprotocol.apt.emitter.array;

import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.type.Primitive;

import java.nio.ByteOrder;

/**
 * An emitter that specifies array read and write operations for {@code float32_t} values.
 */
class Float32Emitter extends PrimitiveEmitter {
  Float32Emitter(Primitive primitive) {
    super(primitive, false);
  }

  @Override
  public boolean isReadExpressionSupported() {
    return true;
  }

  @Override
  public void emitReadExpression(JavaFileBuilder builder, CharSequence arrayVarName,
                                 CharSequence indexVarName, ByteOrder order)
      throws UnsupportedOperationException {
    // No cast or mask is added here; the helper's expression is used unchanged.
    emitReadFloatFromArray(builder, arrayVarName, indexVarName, order);
  }

  @Override
  public void emitWrite(JavaFileBuilder builder, CharSequence valueVarName,
                        CharSequence arrayVarName, CharSequence indexVarName, ByteOrder order) {
    emitWriteFloatToArray(builder, valueVarName, arrayVarName, indexVarName, order);
  }
}
