/*
 * Generates code that records a value in the sequence-number cache under a fixed key, while the
 * wrapped emitter does the actual encoding or decoding, so later generated code that reads that
 * key can find it.
 */
package com.meldavex.rx.xprotocol.apt.emitter.compression;

import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.type.XType;

class RequestSeqNumCacheEncoding extends AbstractEmitter<XType> {

  private final String cacheName;
  private final CompressionEmitter emitter;

  RequestSeqNumCacheEncoding(XType primitive, String cacheName, CompressionEmitter emitter) {
    super(primitive);

    this.cacheName = cacheName;
    this.emitter = emitter;
  }


  @Override
  public void emitDecode(JavaFileBuilder builder, boolean declareLocalVar, CharSequence localVarName, CharSequence bufferVarName, CharSequence cacheVarName, CharSequence seqNumCacheVarName) {
    emitter.emitDecode(builder, declareLocalVar, localVarName, bufferVarName, cacheVarName, seqNumCacheVarName);
    // The put comes after decoding because the local holds the value only once the wrapped code
    // has run; encoding stores first since the value is already known.
    builder.iprintln(seqNumCacheVarName + ".put(\"" + cacheName + "\", " + localVarName + ");");
  }

  @Override
  public void emitEncode(JavaFileBuilder builder, CharSequence valueVarName, CharSequence bufferVarName, CharSequence cacheVarName, CharSequence seqNumCacheVarName) {
    builder.iprintln(seqNumCacheVarName + ".put(\"" + cacheName + "\", " + valueVarName + ");");
    emitter.emitEncode(builder, valueVarName, bufferVarName, cacheVarName, seqNumCacheVarName);
  }
}
