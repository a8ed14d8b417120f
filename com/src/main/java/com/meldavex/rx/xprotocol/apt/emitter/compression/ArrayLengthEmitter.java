/*
 * Contract for writing Java source that encodes an array length into a buffer and reads it back as
 * an expression.
 */
package com.meldavex.rx.xprotocol.apt.emitter.compression;

import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;

interface ArrayLengthEmitter
{
    public void emitEncodeStatement(final JavaFileBuilder builder, final CharSequence lengthVarName, final CharSequence bufferVarName);

    public void emitDecodeExpression(final JavaFileBuilder builder, final CharSequence bufferVarName);
}
