/*
 * Generates calls that encode or decode a primitive in a chosen number of bits, with the method
 * name built from the type's XType name. The inherited test emitters pick the bit sizes and call
 * back emitStatement for each.
 */
package com.meldavex.rx.xprotocol.apt.emitter.compression;

import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.type.Primitive;

class SignificantBitEncoding extends AbstractEmitterWithBITSIZE {

  SignificantBitEncoding(Primitive type, int bitSize, boolean bitSizeIsHint) {
    super(type, bitSize, bitSizeIsHint);
  }


  @Override
  public boolean isDecodeExpressionSupported() {
    return true;
  }

  @Override
  public void emitDecodeExpression(JavaFileBuilder builder, final CharSequence bufferVarName, CharSequence cacheVarName, CharSequence seqNumCacheVarName) {
    emitDecodeTest(new EmitBitSizeStatements(builder, bufferVarName) {
      @Override
      protected void emitStatement(int nBits) {
        // With nBits 5 this prints the buffer name, .decode, the XType name and (5) with no
        // semicolon, because the call is part of an expression rather than a statement.
        this.builder.print(bufferVarName + ".decode" + SignificantBitEncoding.this.type.getXTypeName() + "(" + nBits + ")");
      }
    });
  }

  @Override
  public void emitEncode(JavaFileBuilder builder, final CharSequence valueVarName, final CharSequence bufferVarName, CharSequence cacheVarName, CharSequence seqNumCacheVarName) {
    emitEncodeTest(new EmitBitSizeStatements(builder, bufferVarName) {
      @Override
      protected void emitStatement(int nBits) {
        this.builder.iprintln(bufferVarName + ".encode" + SignificantBitEncoding.this.type.getXTypeName() + "(" + valueVarName + ", " + nBits + ");");
      }
    }, valueVarName, bufferVarName);
  }
}
