/*
 * Emits Java source that encodes and decodes a primitive through a cache fetched by name from a
 * cache container at run time. The cache class comes from the configured cache type or, if that is
 * unspecified, from the primitive's byte size. Encode and decode both build the same cache lookup
 * expression. Each then hands a per-bit-size statement writer to the inherited bit-size test,
 * which writes either one full-width call or a branch on a one-bit flag between full width and the
 * hinted size.
 */
package com.meldavex.rx.xprotocol.apt.emitter.compression;

import com.meldavex.rx.compressor.jdxpc.AutoCacheType;
import com.meldavex.rx.compressor.jdxpc.ByteCache;
import com.meldavex.rx.compressor.jdxpc.DifferentialIntCache;
import com.meldavex.rx.compressor.jdxpc.DifferentialShortCache;
import com.meldavex.rx.compressor.jdxpc.IntCache;
import com.meldavex.rx.compressor.jdxpc.ShortCache;
import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.type.Primitive;

class AutoCacheEncoding
        extends AbstractEmitterWithBITSIZE
{
    private final String cacheName;
    private final AutoCacheType cacheType;
    private final int cacheSize;
    private final int initialCacheBlockSize;
    private final int blockSize;

    AutoCacheEncoding(final Primitive type, final int bitSize, final boolean bitSizeIsHint, final String cacheName, final AutoCacheType cacheType, final int cacheSize,
                      final int initialCacheBlockSize, final int blockSize)
    {
        super(type, bitSize, bitSizeIsHint);
        this.cacheName = cacheName;
        this.cacheType = cacheType;
        this.cacheSize = cacheSize;
        this.initialCacheBlockSize = initialCacheBlockSize;
        this.blockSize = blockSize;
    }

    /**
     * Passes 0 as the initial cache block size, which leaves that argument out of the generated
     * lookup call.
     */
    AutoCacheEncoding(final Primitive type, final int bitSize, final boolean bitSizeIsHint, final String cacheName, final AutoCacheType cacheType, final int cacheSize,
                      final int blockSize)
    {
        this(type, bitSize, bitSizeIsHint, cacheName, cacheType, cacheSize, 0, blockSize);
    }

    @Override
    public boolean isDecodeExpressionSupported()
    {
        return true;
    }

    @Override
    public void emitDecodeExpression(JavaFileBuilder builder, CharSequence bufferVarName, CharSequence cacheVarName, final CharSequence seqNumCacheVarName)
    {
        // Builds a call such as cache.getIntCache("name", 16), or cache.getIntCache("name", 16, 4)
        // when the initial block size is 4; the method name comes from the simple name of the
        // chosen cache class.
        final CharSequence processedCacheVarName = cacheVarName + ".get" + getAutoCacheClass().getSimpleName() + "(\"" + cacheName + "\", " + cacheSize +
                ((initialCacheBlockSize == 0) ? "" : (", " + initialCacheBlockSize)) +
                ")";

        emitDecodeTest(
                new EmitBitSizeStatements(builder, bufferVarName)
                {
                    @Override
                    protected void emitStatement(final int bitSize)
                    {
                        // Uses print rather than iprint because this text continues an expression
                        // already started on the line; blockSizeString adds the block size only
                        // when it is positive.
                        builder.print(bufferVarName + ".decode" + type.getXTypeName() +
                                "(" + processedCacheVarName + ", " + bitSize + CacheEncoding.blockSizeString(blockSize) + ")");
                    }
                }
        );
    }

    @Override
    public void emitEncode(final JavaFileBuilder builder, final CharSequence valueVarName, final CharSequence bufferVarName, final CharSequence cacheVarName, final CharSequence seqNumCacheVarName)
    {
        // Same lookup expression as decode, so the generated encoder and decoder ask for the same
        // cache by the same name and size.
        final CharSequence processedCacheVarName = cacheVarName + ".get" + getAutoCacheClass().getSimpleName() + "(\"" + cacheName + "\", " + cacheSize +
                ((initialCacheBlockSize == 0) ? "" : (", " + initialCacheBlockSize)) +
                ")";

        emitEncodeTest(

                new EmitBitSizeStatements(builder, bufferVarName)
                {
                    @Override
                    protected void emitStatement(final int bitSize)
                    {
                        builder.iprintln(bufferVarName + ".encode" + type.getXTypeName() +
                                "(" + valueVarName + ", " + processedCacheVarName + ", " + bitSize + CacheEncoding.blockSizeString(blockSize) + ");");
                    }
                },
                valueVarName,
                bufferVarName
        );
    }

    /**
     * CharCache maps to ByteCache. Unspecified picks a class by byte size: 1 gives ByteCache, 2
     * ShortCache and 4 IntCache, while any other size, such as 8, throws. A cache type not listed
     * here also throws.
     */
    public Class getAutoCacheClass()
    {
        switch (cacheType)
        {
            case IntCache:
                return IntCache.class;
            case ShortCache:
                return ShortCache.class;
            case DifferentialIntCache:
                return DifferentialIntCache.class;
            case DifferentialShortCache:
                return DifferentialShortCache.class;
            case CharCache:
                return ByteCache.class;
            case Unspecified:
                switch (type.getBaseSize())
                {
                    case 1:
                        return ByteCache.class;
                    case 2:
                        return ShortCache.class;
                    case 4:
                        return IntCache.class;
                    default:
                        throw new RuntimeException("No cache type for primitive type size: " + type.getBaseSize());
                }
            default:
                throw new RuntimeException("Unrecognized cache type: " + cacheType);
        }
    }
}
