/*
 * Holds the caches used when coding responses: a 1024-entry super cache of response field sets, a
 * CommonCache built from the atom table and this class's own text compressor factory, and separate
 * caches for sequence numbers, opcodes, ARGB colors and keyboard mapping data, plus two text
 * compressors. The visual, colormap, window and drawable fields are aliases of CommonCache's
 * caches, and unlike RequestCache there is no region alias.
 */
package com.meldavex.rx.compressor.jdxpc;

import com.meldavex.rx.session.compressor.ResponseFieldSet;
import com.meldavex.rx.session.compressor.SuperCache;
import com.meldavex.rx.xserver.dix.IAtomTable;

import org.jetbrains.annotations.NotNull;

public class ResponseCache extends AutoCache {
    /**
     * Capacity given to SuperCache. It is kept apart from RequestCache.SUPER_CACHE_SIZE even
     * though both are 1024.
     */
    public static final int SUPER_CACHE_SIZE = 1024;

    @NotNull
    public final SuperCache<ResponseFieldSet> superCache;
    @NotNull
    public final CommonCache commonCache;

    // the following caches are referenced in CommonCache, these simply point to those other caches.
    @NotNull
    public final IntCache visualCache;
    @NotNull
    public final IntCache colormapCache;
    @NotNull
    public final IntCache windowCache;
    @NotNull
    public final IntCache drawableCache;

    @NotNull
    public final IntCache argbColorCache;

    /**
     * Declared above the two compressor fields because field initializers run in textual order.
     * Both compressors and the CommonCache come from this one factory, which is separate from the
     * factory RequestCache uses.
     */
    @NotNull
    private final TextCompressorBase serverCompressorFactory = new TextCompressorBase();

    /**
     * Created with argument 6, while RequestCache's sequence number cache uses 16.
     */
    @NotNull
    public final DifferentialIntCache sequenceNumberCache = new DifferentialIntCache(6);

    @NotNull
    public final OpCodeCache opcodeCache = new OpCodeCache();

    /**
     * This field is not final, unlike the others, so it can be replaced after construction. equals
     * and hashCode read whatever compressor it holds at the time they are called.
     */
    @NotNull
    public TextCompressorBase.TextCompressor getAtomTextCompressor = serverCompressorFactory.createCompressor();

    @NotNull
    public final IntCache getKeyboardMappingKeysymCache = new IntCache(8);
    @NotNull
    public final ByteCache getKeyboardMappingLastByteCache = new ByteCache();

    @NotNull
    public final TextCompressorBase.TextCompressor getPropertyTextCompressor = serverCompressorFactory.createCompressor();

    /**
     * atomFactory only reaches CommonCache, and sm only reaches the super cache.
     */
    public ResponseCache(IAtomTable atomFactory, StatisticsManager sm) {
        super();
        superCache = new SuperCache<>(SUPER_CACHE_SIZE, sm);
        commonCache = new CommonCache(atomFactory, serverCompressorFactory);
        visualCache = commonCache.visualCache;
        colormapCache = commonCache.colormapCache;
        windowCache = commonCache.windowCache;
        drawableCache = commonCache.drawableCache;
        argbColorCache = new IntCache(16);
    }

    /**
     * Equal only for exactly the same class, equal AutoCache state and equal values in every
     * field, including the private factory.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        ResponseCache that = (ResponseCache) o;
        return argbColorCache.equals(that.argbColorCache) &&
                colormapCache.equals(that.colormapCache) &&
                commonCache.equals(that.commonCache) &&
                drawableCache.equals(that.drawableCache) &&
                getAtomTextCompressor.equals(that.getAtomTextCompressor) &&
                getKeyboardMappingKeysymCache.equals(that.getKeyboardMappingKeysymCache) &&
                getKeyboardMappingLastByteCache.equals(that.getKeyboardMappingLastByteCache) &&
                getPropertyTextCompressor.equals(that.getPropertyTextCompressor) &&
                opcodeCache.equals(that.opcodeCache) &&
                sequenceNumberCache.equals(that.sequenceNumberCache) &&
                serverCompressorFactory.equals(that.serverCompressorFactory) &&
                superCache.equals(that.superCache) &&
                visualCache.equals(that.visualCache) &&
                windowCache.equals(that.windowCache);
    }

    /**
     * Combines the same fields that equals compares, so equal caches hash alike. The value changes
     * whenever any cache is updated.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + superCache.hashCode();
        result = 31 * result + commonCache.hashCode();
        result = 31 * result + visualCache.hashCode();
        result = 31 * result + colormapCache.hashCode();
        result = 31 * result + windowCache.hashCode();
        result = 31 * result + drawableCache.hashCode();
        result = 31 * result + argbColorCache.hashCode();
        result = 31 * result + serverCompressorFactory.hashCode();
        result = 31 * result + sequenceNumberCache.hashCode();
        result = 31 * result + opcodeCache.hashCode();
        result = 31 * result + getAtomTextCompressor.hashCode();
        result = 31 * result + getKeyboardMappingKeysymCache.hashCode();
        result = 31 * result + getKeyboardMappingLastByteCache.hashCode();
        result = 31 * result + getPropertyTextCompressor.hashCode();
        return result;
    }
}
