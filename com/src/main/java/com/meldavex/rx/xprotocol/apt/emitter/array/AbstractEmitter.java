/*
 * Supplies shared behaviour for array emitters bound to one XType. By default no standalone read
 * expression is offered. emitRead prints an optional declaration and an assignment, then calls
 * emitReadExpression, so a subclass that supports expressions only needs to override that method.
 */
package com.meldavex.rx.xprotocol.apt.emitter.array;

import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.type.XType;

import java.nio.ByteOrder;

/**
 * Base class for emitters that specify array read and write operations for a type.
 */
abstract class AbstractEmitter<Type extends XType> implements ArrayEmitter  {
  protected final Type type;

  protected AbstractEmitter(Type type) {
    this.type = type;
  }

  @Override
  public boolean isReadExpressionSupported() {
    return false;
  }

  @Override
  public void emitRead(JavaFileBuilder builder, boolean declareLocalVar, CharSequence localVarName,
                       CharSequence arrayVarName, CharSequence indexVarName, ByteOrder order) {
    // For a type whose simple name is int and a local name x, this prints "int x = " when
    // declaring, otherwise just "x = ".
    String declaration = declareLocalVar ? type.getSimpleJavaTypeName() + " " : "";
    builder.iprint(declaration + localVarName + " = ");
    emitReadExpression(builder, arrayVarName, indexVarName, order);
    builder.println(";");
  }

  @Override
  public void emitReadExpression(JavaFileBuilder builder, CharSequence arrayVarName,
                                 CharSequence indexVarName, ByteOrder order)
      throws UnsupportedOperationException {
    throw new UnsupportedOperationException();
  }
}
