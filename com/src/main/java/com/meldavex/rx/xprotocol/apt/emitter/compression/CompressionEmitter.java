/*
 * Contract for objects that write generated Java code to encode a value into a buffer and decode
 * it back, given the names of the value, buffer and cache variables. Callers should check
 * isDecodeExpressionSupported before asking for a bare decode expression, since
 * emitDecodeExpression may throw UnsupportedOperationException.
 */
package com.meldavex.rx.xprotocol.apt.emitter.compression;

import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;

public interface CompressionEmitter
{
    public void emitEncode(final JavaFileBuilder builder,
                           final CharSequence valueVarName,
                           final CharSequence bufferVarName,
                           final CharSequence cacheVarName,
                           final CharSequence seqNumCacheVarName
    );

    public boolean isDecodeExpressionSupported();

    public void emitDecode(JavaFileBuilder builder, boolean declareLocalVar, CharSequence localVarName, CharSequence bufferVarName, CharSequence cacheVarName, CharSequence seqNumCacheVarName);

    public void emitDecodeExpression(final JavaFileBuilder builder,
                                     final CharSequence bufferVarName,
                                     final CharSequence cacheVarName,
                                     final CharSequence seqNumCacheVarName
    ) throws UnsupportedOperationException;

}
