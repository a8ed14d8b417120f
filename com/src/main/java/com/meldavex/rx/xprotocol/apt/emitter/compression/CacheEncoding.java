/*
 * Emits Java source that encodes and decodes a primitive through a named cache field on the cache
 * object, such as caches.myCache, with an optional block size. It follows the same pattern as the
 * other bit-size emitters: each method supplies a writer for one call at a given bit size. The
 * inherited test then decides whether one call or a flag-guarded pair is produced.
 */
package com.meldavex.rx.xprotocol.apt.emitter.compression;

import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.type.Primitive;

class CacheEncoding
        extends AbstractEmitterWithBITSIZE
{
    private final String cacheName;
    private final int blockSize;

    CacheEncoding(final Primitive type, final String cacheName, final int bitSize, final boolean bitSizeIsHint, final int blockSize)
    {
        super(type, bitSize, bitSizeIsHint);
        this.cacheName = cacheName;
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
        // This is a field access rather than a lookup call, so the named cache must exist as a
        // member of the cache object in the generated code.
        final CharSequence processedCacheVarName = cacheVarName + "." + cacheName;

        emitDecodeTest(
                new EmitBitSizeStatements(builder, bufferVarName)
                {
                    @Override
                    protected void emitStatement(final int bitSize)
                    {
                        builder.print(bufferVarName + ".decode" + type.getXTypeName() +
                                "(" + processedCacheVarName + ", " + bitSize + blockSizeString(blockSize) + ")");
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
                        builder.iprintln(bufferVarName + ".encode" + type.getXTypeName() +
                                "(" + valueVarName + ", " + cacheVarName + "." + cacheName + ", " + bitSize + blockSizeString(blockSize) + ");");
                    }
                },
                valueVarName,
                bufferVarName
        );
    }

    /**
     * Returns a leading comma and the size when it is positive, so 8 gives ", 8". Zero or a
     * negative value gives an empty string and the argument is omitted. The auto cache emitter
     * uses it too.
     */
    public static String blockSizeString(final int blockSize)
    {
        if (blockSize > 0)
            return ", " + blockSize;
        else
            return "";
    }
}
