/*
 * Contract between the processor's code generator and per-field emitters, covering fixed size, the
 * statements that sum a variable size, reading as a statement or expression, and writing. Check
 * isReadExpressionSupported before calling emitReadExpression, which may throw
 * UnsupportedOperationException.
 */
package com.meldavex.rx.xprotocol.apt.emitter.buffer;

import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;

public interface BufferEmitter {
    public boolean isConstSize();
    public int getBaseSize();
    public void emitCalcVariableSize(JavaFileBuilder builder, CharSequence varName);
    public void emitRead(JavaFileBuilder builder,
                         boolean declareLocalVar,
                         CharSequence localVarName,
                         CharSequence bufferVarName,
                         boolean limitToLength);
    public boolean isReadExpressionSupported();
    public void emitReadExpression(JavaFileBuilder builder, CharSequence bufferVarName) throws UnsupportedOperationException;
    public void emitWrite(JavaFileBuilder builder, CharSequence valueVarName, CharSequence bufferVarName);
}
