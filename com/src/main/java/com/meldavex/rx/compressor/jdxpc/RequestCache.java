/*
 * Holds the caches used when coding X client requests: a 1024-entry super cache of request field
 * sets, a CommonCache, and separate caches for ids, sequence numbers, timestamps, opcodes, pixels
 * and masks, plus per-request caches for ChangeProperty, FillPoly, PolyLine, PolySegment and
 * PolyText8. Apart from the private text compressor factory, the caches are public final fields
 * that callers read and update directly. This class only builds them and compares them. The
 * visual, colormap, window, drawable and region fields are aliases of the CommonCache's own
 * caches, so an update made through either path reaches the same object.
 */
package com.meldavex.rx.compressor.jdxpc;

import com.meldavex.rx.compressor.jdxpc.macro.PatternSegmentMacroCache;
import com.meldavex.rx.session.compressor.RequestFieldSet;
import com.meldavex.rx.session.compressor.SuperCache;
import com.meldavex.rx.xserver.dix.IAtomTable;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * Cache of previously seen X client requests.  The superCache holds the field sets of previous requests.
 *
 * In addition, several fields have specific caches for various message types.
 * <ul>
 *  <li>CommonCache fields: visual, colormap, window, drawable, region.
 *  <li>Cursor and GContext ids.
 *  <li>RequestOpCode : 1 cache for all request opcodes.
 *  <li>Timestamp : high order and low order parts cached separately.
 *  <li>Pixel value.
 *  <li>Plane Mask.
 *  <li>Event Mask.
 *  <li>Text compressors, all created from one shared factory, for strings in ChangeProperty, ImageText8,
 *  InternAtom, OpenFont and PolyText8 requests.
 * </ul>
 */
public class RequestCache extends AutoCache {
    /**
     * Capacity passed to the SuperCache built in the constructor. ResponseCache has its own
     * constant with the same value.
     */
    public static final int SUPER_CACHE_SIZE = 1024;

    /**
     * Created in the constructor with the same StatisticsManager that segmentMacroCache receives.
     */
    @NotNull
    public final SuperCache<RequestFieldSet> superCache;
    /**
     * Built from the atom table and clientCompressorFactory, and it supplies the five alias fields
     * below.
     */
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
    public final IntCache regionCache;

    @NotNull
    public final IntCache cursorCache = new IntCache(16);
    @NotNull
    public final IntCache gcCache = new IntCache(16);

    @NotNull
    public final DifferentialIntCache sequenceNumberCache = new DifferentialIntCache(16);

    @NotNull
    public final IntCache highOrderTime = new IntCache(2);
    @NotNull
    public final DifferentialIntCache lowOrderTime = new DifferentialIntCache(2);

    @NotNull
    public final OpCodeCache opcodeCache = new OpCodeCache();

    @NotNull
    public final IntCache changePropertyPropertyCache = new IntCache(16);
    @NotNull
    public final IntCache changePropertyTypeCache = new IntCache(16);
    @NotNull
    public final ShortCache changePropertyData16Cache = new ShortCache(16);
    @NotNull
    public final IntCache changePropertyData32Cache = new IntCache(16);
    /**
     * Must stay above every field initializer that calls createCompressor, because Java runs field
     * initializers in textual order; if it moved lower, those initializers would call
     * createCompressor on null. It is also passed to CommonCache, so CommonCache works from this
     * same factory.
     */
    @NotNull
    private final TextCompressorBase clientCompressorFactory = new TextCompressorBase();
    @NotNull
    public final TextCompressorBase.TextCompressor changePropertyTextCompressor = clientCompressorFactory.createCompressor();

    /**
     * Each of the four arrays below holds one ShortCache per point position, so positions 0
     * through 9 each get their own relative and absolute cache for X and for Y.
     */
    static final int FILL_POLY_MAX_POINTS = 10;
    @NotNull
    public final ShortCache fillPolyXRelCache[] = new ShortCache[FILL_POLY_MAX_POINTS];
    @NotNull
    public final ShortCache fillPolyXAbsCache[] = new ShortCache[FILL_POLY_MAX_POINTS];
    @NotNull
    public final ShortCache fillPolyYRelCache[] = new ShortCache[FILL_POLY_MAX_POINTS];
    @NotNull
    public final ShortCache fillPolyYAbsCache[] = new ShortCache[FILL_POLY_MAX_POINTS];
    // recent history of 8 points.
    @NotNull
    public final int fillPolyRecentX[] = new int[8];
    @NotNull
    public final int fillPolyRecentY[] = new int[8];
    /**
     * Mutable position that goes with the eight-entry recent point arrays. It starts at 0, the
     * constructor never changes it, and it takes part in equals and hashCode.
     */
    public int fillPolyIndex = 0;

    @NotNull
    public final TextCompressorBase.TextCompressor imageText8TextCompressor = clientCompressorFactory.createCompressor();

    @NotNull
    public final TextCompressorBase.TextCompressor internAtomTextCompressor = clientCompressorFactory.createCompressor();

    @NotNull
    public final TextCompressorBase.TextCompressor openFontTextCompressor = clientCompressorFactory.createCompressor();

    // x and y coordinates of poly lines are cached separately.
    @NotNull
    public final IntCache polyLineCacheX[] = new IntCache[2];
    /**
     * Both PolyLine arrays have two slots, which are null until the constructor puts an
     * IntCache(8) in each.
     */
    @NotNull
    public final IntCache polyLineCacheY[] = new IntCache[2];

    @NotNull
    public final PolySegmentCache polySegmentCache = new PolySegmentCache();

    /**
     * Final but not initialized inline, because it needs the StatisticsManager that is passed to
     * the constructor.
     */
    @NotNull
    public final PatternSegmentMacroCache segmentMacroCache;

    // cache some recent font values.
    @NotNull
    public final IntCache polyText8FontCache = new IntCache(8);
    @NotNull
    public final ByteCache polyText8DeltaCache = new ByteCache();
    @NotNull
    public final TextCompressorBase.TextCompressor polyText8TextCompressor = clientCompressorFactory.createCompressor();

    /**
     * Plain int state rather than a cache. It starts at 0 and counts toward equals and hashCode
     * like the caches do.
     */
    public int queryColorsLastPixel = 0;

    @NotNull
    public final IntCache pixelCache = new IntCache(16);
    @NotNull
    public final IntCache planeMaskCache = new IntCache(16);
    @NotNull
    public final IntCache eventMaskCache = new IntCache(16);

    /**
     * The field initializers have already run when this body starts, so clientCompressorFactory
     * and the inline caches already exist. The body builds the objects that need the arguments,
     * copies the CommonCache aliases and fills the FillPoly and PolyLine arrays. atomFactory only
     * reaches CommonCache, while sm goes to both the super cache and the segment macro cache.
     */
    public RequestCache(IAtomTable atomFactory, StatisticsManager sm) {
        super();
        superCache = new SuperCache<>(SUPER_CACHE_SIZE, sm);
        commonCache = new CommonCache(atomFactory, clientCompressorFactory);

        // The aliases can only be read after commonCache is assigned. Each one refers to the
        // object in the matching CommonCache field at this moment, so an update through either
        // reference reaches one cache.
        visualCache = commonCache.visualCache;
        colormapCache = commonCache.colormapCache;
        windowCache = commonCache.windowCache;
        drawableCache = commonCache.drawableCache;
        regionCache = commonCache.regionCache;

        segmentMacroCache = new PatternSegmentMacroCache(sm);

        // Creates four ShortCache(8) for each of the 10 positions. Each one holds at most 8
        // distinct values and starts with block size 6, which ShortCache's one-argument
        // constructor supplies.
        for ( int i = 0; i < FILL_POLY_MAX_POINTS; i++ ) {
            fillPolyXRelCache[i] = new ShortCache(8);
            fillPolyXAbsCache[i] = new ShortCache(8);
            fillPolyYRelCache[i] = new ShortCache(8);
            fillPolyYAbsCache[i] = new ShortCache(8);
        }
        for ( int i = 0; i < fillPolyRecentX.length; i++ ) {
            fillPolyRecentX[i] = 0;
            fillPolyRecentY[i] = 0;
        }

        // polyLineCacheX.length is 2, and polyLineCacheY has the same length, so one loop fills
        // both axes with two IntCache(8) each.
        for ( int i = 0; i < polyLineCacheX.length; i++ ) {
            polyLineCacheX[i] = new IntCache(8);
            polyLineCacheY[i] = new IntCache(8);
        }
    }

    /**
     * Two RequestCaches are equal only if they have exactly the same class, AutoCache's equals
     * holds, both int fields match and every cache compares equal, including the private factory.
     * For the cache arrays, Arrays.equals calls each element's equals, so matching positions must
     * hold equal caches. The alias fields are checked both on their own and inside commonCache.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        RequestCache that = (RequestCache) o;
        return fillPolyIndex == that.fillPolyIndex &&
                queryColorsLastPixel == that.queryColorsLastPixel &&
                changePropertyData16Cache.equals(that.changePropertyData16Cache) &&
                changePropertyData32Cache.equals(that.changePropertyData32Cache) &&
                changePropertyPropertyCache.equals(that.changePropertyPropertyCache) &&
                changePropertyTextCompressor.equals(that.changePropertyTextCompressor) &&
                changePropertyTypeCache.equals(that.changePropertyTypeCache) &&
                clientCompressorFactory.equals(that.clientCompressorFactory) &&
                colormapCache.equals(that.colormapCache) &&
                commonCache.equals(that.commonCache) &&
                cursorCache.equals(that.cursorCache) &&
                drawableCache.equals(that.drawableCache) &&
                eventMaskCache.equals(that.eventMaskCache) &&
                gcCache.equals(that.gcCache) &&
                highOrderTime.equals(that.highOrderTime) &&
                imageText8TextCompressor.equals(that.imageText8TextCompressor) &&
                internAtomTextCompressor.equals(that.internAtomTextCompressor) &&
                lowOrderTime.equals(that.lowOrderTime) &&
                opcodeCache.equals(that.opcodeCache) &&
                openFontTextCompressor.equals(that.openFontTextCompressor) &&
                pixelCache.equals(that.pixelCache) &&
                planeMaskCache.equals(that.planeMaskCache) &&
                polySegmentCache.equals(that.polySegmentCache) &&
                polyText8DeltaCache.equals(that.polyText8DeltaCache) &&
                polyText8FontCache.equals(that.polyText8FontCache) &&
                polyText8TextCompressor.equals(that.polyText8TextCompressor) &&
                regionCache.equals(that.regionCache) &&
                segmentMacroCache.equals(that.segmentMacroCache) &&
                sequenceNumberCache.equals(that.sequenceNumberCache) &&
                superCache.equals(that.superCache) &&
                visualCache.equals(that.visualCache) &&
                windowCache.equals(that.windowCache) &&
                Arrays.equals(fillPolyRecentX, that.fillPolyRecentX) &&
                Arrays.equals(fillPolyRecentY, that.fillPolyRecentY) &&
                Arrays.equals(fillPolyXAbsCache, that.fillPolyXAbsCache) &&
                Arrays.equals(fillPolyXRelCache, that.fillPolyXRelCache) &&
                Arrays.equals(fillPolyYAbsCache, that.fillPolyYAbsCache) &&
                Arrays.equals(fillPolyYRelCache, that.fillPolyYRelCache) &&
                Arrays.equals(polyLineCacheX, that.polyLineCacheX) &&
                Arrays.equals(polyLineCacheY, that.polyLineCacheY);
    }

    /**
     * Folds the AutoCache hash and every field that equals compares into one value using the
     * multiply-by-31 pattern, so equal caches give equal hashes. Arrays.hashCode combines the
     * element hashes, which matches the element-by-element Arrays.equals. Any field added to one
     * of the two methods must also be added to the other. The hash follows mutable state, so it
     * changes whenever any cache is updated.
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
        result = 31 * result + regionCache.hashCode();
        result = 31 * result + cursorCache.hashCode();
        result = 31 * result + gcCache.hashCode();
        result = 31 * result + sequenceNumberCache.hashCode();
        result = 31 * result + highOrderTime.hashCode();
        result = 31 * result + lowOrderTime.hashCode();
        result = 31 * result + opcodeCache.hashCode();
        result = 31 * result + changePropertyPropertyCache.hashCode();
        result = 31 * result + changePropertyTypeCache.hashCode();
        result = 31 * result + changePropertyData16Cache.hashCode();
        result = 31 * result + changePropertyData32Cache.hashCode();
        result = 31 * result + clientCompressorFactory.hashCode();
        result = 31 * result + changePropertyTextCompressor.hashCode();
        result = 31 * result + Arrays.hashCode(fillPolyXRelCache);
        result = 31 * result + Arrays.hashCode(fillPolyXAbsCache);
        result = 31 * result + Arrays.hashCode(fillPolyYRelCache);
        result = 31 * result + Arrays.hashCode(fillPolyYAbsCache);
        result = 31 * result + Arrays.hashCode(fillPolyRecentX);
        result = 31 * result + Arrays.hashCode(fillPolyRecentY);
        result = 31 * result + fillPolyIndex;
        result = 31 * result + imageText8TextCompressor.hashCode();
        result = 31 * result + internAtomTextCompressor.hashCode();
        result = 31 * result + openFontTextCompressor.hashCode();
        result = 31 * result + Arrays.hashCode(polyLineCacheX);
        result = 31 * result + Arrays.hashCode(polyLineCacheY);
        result = 31 * result + polySegmentCache.hashCode();
        result = 31 * result + segmentMacroCache.hashCode();
        result = 31 * result + polyText8FontCache.hashCode();
        result = 31 * result + polyText8DeltaCache.hashCode();
        result = 31 * result + polyText8TextCompressor.hashCode();
        result = 31 * result + queryColorsLastPixel;
        result = 31 * result + pixelCache.hashCode();
        result = 31 * result + planeMaskCache.hashCode();
        result = 31 * result + eventMaskCache.hashCode();
        return result;
    }
}
