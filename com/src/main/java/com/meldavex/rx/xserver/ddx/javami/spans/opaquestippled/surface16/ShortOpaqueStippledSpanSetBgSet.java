package com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface16;

import com.meldavex.rx.xserver.ddx.javami.IHasSurface;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.ddx.mi.spans.SpanIterator;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.Pixmap;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.gc.GCChangeAttributes;
import com.meldavex.rx.xserver.dix.gc.ops.IGCOpsFillSpans;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.structures.XRectangle;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.protocol.Enumerations;

import java.awt.Point;
import java.util.EnumSet;
import java.util.Set;

/**
 * This is as an opaquestipple for 16 bit pixmaps with background pixel.
 * 
 *
 */
public class ShortOpaqueStippledSpanSetBgSet implements IGCOpsFillSpans
{
    // All data used in fillSpans() are cached to use as few cpu intructions as possible.
    private IDDXDrawable        surfaceOwner;
    private ISurfaceBuffer      surfaceBuffer;
    private int                 dstPixelStride;
    private short[]             dstRawStorage;
    private int[]               srcRawStorage;    // notice we use int instead of short for src cache.
    private short               reducedAnd;
    private short               reducedXor;
    /**
     * Pixels whose stipple bit is clear become (dst & reducedBgAnd) ^ reducedBgXor. Set bits use
     * reducedAnd and reducedXor.
     */
    private short               reducedBgAnd;
    private short               reducedBgXor;
    private int                 xBias;
    private int                 yBias;
    private int                 dirtyX1;
    private int                 dirtyX2;
    private int                 dirtyY1;
    private int                 dirtyY2;
    private Region              compositeClip;

    //
    // Stipple Regulars.
    //
    private static final Set<GCChangeAttributes> STIPPLE_FILL_SET = EnumSet.of(
            GCChangeAttributes.GCStipple,
            GCChangeAttributes.GCTileStipXOrigin,
            GCChangeAttributes.GCTileStipYOrigin);
    /**
     * The stipple fields change only in validate. fillSpans expects validate to have set
     * surfaceSrc first.
     */
    protected ISurfaceBuffer src;   // src surface
    protected int sstride;
    protected int dstride;
    protected IHasSurface surfaceSrc;
    protected int sw, sh; // src width and height
    protected Point patOriginInSrc;
    /**
     * When this is non-null, it and replicatedStride replace the pixmap buffer and its stride in
     * fillSpans.
     */
    protected int[] replicatedSrc;  // This src is ready for direct read from memory (without rasterops)
    protected int replicatedStride;

    /**
     * Each int word carries 32 stipple pixels. The first pixel sits in the high-order bit.
     */
    static final int CHUNK_SIZE = 32; // chunks for rendering non aligned head and tail
    static final int HIGH_ORDER_BIT = 0x80000000;

    /**
     * The raster-op values and the clip are reloaded every call. The stipple caches are rebuilt
     * only on the first call or on a stipple or origin change.
     */
    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
        reducedAnd = (short) gc.getReducedAND();
        reducedXor = (short) gc.getReducedXOR();
        reducedBgAnd = (short) gc.getReducedBgAND();
        reducedBgXor = (short) gc.getReducedBgXOR();
        compositeClip = gc.getBackedCompositeClip();
        //
        // Update stipple data caches if needed.
        //
        if (surfaceSrc == null || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET)) {
            // Reset so that a replicated copy of the previous stipple is never used.
            replicatedSrc = null;
            Pixmap    pixmap = gc.getStipplePixmap();
            assert pixmap != null;
            sw = pixmap.getWidth();
            sh = pixmap.getHeight();
            surfaceSrc = pixmap.getDDXDrawable();

            // Because the pattern's origin is relative to the destination's drawing origin.
            Point patternShift = getDstOriginToSurfaceOffset(gc);
            // The origin is moved into surface coordinates because execute computes the pattern
            // phase from biased x and y.
            patOriginInSrc = new Point(gc.getTileStippleOrigin().x + patternShift.x,
                                       gc.getTileStippleOrigin().y + patternShift.y);
        }
    }

    private Point getDstOriginToSurfaceOffset(GC gc) {
        XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface(new XRectangle(0,0,0,0), gc);
        return new Point(dstBorderOffset.getX(), dstBorderOffset.getY());
    }

    @Override
    public void fillSpans(Drawable pDraw, SpanIterator spanIterator,
            boolean fSorted)
    {

        //
        // Initialize data caches.
        //

        // Drawable called against, might not be the same as the surface owner (gc points to a window when drawing to a pixmap).
        // This is where we ultimately will record the affected area of our drawing.
        surfaceOwner = pDraw.getDDXDrawable();
        // The fill runs with both surfaces acquired. finally releases both even if it throws.
        try {
            surfaceSrc.acquireDrawingSurface();
            src = surfaceSrc.getBuffer();
            // The shift divides by four, giving a row step in int words of srcRawStorage.
            sstride = src.getStride() >> 2;
            srcRawStorage = replicatedSrc == null ? (int[]) src.getRawStorage() : replicatedSrc;
            if (replicatedSrc != null) {
                sstride = replicatedStride;
            }

            surfaceOwner.acquireDrawingSurface();
            surfaceBuffer = surfaceOwner.getBuffer();
            dstPixelStride  = surfaceBuffer.getPixelStride();  // this is the dst stride
            dstride         = dstPixelStride;
            dstRawStorage   = (short[]) surfaceBuffer.getRawStorage();

            // The spans are fed in using the absolute coordinates of the GC's drawable, which could be any drawable.
            Point p = surfaceOwner.convertPointToSurface(new Point());
            xBias = p.x;
            yBias = p.y;

            // Dirty area
            dirtyX1 = Integer.MAX_VALUE;
            // These are sentinel bounds. If no span meets a clip box, dirtyX1 keeps MAX_VALUE and
            // no region is dirtied.
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;

            //
            // Do the fill in the clipped regions.
            //
            for (Box box : compositeClip) {
                // The span list is walked once per clip box, so it must be rewound first.
                spanIterator.rewind();
                fillClippedSpans(spanIterator, box);
            }

            //
            // Dirty the area affected
            //
            if (dirtyX1 != Integer.MAX_VALUE) {
                RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1,dirtyY1,dirtyX2,dirtyY2));
                // The bounding box may include gaps between clip boxes. The intersection with the
                // clip converted to surface coordinates keeps only pixels that were drawn.
                dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
                surfaceOwner.dirtyRegion(dirtyArea);
            }
        }
        finally {
            surfaceSrc.releaseDrawingSurface();
            surfaceOwner.releaseDrawingSurface();
        }
    }

    /**
     * Given the already transformed clip region and spans, outputs the affects areas (transformed to surface).
     * @param spanIterator spans to fill
     * @param box clip box the spans are clipped to
     */
    private void fillClippedSpans(SpanIterator spanIterator, Box box) {
        //
        // Fill all spans affected by box.
        //
        while (spanIterator.isCurrentSpanValid()) {
            int row = spanIterator.getY();
            // Only spans whose row is in [Y1, Y2) and whose x range meets the box are drawn,
            // clamped to the box.
            if (row >= box.getY1() && row < box.getY2()) {
                int x = spanIterator.getX();
                int lastCol = x + spanIterator.getWidth();
                if (lastCol >= box.getX1() && x < box.getX2()) {
                    if (x < box.getX1()) x = box.getX1();
                    if (lastCol > box.getX2()) lastCol = box.getX2();
                    int biasRow = row + yBias;      // Convert from dst drawable coordinates into suface coordinates.
                    int biasCol = x + xBias;
                    int biasLastCol = lastCol + xBias;
                    if (dirtyX1 > biasCol) {dirtyX1 = biasCol;}
                    if (dirtyX2 < biasLastCol) {dirtyX2 = biasLastCol;}
                    if (dirtyY1 > biasRow) {dirtyY1 = biasRow;}
                    // Bounds are exclusive, so the lowest touched row gives Y2 = row + 1.
                    if (dirtyY2 <= biasRow) {dirtyY2 = biasRow + 1;}
                    int width = lastCol - x;
                    execute(x, row, width);
                }
            }
            spanIterator.advanceToNextSpan();
        }
    }

    /**
     * Does a stipple using the specified parameters against the current surfaces.
     * @param x destination coordinate x in drawable coordinates. (usually to clip box position)
     * @param y destination coordinate y in drawable coordinates. (usually span position)
     * @param width how many output pixels
     */
    public void execute(int x, int y, int width) {
        x += xBias;
        y += yBias;
        
        // One span is one row, so the stipple row is looked up once.
        int yOriginInSrc = GC.computeOffset(y, patOriginInSrc.y, sh);
        while (width > 0) {
            
            
            int xOriginInSrc = GC.computeOffset(x, patOriginInSrc.x, sw);
            // A run never crosses the stipple's right edge, and the following pass recomputes the
            // column. Example: sw 16, xOriginInSrc 10 and width 20 give runs of 6, then up to 14.
            int copyWidth = Math.min(width, sw - xOriginInSrc);

            int pdst = y * dstride + x;
            // >> 5 picks the int word and & 0x1F the bit within it. Example: column 70 is word 2,
            // bit offset 6.
            int srcOff = yOriginInSrc * sstride + (xOriginInSrc >> 5); // we are dealing with integers
            int srcBitOff = xOriginInSrc & 0x01F; // bit offset to the first pixel.

            int width1 = copyWidth;

            // Head: from a mid-word start, bits 31 - srcBitOff down to 0 are used, or fewer if the
            // run ends sooner.
            if (srcBitOff > 0) {
                int srcWord = srcRawStorage[srcOff++];
                for (int i = 0x01 << (31 - srcBitOff); i != 0 && width1 > 0; i >>>= 1, width1--) {
                    if ((srcWord & i) != 0) {
                        dstRawStorage[pdst] = (short) ((dstRawStorage[pdst] & reducedAnd) ^ reducedXor);
                    } else {
                        // The cast is needed because the AND and XOR are evaluated as int.
                        dstRawStorage[pdst] = (short) ((dstRawStorage[pdst] & reducedBgAnd) ^ reducedBgXor);
                    }
                    pdst++;
                }
            }

            // Body: full words of 32 pixels, high-order bit first.
            while (width1 >= CHUNK_SIZE)
            {
                width1 -= CHUNK_SIZE;
                int srcWord = srcRawStorage[srcOff++];
                for (int i = HIGH_ORDER_BIT; i != 0; i >>>= 1) {
                    if ((srcWord & i) != 0) {
                        dstRawStorage[pdst] = (short) ((dstRawStorage[pdst] & reducedAnd) ^ reducedXor);
                    } else {
                        dstRawStorage[pdst] = (short) ((dstRawStorage[pdst] & reducedBgAnd) ^ reducedBgXor);
                    }
                    pdst++;
                }
            }

            if (width1 > 0) {
                // Tail: width1 is 1 to 31, and the loop ends at the first unused bit. Example:
                // width1 5 stops at mask 1 << 26, after bits 31 to 27.
                int lastChunkMask = 0x01 << (CHUNK_SIZE - width1 - 1);
                // This is the last word of the run, so srcOff is not advanced.
                int srcWord = srcRawStorage[srcOff];
                for (int i = HIGH_ORDER_BIT; i != lastChunkMask; i >>>= 1) {
                    if ((srcWord & i) != 0) {
                        dstRawStorage[pdst] = (short) ((dstRawStorage[pdst] & reducedAnd) ^ reducedXor);
                    } else {
                        dstRawStorage[pdst] = (short) ((dstRawStorage[pdst] & reducedBgAnd) ^ reducedBgXor);
                    }
                    pdst++;
                }
            }
            width -= copyWidth;
            x += copyWidth;
        }
    }
}
