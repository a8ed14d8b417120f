/*
 * Emits Java source that encodes and decodes a primitive in fixed-size blocks, passing the bit
 * size and block size straight to the buffer's typed encode and decode calls, with no cache. Each
 * statement writer is run by the inherited bit-size test, so with a hint the generated code picks
 * full or hinted width for each value.
 */
package com.meldavex.rx.xprotocol.apt.emitter.compression;

import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.type.Primitive;

class BlockEncoding
        extends AbstractEmitterWithBITSIZE
{
    private final int blockSize;

    BlockEncoding(final Primitive type, final int bitSize, final boolean bitSizeIsHint, final int blockSize)
    {
        super(type, bitSize, bitSizeIsHint);
        this.blockSize = blockSize;
    }

    @Override
    public boolean isDecodeExpressionSupported()
    {
        return true;
    }

    @Override
    public void emitDecodeExpression(JavaFileBuilder builder, CharSequence bufferVarName, CharSequence cacheVarName, final CharSequence seqNumCacheVarName)
    {
        emitDecodeTest(
                new EmitBitSizeStatements(builder, bufferVarName)
                {
                    @Override
                    protected void emitStatement(final int bitSize)
                    {
                        // The block size is written here even when it is zero, unlike the cache
                        // emitters, which drop it when it is not positive.
                        builder.print(bufferVarName + ".decode" + type.getXTypeName() +
                                "(" + bitSize + ", " + blockSize + ")");
                    }
                }
        );
    }

    @Override
    public void emitEncode(final JavaFileBuilder builder, final CharSequence valueVarName, final CharSequence bufferVarName, final CharSequence cacheVarName, final CharSequence seqNumCacheVarName)
    {
        emitEncodeTest(
                new EmitBitSizeStatements(builder, bufferVarName)
                {
                    @Override
                    protected void emitStatement(final int bitSize)
                    {
                        // Statement form, indented and ended with a semicolon, because it stands
                        // alone inside the if/else that the bit-size test writes.
                        builder.iprintln(bufferVarName + ".encode" + type.getXTypeName() +
                                "(" + valueVarName + ", " + bitSize + ", " + blockSize + ");");
                    }
                },
                valueVarName,
                bufferVarName
        );
    }
}
