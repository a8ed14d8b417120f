/*
 * Generates source that moves a 64-bit integer to or from eight bytes of a byte array in the given
 * byte order, using the long helpers in PrimitiveEmitter for both directions.
 */
package com.meldavex.rx.xprotocol.apt.emitter.array;

import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.type.Primitive;

import java.nio.ByteOrder;

public class Int64Emitter extends PrimitiveEmitter
{
    Int64Emitter(Primitive primitive)
    {
        // pad32 is fixed to false, so the four-byte slot padding that Int8Emitter handles never
        // applies to this type.
        super(primitive, false);
    }

    @Override
    public boolean isReadExpressionSupported()
    {
        // A read is always a single expression because it takes exactly eight bytes and needs no
        // index change outside the expression.
        return true;
    }

    @Override
    public void emitReadExpression(JavaFileBuilder builder, CharSequence arrayVarName, CharSequence indexVarName,
                                   ByteOrder order) throws UnsupportedOperationException
    {
        emitReadLongFromArray(builder, arrayVarName, indexVarName, order);
    }

    @Override
    public void emitWrite(JavaFileBuilder builder, CharSequence valueVarName, CharSequence arrayVarName,
                          CharSequence indexVarName, ByteOrder order)
    {
        emitWriteLongToArray(builder, valueVarName, arrayVarName, indexVarName, order);
    }
}
