/*
 * Base for emitters that write Java source to encode and decode a value of one type. It keeps the
 * type and its width in bits, and builds the full decode statement by wrapping the decode
 * expression in an assignment. The default expression throws, so a subclass that can produce one
 * must override both emitDecodeExpression and isDecodeExpressionSupported.
 */
package com.meldavex.rx.xprotocol.apt.emitter.compression;

import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.type.XType;

abstract class AbstractEmitter<Type extends XType>
    implements CompressionEmitter
{
    protected final Type type;
    protected final int primitiveBits;

    protected AbstractEmitter(Type type)
    {
        this.type = type;

        // Base size is in bytes, and shifting left by 3 multiplies by 8, so a 4-byte type gives 32
        // bits.
        primitiveBits = type.getBaseSize() << 3;
    }

    @Override
    public boolean isDecodeExpressionSupported()
    {
        return false;
    }

    @Override
    public void emitDecode(JavaFileBuilder builder, boolean declareLocalVar, CharSequence localVarName, CharSequence bufferVarName, CharSequence cacheVarName, CharSequence seqNumCacheVarName)
    {
        // When a new local is wanted, the prefix is the type's simple Java name plus a space;
        // otherwise the statement assigns to an existing variable.
        String declaration = declareLocalVar ? (type.getSimpleJavaTypeName() + " ") : "";

        builder.iprint(declaration + localVarName + " = ");
        emitDecodeExpression(builder, bufferVarName, cacheVarName, seqNumCacheVarName);
        builder.println(";");
    }

    @Override
    public void emitDecodeExpression(JavaFileBuilder builder, CharSequence bufferVarName, CharSequence cacheVarName, CharSequence seqNumCacheVarName)
    {
        throw new UnsupportedOperationException();
    }

    /*
     * Return everything up to and including the last '.' in the sequence valueVarName.
     * If there is not a '.' return the whole sequence.
     */
    protected CharSequence getContext(final CharSequence valueVarName)
    {
        final int index = valueVarName.toString().lastIndexOf('.');

        return valueVarName.subSequence(0, (index != -1) ? (index + 1) : valueVarName.length());
    }
}
