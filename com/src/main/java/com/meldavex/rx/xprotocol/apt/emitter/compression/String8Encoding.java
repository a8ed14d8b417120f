/*
 * Generates decodeString and encodeString calls for a String8 value, appending any compression
 * options as arguments. Decoding passes a length produced by the length expression, while the
 * encode call carries no length argument.
 */
package com.meldavex.rx.xprotocol.apt.emitter.compression;

import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.emitter.Expression;
import com.meldavex.rx.xprotocol.apt.type.String8;

class String8Encoding extends AbstractEmitter<String8> {

  private final Expression lengthExpr;
  private final CompressionOptions options;

  String8Encoding(String8 type, Expression lengthExpr, CompressionOptions compressionOptions) {
    super(type);
    this.lengthExpr = lengthExpr;
    this.options = compressionOptions;
  }


  @Override
  public boolean isDecodeExpressionSupported() {
    return true;
  }

  @Override
  public void emitDecodeExpression(JavaFileBuilder builder, CharSequence bufferVarName, CharSequence cacheVarName, CharSequence seqNumCacheVarName) {
    String parameters = options.isEmpty() ? "" : ", " + options.getOptions(builder, cacheVarName);

    // The expression's types are imported before its text is emitted, so the names it uses resolve
    // in the generated file.
    builder.addImports(lengthExpr.getTypes());
    String length = lengthExpr.getExpression(builder);
    // The length is the first argument, so the options keep a leading comma here, unlike the
    // decodeSTR call.
    builder.print(bufferVarName + ".decodeString(" + length + parameters + ")");
  }


  @Override
  public void emitEncode(JavaFileBuilder builder, CharSequence valueVarName, CharSequence bufferVarName, CharSequence cacheVarName, CharSequence seqNumCacheVarName) {
    CharSequence context = getContext(valueVarName);

    String parameters = options.isEmpty() ? "" : ", " + options.getOptions(context, cacheVarName);
    builder.iprintln(bufferVarName + ".encodeString(" + valueVarName + parameters + ");");
  }
}
