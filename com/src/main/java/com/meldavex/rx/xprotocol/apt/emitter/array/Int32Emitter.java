/*
 * Emits byte-array reads and writes for a signed 32-bit field, which takes exactly four bytes with
 * no padding, so a read expression is always available.
 */
package com.meldavex.rx.xprotocol.apt.emitter.array;

import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.type.Primitive;

import java.nio.ByteOrder;

/**
 * An emitter that specifies array read and write operations for {@code int32_t} values.
 */
class Int32Emitter extends PrimitiveEmitter {
  Int32Emitter(Primitive primitive) {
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
    // No mask is applied, unlike the unsigned 32-bit case, so the bits are read as a signed int:
    // FF FF FF FF gives -1.
    emitReadIntFromArray(builder, arrayVarName, indexVarName, order);
  }

  @Override
  public void emitWrite(JavaFileBuilder builder, CharSequence valueVarName,
                        CharSequence arrayVarName, CharSequence indexVarName, ByteOrder order) {
    emitWriteIntToArray(builder, valueVarName, arrayVarName, indexVarName, order);
  }
}
