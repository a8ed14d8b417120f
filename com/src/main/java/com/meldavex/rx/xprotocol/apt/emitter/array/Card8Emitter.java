/*
 * Emits byte-array reads and writes for an unsigned 8-bit field, optionally padded to a 32-bit
 * slot. With pad32, three filler bytes are skipped by advancing the index, before the value in
 * big-endian order and after it in little-endian order. Otherwise byte order plays no part, since
 * a single byte has none. Padded fields offer no single read expression.
 */
package com.meldavex.rx.xprotocol.apt.emitter.array;

import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.type.Primitive;

import java.nio.ByteOrder;

import javax.lang.model.type.TypeKind;

/**
 * An emitter that specifies array read and write operations for {@code uint8_t} values.
 */
class Card8Emitter extends PrimitiveEmitter {
  Card8Emitter(Primitive primitive, boolean pad32) {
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
      builder.iprintln(indexVarName + " += 3;");
    }

    super.emitRead(builder, declareLocalVar, localVarName, arrayVarName, indexVarName, order);

    if (pad32 && order == ByteOrder.LITTLE_ENDIAN) {
      builder.iprintln(indexVarName + " += 3;");
    }
  }

  @Override
  public void emitReadExpression(JavaFileBuilder builder, CharSequence arrayVarName,
                                 CharSequence indexVarName, ByteOrder order)
      throws UnsupportedOperationException {
    if (!isReadExpressionSupported()) {
      throw new UnsupportedOperationException();
    }

    // A byte target takes the raw value; wider targets mask with 0xFF to read it as unsigned.
    if (type.getJavaType().getKind() == TypeKind.BYTE) {
      emitReadByteFromArray(builder, arrayVarName, indexVarName);
    } else if (type.getJavaType().getKind() == TypeKind.SHORT) {
      // The short target needs an explicit cast because the masked value is an int; for example,
      // byte 0xC8 becomes 200, not -56.
      builder.print("(short) (");
      emitReadByteFromArray(builder, arrayVarName, indexVarName);
      builder.print(" & 0xFF)");
    } else {
      builder.print("(");
      emitReadByteFromArray(builder, arrayVarName, indexVarName);
      builder.print(" & 0xFF)");
    }
  }

  @Override
  public void emitWrite(JavaFileBuilder builder, CharSequence valueVarName,
                        CharSequence arrayVarName, CharSequence indexVarName, ByteOrder order) {
    if (pad32 && order == ByteOrder.BIG_ENDIAN) {
      builder.iprintln(indexVarName + " += 3;");
    }

    // Non-byte values are narrowed so only their low eight bits are stored. For example, 200 is
    // stored as (byte) -56, whose bits read back as 200 through the 0xFF mask.
    if (type.getJavaType().getKind() != TypeKind.BYTE) {
      valueVarName = "((byte) " + valueVarName + ")";
    }

    emitWriteByteToArray(builder, valueVarName, arrayVarName, indexVarName);

    if (pad32 && order == ByteOrder.LITTLE_ENDIAN) {
      builder.iprintln(indexVarName + " += 3;");
    }
  }
}
