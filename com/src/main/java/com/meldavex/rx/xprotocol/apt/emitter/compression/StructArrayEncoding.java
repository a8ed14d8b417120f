/*
 * Generates code that reads or writes an array of structs: first its length, then each element
 * through the component emitter in index order. The length scheme is fixed at construction, and
 * the same ArrayLengthEmitter serves both directions, so both use the same scheme.
 */
package com.meldavex.rx.xprotocol.apt.emitter.compression;

import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.emitter.Expression;
import com.meldavex.rx.xprotocol.apt.type.Struct;
import com.meldavex.rx.xprotocol.apt.type.StructArray;

import org.jetbrains.annotations.Nullable;

class StructArrayEncoding extends AbstractEmitter<StructArray> {

  private final Struct struct;
  private final ArrayLengthEmitter lengthEmitter;
  private final CompressionEmitter componentEmitter;

  StructArrayEncoding(StructArray array, CompressionEmitter componentEmitter, @Nullable Expression lengthExpr) {
    super(array);

    struct = array.getComponentType();
    this.componentEmitter = componentEmitter;

    // With a length expression the length is computed from it; without one, an
    // EncodedArrayLengthEmitter handles the length.
    if (lengthExpr != null)
      lengthEmitter = new ExpressionArrayLengthEmitter(lengthExpr);
    else
      lengthEmitter = new EncodedArrayLengthEmitter();
  }

  @Override
  public boolean isDecodeExpressionSupported() {
    // Decoding needs an allocation plus a loop, which cannot be written as one expression, so
    // callers must use emitDecode.
    return false;
  }

  @Override
  public void emitDecode(JavaFileBuilder builder, boolean declareLocalVar, CharSequence localVarName, CharSequence bufferVarName, CharSequence cacheVarName, CharSequence seqNumCacheVarName) {

    // The struct type is imported because the allocation names the component type, while the
    // declaration uses the array type's name.
    builder.addImport(struct.getJavaType());

    String declaration = declareLocalVar ? type.getSimpleJavaTypeName() + " " : "";

    builder.iprint(declaration + localVarName + " = new " + struct.getSimpleJavaTypeName() + "[");
    lengthEmitter.emitDecodeExpression(builder, bufferVarName);
    builder.println("];");

    CharSequence iVarName = builder.addVariable("i", true);
    builder.iprintln("for (int " + iVarName + " = 0; " + iVarName + " < " + localVarName + ".length; " + iVarName + "++)");
    builder.beginBlock();
      // Each slot already exists in the allocated array, so the component emitter assigns into it
      // without declaring a variable; the loop bound is the decoded length.
      componentEmitter.emitDecode(builder, false, localVarName + "[" + iVarName + "]", bufferVarName, cacheVarName, seqNumCacheVarName);
    builder.endBlock();
  }

  @Override
  public void emitEncode(JavaFileBuilder builder, CharSequence valueVarName, CharSequence bufferVarName, CharSequence cacheVarName, CharSequence seqNumCacheVarName) {
    // encode array length
    lengthEmitter.emitEncodeStatement(builder, valueVarName, bufferVarName);

    // encode array elements
    CharSequence iVarName = builder.addVariable("i", true);
    builder.iprintln("for (int " + iVarName + " = 0; " + iVarName + " < " + valueVarName + ".length; " + iVarName + "++)");
    builder.beginBlock();
      componentEmitter.emitEncode(builder, valueVarName + "[" + iVarName + "]", bufferVarName, cacheVarName, seqNumCacheVarName);
    builder.endBlock();
  }
}
