/*
 * Generates decode and encode code for a value that a reply may repeat from the sequence-number
 * cache, spending one flag bit to skip the full encoding when the value matches. Decoding reads
 * the flag and either takes the cached entry or runs the wrapped emitter. Encoding compares the
 * value with the cached entry and writes the flag before any full encoding.
 */
package com.meldavex.rx.xprotocol.apt.emitter.compression;

import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.type.Primitive;
import com.meldavex.rx.xprotocol.apt.type.XType;

class ReplySeqNumCacheEncoding extends AbstractEmitter<XType> {

  private final String cacheName;
  private final CompressionEmitter emitter;

  ReplySeqNumCacheEncoding(XType primitive, String cacheName, CompressionEmitter emitter) {
    super(primitive);

    this.cacheName = cacheName;
    this.emitter = emitter;
  }

  @Override
  public void emitDecode(JavaFileBuilder builder, boolean declareLocalVar, CharSequence localVarName, CharSequence bufferVarName, CharSequence cacheVarName, CharSequence seqNumCacheVarName) {
    if (declareLocalVar)
      builder.iprintln(type.getSimpleJavaTypeName() + " " + localVarName + ";");

    builder.iprintln("if (buffer.readLowOrderNBits(1) == 1)");
    builder.beginBlock();
      // The cache's get result is cast so it can be assigned; for a primitive the cast is to the
      // wrapper class, after which Java unboxes it into the local.
      builder.iprintln(localVarName + " = " + getCast() + " " + seqNumCacheVarName + ".get(\"" + cacheName + "\");");
    builder.endBlock();

    builder.iprintln("else");
    builder.beginBlock();
      // When a declaration was requested it was already emitted above, so the wrapped emitter is
      // told not to declare the variable again.
      emitter.emitDecode(builder, false, localVarName, bufferVarName, cacheVarName, seqNumCacheVarName);
    builder.endBlock();
  }

  @Override
  public void emitEncode(JavaFileBuilder builder, CharSequence valueVarName, CharSequence bufferVarName, CharSequence cacheVarName, CharSequence seqNumCacheVarName) {
    String cachedValueVarName = builder.addVariable("cachedValue", true);

    builder.iprintln(type.getSimpleJavaTypeName() + " " + cachedValueVarName + " = " + getCast() + " " + seqNumCacheVarName + ".get(\"" + cacheName + "\");");

    // On a match only the single bit 1 is written; otherwise bit 0 comes before the full encoding,
    // matching the two decode branches.
    builder.iprintln("if (" +  getEqualsExpression(valueVarName, cachedValueVarName) + ")");
    builder.beginBlock();
      builder.iprintln("buffer.writeLowOrderNBits(1, 1);");
    builder.endBlock();

    builder.iprintln("else");
    builder.beginBlock();
      builder.iprintln("buffer.writeLowOrderNBits(0, 1);");
      emitter.emitEncode(builder, valueVarName, bufferVarName, cacheVarName, seqNumCacheVarName);
    builder.endBlock();
  }

  private String getCast() {
    if (type instanceof Primitive)
      return "(" + ((Primitive)type).getSimpleJavaWrapperName() + ")";

    return "(" + type.getSimpleJavaTypeName() + ")";
  }

  private String getEqualsExpression(CharSequence valueName, CharSequence cachedValueName) {
    if (type instanceof Primitive)
      return valueName + " == " + cachedValueName;
    else
      return valueName + ".equals(" + cachedValueName + ")";
  }
}
