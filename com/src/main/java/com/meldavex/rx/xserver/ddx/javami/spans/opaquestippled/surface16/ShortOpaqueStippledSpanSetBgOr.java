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
 * This is an opaque stipple for 16 bit pixmaps where background pixels are ORed with the reduced background XOR.
 * 
 *
 */
public class ShortOpaqueStippledSpanSetBgOr implements IGCOpsFillSpans
{
    // All data used in fillSpans() are cached to use as few cpu intructions as possible.
    private IDDXDrawable        surfaceOwner;
    private ISurfaceBuffer      surfaceBuffer;
    private int                 dstPixelStride;
    private short[]             dstRawStorage;
    private int[]               srcRawStorage;
    /**
     * reducedAnd and reducedXor act on pixels whose stipple bit is set, as (dst & reducedAnd) ^
     * reducedXor. reducedBgXor is ORed into pixels whose bit is clear.
     */
    private short               reducedAnd;
    private short               reducedXor;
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
     * These stipple caches change only in validate. fillSpans needs validate to have run once, so
     * that surfaceSrc is set.
     */
    protected ISurfaceBuffer src;
    protected int sstride;
    protected int dstride;
    protected IHasSurface surfaceSrc;
    protected int sw, sh; // src width and height
    protected Point patOriginInSrc;
    /**
     * When replicatedSrc is non-null, fillSpans reads stipple bits from it using replicatedStride,
     * not from the pixmap buffer.
     */
    protected int[] replicatedSrc;
    protected int replicatedStride;

    /**
     * One int word of stipple holds 32 pixels at one bit each. The leftmost pixel is the
     * high-order bit.
     */
    static final int CHUNK_SIZE = 32; // chunks for rendering non aligned head and tail
    static final int HIGH_ORDER_BIT = 0x80000000;

    /**
     * The raster-op values and the clip are refreshed on every call. The stipple caches are
     * rebuilt only on the first call or when the stipple or its origin changes.
     */
    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
        reducedAnd = (short) gc.getReducedAND();
        reducedXor = (short) gc.getReducedXOR();
        reducedBgXor = (short) gc.getReducedBgXOR();
        compositeClip = gc.getBackedCompositeClip();
        //
        // Update stipple data caches if needed.
        //
        if (surfaceSrc == null || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET)) {
            // Cleared so that fillSpans never reads a replicated copy of an earlier stipple.
            replicatedSrc = null;
            Pixmap    pixmap = gc.getStipplePixmap();
            assert pixmap != null;
            sw = pixmap.getWidth();
            sh = pixmap.getHeight();
            surfaceSrc = pixmap.getDDXDrawable();

            // Because the pattern's origin is relative to the destination's drawing origin.
            Point patternShift = getDstOriginToSurfaceOffset(gc);
            // execute biases x and y into surface coordinates before GC.computeOffset, so the
            // origin has to be shifted the same way.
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
        // Both surfaces stay acquired for the whole fill. finally releases them even if the fill
        // throws.
        try {
            surfaceSrc.acquireDrawingSurface();
            src = surfaceSrc.getBuffer();
            // The shift divides by four, so sstride counts int words of srcRawStorage.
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
            // These are sentinels. If no span meets any clip box, dirtyX1 stays MAX_VALUE and
            // nothing is dirtied.
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;

            //
            // Do the fill in the clipped regions.
            //
            for (Box box : compositeClip) {
                // Each clip box walks the whole span list, so the iterator must be rewound after
                // the previous box.
                spanIterator.rewind();
                fillClippedSpans(spanIterator, box);
            }

            //
            // Dirty the area affected
            //
            if (dirtyX1 != Integer.MAX_VALUE) {
                RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1,dirtyY1,dirtyX2,dirtyY2));
                // The bounding box can span gaps between clip boxes. Intersecting it with the clip
                // in surface coordinates limits the dirty area to pixels that were drawn.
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
            // A span counts only if its row is in [Y1, Y2) and its x range meets the box. It is
            // then clamped to the box.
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
                    // Y2 is exclusive, like X2, so the last row touched gives row + 1.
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
        // y is constant within one span, so yOriginInSrc is computed once.
        x += xBias;
        y += yBias;
        int yOriginInSrc = GC.computeOffset(y, patOriginInSrc.y, sh);
        while (width > 0) {
            
            int xOriginInSrc = GC.computeOffset(x, patOriginInSrc.x, sw);
            // A run ends at the stipple's right edge, and the next pass recomputes the column.
            // Example: sw 20, xOriginInSrc 15 and width 10 give a first run of 5.
            int copyWidth = Math.min(width, sw - xOriginInSrc);

            int pdst = y * dstride + x;
            // The upper bits choose the int word and the low five bits choose the bit. Example:
            // column 37 is word 1, bit offset 5.
            int srcOff = yOriginInSrc * sstride + (xOriginInSrc >> 5); // we are dealing with integers
            int srcBitOff = xOriginInSrc & 0x01F; // bit offset to the first pixel.

            int width1 = copyWidth;

            // Head: a run that starts mid-word uses that word from bit 31 - srcBitOff down to bit
            // 0, or fewer bits if the run ends first. Example: offset 5 starts at mask 1 << 26.
            if (srcBitOff > 0) {
                int srcWord = srcRawStorage[srcOff++];
                for (int i = 0x01 << (31 - srcBitOff); i != 0 && width1 > 0; i >>>= 1, width1--) {
                    if ((srcWord & i) != 0) {
                        // The cast is needed because Java promotes the short operands to int.
                        dstRawStorage[pdst] = (short) ((dstRawStorage[pdst] & reducedAnd) ^ reducedXor);
                    } else {
                        // A background pixel keeps its set bits and only gains those of
                        // reducedBgXor.
                        dstRawStorage[pdst] |=  reducedBgXor;
                    }
                    pdst++;
                }
            }

            while (width1 >= CHUNK_SIZE)
            {
                width1 -= CHUNK_SIZE;
                int srcWord = srcRawStorage[srcOff++];
                for (int i = HIGH_ORDER_BIT; i != 0; i >>>= 1) {
                    if ((srcWord & i) != 0) {
                        dstRawStorage[pdst] = (short) ((dstRawStorage[pdst] & reducedAnd) ^ reducedXor);
                    } else {
                        dstRawStorage[pdst] |=  reducedBgXor;
                    }
                    pdst++;
                }
            }

            if (width1 > 0) {
                // Tail: 1 to 31 pixels remain. The loop stops at the bit just past the last pixel.
                // Example: width1 3 gives stop mask 1 << 28, so bits 31, 30 and 29 are used.
                int lastChunkMask = 0x01 << (CHUNK_SIZE - width1 - 1);
                // srcOff is not advanced because no further word is read in this run.
                int srcWord = srcRawStorage[srcOff];
                for (int i = HIGH_ORDER_BIT; i != lastChunkMask; i >>>= 1) {
                    if ((srcWord & i) != 0) {
                        dstRawStorage[pdst] = (short) ((dstRawStorage[pdst] & reducedAnd) ^ reducedXor);
                    } else {
                        dstRawStorage[pdst] |=  reducedBgXor;
                    }
                    pdst++;
                }
            }
            width -= copyWidth;
            x += copyWidth;
        }
    }
}
