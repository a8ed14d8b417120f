/*
 * Generates the buffer's encodeSTR and decodeSTR calls, appending any compression options as extra
 * arguments. The decode side builds the options from the builder, the encode side from a context
 * derived from the value name.
 */
package com.meldavex.rx.xprotocol.apt.emitter.compression;

import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.type.String8;

class StrEncoding extends AbstractEmitter<String8> {

  private final CompressionOptions options;

  StrEncoding(String8 type, CompressionOptions compressionOptions) {
    super(type);
    this.options = compressionOptions;
  }

  @Override
  public boolean isDecodeExpressionSupported() {
    return true;
  }

  @Override
  public void emitDecodeExpression(JavaFileBuilder builder, CharSequence bufferVarName, CharSequence cacheVarName, CharSequence seqNumCacheVarName) {
    // the options are the only arguments here, so no leading separator
    String parameters = options.isEmpty() ? "" : options.getOptions(builder, cacheVarName);
    builder.print(bufferVarName + ".decodeSTR(" + parameters + ")");
  }


  @Override
  public void emitEncode(JavaFileBuilder builder, CharSequence valueVarName, CharSequence bufferVarName, CharSequence cacheVarName, CharSequence seqNumCacheVarName) {
    CharSequence context = getContext(valueVarName);

    // The value is the first argument, so options need a leading comma here; with no options the
    // call is just encodeSTR with the value alone.
    String parameters = options.isEmpty() ? "" : ", " + options.getOptions(context, cacheVarName);
    builder.iprintln(bufferVarName + ".encodeSTR(" + valueVarName + parameters + ");");
  }
}
