/*
 * Generates source for a one-byte value in a byte array, which sits in a four-byte slot when pad32
 * is set. The three filler bytes are skipped before the data byte for big-endian and after it for
 * little-endian, so the data byte is always at the least significant end of the slot. Writes
 * narrow a non-byte Java type with a cast first.
 */
package com.meldavex.rx.xprotocol.apt.emitter.array;

import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.type.Primitive;

import java.nio.ByteOrder;

import javax.lang.model.type.TypeKind;

class Int8Emitter extends PrimitiveEmitter
{
    Int8Emitter(Primitive primitive, boolean pad32)
    {
        super(primitive, pad32);
    }

    @Override
    public boolean isReadExpressionSupported()
    {
        // Reading a padded byte requires three ignored bytes to be skipped,
        // and this expression cannot do this (without also modifying
        // the index variable)
        return !pad32;
    }

    @Override
    public void emitRead(JavaFileBuilder builder, boolean declareLocalVar, CharSequence localVarName,
            CharSequence arrayVarName, CharSequence indexVarName, ByteOrder order)
    {
        // Big-endian puts the data byte last in its slot: starting at index 10, element 13 is read
        // and the index ends at 14.
        if (pad32 && (order == ByteOrder.BIG_ENDIAN))
        {
            builder.iprintln(indexVarName + " += 3;");
        }
        super.emitRead(builder, declareLocalVar, localVarName, arrayVarName, indexVarName, order);
        // Little-endian puts the data byte first: starting at index 10, element 10 is read, then
        // the skip brings the index to 14.
        if (pad32 && (order == ByteOrder.LITTLE_ENDIAN))
        {
            builder.iprintln(indexVarName + " += 3;");
        }
    }

    @Override
    public void emitReadExpression(JavaFileBuilder builder, CharSequence arrayVarName, CharSequence indexVarName,
                                   ByteOrder order) throws UnsupportedOperationException
    {
        // This guard keeps a padded value from being read as an expression that would leave the
        // index three bytes short.
        if (!isReadExpressionSupported())
        {
            throw new UnsupportedOperationException();
        }
        emitReadByteFromArray(builder, arrayVarName, indexVarName);
    }

    @Override
    public void emitWrite(JavaFileBuilder builder, CharSequence valueVarName, CharSequence arrayVarName,
                          CharSequence indexVarName, ByteOrder order)
    {
        if (pad32 && (order == ByteOrder.BIG_ENDIAN))
        {
            builder.iprintln(indexVarName + " += 3;");
        }
        // The cast keeps only the low eight bits of a wider value, and without it the generated
        // byte-array assignment would not compile.
        if (type.getJavaType().getKind() != TypeKind.BYTE)
        {
            valueVarName = "((byte) " + valueVarName + ")";
        }
        emitWriteByteToArray(builder, valueVarName, arrayVarName, indexVarName);
        if (pad32 && (order == ByteOrder.LITTLE_ENDIAN))
        {
            builder.iprintln(indexVarName + " += 3;");
        }
    }
}
