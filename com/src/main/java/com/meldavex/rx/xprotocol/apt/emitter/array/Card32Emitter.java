/*
 * Emits byte-array reads and writes for an unsigned 32-bit field, which takes four bytes with no
 * padding, so a single read expression is always available.
 */
package com.meldavex.rx.xprotocol.apt.emitter.array;

import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.type.Primitive;

import java.nio.ByteOrder;

import javax.lang.model.type.TypeKind;

/**
 * An emitter that specifies array read and write operations for {@code uint32_t} values.
 */
class Card32Emitter extends PrimitiveEmitter {
  Card32Emitter(Primitive primitive) {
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
    // An int target keeps the raw bits. Any other target is masked with 0xFFFFFFFFL so the value
    // is zero-extended: bytes FF FF FF FF give 4294967295 rather than -1.
    if (type.getJavaType().getKind() == TypeKind.INT) {
      emitReadIntFromArray(builder, arrayVarName, indexVarName, order);
    } else {
      builder.print("(");
      emitReadIntFromArray(builder, arrayVarName, indexVarName, order);
      builder.print(" & 0xFFFFFFFFL)");
    }
  }

  @Override
  public void emitWrite(JavaFileBuilder builder, CharSequence valueVarName,
                        CharSequence arrayVarName, CharSequence indexVarName, ByteOrder order) {
    emitWriteIntToArray(builder, valueVarName, arrayVarName, indexVarName, order);
  }
}
