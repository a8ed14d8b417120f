package com.meldavex.rx.xprotocol.apt.emitter.array;

import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;

import java.nio.ByteOrder;

/**
 * Emits code that specifies array read and write operations.
 */
public interface ArrayEmitter {
  /**
   * Callers must check this before emitReadExpression. When it is false, only emitRead and
   * emitWrite are valid, because padded values need index-advancing statements around the read
   * that a lone expression can't carry.
   */
  boolean isReadExpressionSupported();

  /**
   * Writes code to read emitter value from a {@code byte} array and store it in a local variable.
   *
   * @param builder Java file builder
   * @param declareLocalVar specifies whether the local variable should be declared
   * @param localVarName local variable name
   * @param arrayVarName array variable name
   * @param indexVarName index variable name
   * @param order byte order
   */
  void emitRead(JavaFileBuilder builder, boolean declareLocalVar, CharSequence localVarName,
                CharSequence arrayVarName, CharSequence indexVarName, ByteOrder order);

  /**
   * Writes an expression that reads emitter value from a {@code byte} array.
   *
   * @param builder Java file builder
   * @param arrayVarName array variable name
   * @param indexVarName index variable name
   * @param order byte order
   * @throws UnsupportedOperationException if the expression is not applicable for the type
   */
  void emitReadExpression(JavaFileBuilder builder, CharSequence arrayVarName,
                          CharSequence indexVarName, ByteOrder order)
      throws UnsupportedOperationException;

  /**
   * Writes code to write emitter value to a {@code byte} array.
   *
   * @param builder Java file builder
   * @param valueVarName value variable name
   * @param arrayVarName array variable name
   * @param indexVarName index variable name
   * @param order byte order
   */
  void emitWrite(JavaFileBuilder builder, CharSequence valueVarName, CharSequence arrayVarName,
                 CharSequence indexVarName, ByteOrder order);
}
