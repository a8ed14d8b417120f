/*
 * Emits byte-array reads and writes for a 64-bit floating-point field with no padding, so a read
 * expression is always available. Both directions delegate to the base class's double helpers with
 * the given byte order.
 */
package com.meldavex.rx.xprotocol.apt.emitter.array;

import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.type.Primitive;

import java.nio.ByteOrder;

/**
 * An emitter that specifies array read and write operations for {@code float64_t} values.
 */
class Float64Emitter extends PrimitiveEmitter {
  Float64Emitter(Primitive primitive) {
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
    emitReadDoubleFromArray(builder, arrayVarName, indexVarName, order);
  }

  @Override
  public void emitWrite(JavaFileBuilder builder, CharSequence valueVarName,
                        CharSequence arrayVarName, CharSequence indexVarName, ByteOrder order) {
    // No narrowing or cast is added before the value reaches the helper.
    emitWriteDoubleToArray(builder, valueVarName, arrayVarName, indexVarName, order);
  }
}
