/*
 * Emits byte-array reads and writes for a signed 16-bit field, optionally padded to a 32-bit slot.
 * Padding is skipped by moving the index two bytes, before the value in big-endian order and after
 * it in little-endian order. Unlike the unsigned variant, every read expression casts to short.
 */
package com.meldavex.rx.xprotocol.apt.emitter.array;

import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.type.Primitive;

import java.nio.ByteOrder;

/**
 * An emitter that specifies array read and write operations for {@code int16_t} values.
 */
class Int16Emitter extends PrimitiveEmitter {
  Int16Emitter(Primitive primitive, boolean pad32) {
    super(primitive, pad32);
  }

  @Override
  public boolean isReadExpressionSupported() {
    return !pad32;
  }

  @Override
  public void emitRead(JavaFileBuilder builder, boolean declareLocalVar, CharSequence localVarName,
                       CharSequence arrayVarName, CharSequence indexVarName, ByteOrder order) {
    if (pad32 && order == ByteOrder.BIG_ENDIAN) {
      builder.iprintln(indexVarName + " += 2;");
    }

    super.emitRead(builder, declareLocalVar, localVarName, arrayVarName, indexVarName, order);

    if (pad32 && order == ByteOrder.LITTLE_ENDIAN) {
      builder.iprintln(indexVarName + " += 2;");
    }
  }

  @Override
  public void emitReadExpression(JavaFileBuilder builder, CharSequence arrayVarName,
                                 CharSequence indexVarName, ByteOrder order)
      throws UnsupportedOperationException {
    if (!isReadExpressionSupported()) {
      throw new UnsupportedOperationException();
    }

    // The cast reinterprets the 16 bits as signed, so bytes FF FE give -2, and a wider target then
    // receives the sign-extended value.
    builder.print("(short) ");
    emitReadShortFromArray(builder, arrayVarName, indexVarName, order);
  }

  @Override
  public void emitWrite(JavaFileBuilder builder, CharSequence valueVarName,
                        CharSequence arrayVarName, CharSequence indexVarName, ByteOrder order) {
    // Writes mirror reads: the same two-byte skip keeps the value in the half of the slot that
    // reads expect.
    if (pad32 && order == ByteOrder.BIG_ENDIAN) {
      builder.iprintln(indexVarName + " += 2;");
    }

    emitWriteShortToArray(builder, valueVarName, arrayVarName, indexVarName, order);

    if (pad32 && order == ByteOrder.LITTLE_ENDIAN) {
      builder.iprintln(indexVarName + " += 2;");
    }
  }
}
