/*
 * Fills spans on a 32-bit-per-pixel surface with an opaque stipple. Each set stipple bit applies
 * the GC's reduced AND/XOR raster-op to the destination pixel, and each clear bit ORs the reduced
 * background value into the pixel. validate caches GC values and, on first use or after the
 * stipple or its origin changes, the stipple size, surface and origin; fillSpans depends on that
 * state. fillSpans takes both surfaces, replays the span iterator for each composite-clip box, and
 * fillClippedSpans trims spans to the box and calls execute, which reads the stipple bits word by
 * word. The bounding box of written pixels is clipped and reported as dirty.
 */
package com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface32;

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

public class IntOpaqueStippledSpanSetBgOr implements IGCOpsFillSpans {
    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;
    private int dstPixelStride;
    private int[] dstRawStorage;
    protected int[] srcRawStorage;
    /**
     * Reduced raster-op values read from the GC in validate: a set bit turns pixel d into (d &
     * reducedAnd) ^ reducedXor, and a clear bit turns it into d | reducedBgXor.
     */
    private int reducedAnd;
    private int reducedXor;
    private int reducedBgXor;
    /**
     * Surface position of the drawable's origin, set per fillSpans call; execute adds it to
     * convert drawable coordinates.
     */
    private int xBias;
    private int yBias;
    /**
     * Bounding box of written pixels in surface coordinates for one fillSpans call; X2 and Y2 are
     * exclusive.
     */
    private int dirtyX1;
    private int dirtyX2;
    private int dirtyY1;
    private int dirtyY2;

    private Region compositeClip;

    /**
     * A change to any of these attributes triggers a recompute of the cached stipple size, surface
     * and origin.
     */
    private static final Set<GCChangeAttributes> STIPPLE_FILL_SET = EnumSet.of(GCChangeAttributes.GCStipple, GCChangeAttributes.GCTileStipXOrigin, GCChangeAttributes.GCTileStipYOrigin);

    protected ISurfaceBuffer src;
    /**
     * Row lengths in int words: sstride for stipple rows, dstride for destination rows.
     */
    protected int sstride;
    protected int dstride;

    protected IHasSurface surfaceSrc;

    protected int sw; /* width of source */
    protected int sh; /* height of source */
    protected Point patOriginInSrc; // Stipple origin in surface coordinates.

    /**
     * When non-null, fillSpans uses this array and replicatedStride in place of the source buffer;
     * validate clears it whenever the stipple is recached.
     */
    protected int[] replicatedSrc; /* pre-replicated source, if applicable */
    protected int replicatedStride; /* stride for pre-replicated source */

    /**
     * Each int holds 32 stipple bits, most significant bit first.
     */
    static final int CHUNK_SIZE = 32;
    /**
     * Negative as an int, so it is shifted with >>> to reach zero after 32 steps; >> would stop at
     * -1.
     */
    static final int HIGH_ORDER_BIT = 0x80000000;

    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
        // Refresh the reduced raster-op values from the GC.
        reducedAnd = gc.getReducedAND();
        reducedXor = gc.getReducedXOR();
        reducedBgXor = gc.getReducedBgXOR();

        // Used by fillSpans both to iterate clip boxes and to clip the dirty area.
        compositeClip = gc.getBackedCompositeClip();

        // Until a first validate sets surfaceSrc, the stipple data is always loaded.
        if (surfaceSrc == null || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET)) {
            // Clear the cache
            replicatedSrc = null;

            // Need to fill in all the cached values, which can be derived from the fill-related GC elements.
            Pixmap pixmap = gc.getStipplePixmap();

            assert pixmap != null;

            sw = pixmap.getWidth();
            sh = pixmap.getHeight();

            surfaceSrc = pixmap.getDDXDrawable();

            Point patternShift = getDstOriginToSurfaceOffset(gc);

            // Adding the drawable's surface offset puts the origin in surface coordinates; an
            // offset of (100,50) moves origin (3,4) to (103,54).
            patOriginInSrc = new Point(gc.getTileStippleOrigin().x + patternShift.x, gc.getTileStippleOrigin().y + patternShift.y);
        }
    }

    private Point getDstOriginToSurfaceOffset(GC gc) {
        // Only the x and y of the converted empty rectangle at (0,0) are used.
        XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface(new XRectangle(0, 0, 0, 0), gc);

        return new Point(dstBorderOffset.getX(), dstBorderOffset.getY());
    }

    @Override
    public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted) {
        surfaceOwner = pDraw.getDDXDrawable();

        try {
            // Both surfaces are released in the finally block on every exit from the drawing code.
            surfaceSrc.acquireDrawingSurface();

            src = surfaceSrc.getBuffer();
            // Stride is shifted right by two for int indexing; a pre-replicated source then
            // replaces array and stride.
            sstride = src.getStride() >> 2;
            srcRawStorage = replicatedSrc == null ? (int[]) src.getRawStorage() : replicatedSrc;
            sstride = (replicatedSrc != null) ? replicatedStride : sstride;

            surfaceOwner.acquireDrawingSurface();

            surfaceBuffer = surfaceOwner.getBuffer();

            dstPixelStride = surfaceBuffer.getPixelStride();
            // Used as the int row length in execute's pdst = y * dstride + x.
            dstride = dstPixelStride;
            dstRawStorage = (int[]) surfaceBuffer.getRawStorage();

            Point p = surfaceOwner.convertPointToSurface(new Point());

            xBias = p.x;
            yBias = p.y;

            // Inverted sentinels, so the first written span sets all four bounds.
            dirtyX1 = Integer.MAX_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;

            // Rewinding per box tests each span against every box; a span crossing two boxes is
            // drawn as two clipped pieces.
            for (Box box : compositeClip) {
                // Reset to initial condition
                spanIterator.rewind();

                fillClippedSpans(spanIterator, box);
            }

            // MAX_VALUE remains only if no span overlapped any box, and then no region is
            // reported.
            if (dirtyX1 != Integer.MAX_VALUE) {
                // The box may span unwritten gaps between clip boxes, so it is intersected with
                // the surface-converted clip first.
                RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
                dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
                surfaceOwner.dirtyRegion(dirtyArea);
            }
        } finally {
            surfaceSrc.releaseDrawingSurface();
            surfaceOwner.releaseDrawingSurface();
        }
    }

    /**
     * Runs the iterator to its end, drawing each span's part inside box; Y1 is inclusive and Y2
     * exclusive.
     */
    private void fillClippedSpans(SpanIterator spanIterator, Box box) {
        while (spanIterator.isCurrentSpanValid()) {
            int row = spanIterator.getY();

            if (row >= box.getY1() && row < box.getY2()) {
                int x = spanIterator.getX();
                int lastCol = x + spanIterator.getWidth();

                // Example: box X1=10, X2=50 and span x=5, width 60 give lastCol 65, trimmed to
                // 10..50, width 40.
                if (lastCol >= box.getX1() && x < box.getX2()) {
                    if (x < box.getX1()) {
                        x = box.getX1();
                    }

                    if (lastCol > box.getX2()) {
                        lastCol = box.getX2();
                    }

                    // Bounds are tracked in surface coordinates, like the dirty region in
                    // fillSpans.
                    row += yBias;
                    x += xBias;
                    lastCol += xBias;

                    if (dirtyX1 > x) {
                        dirtyX1 = x;
                    }

                    if (dirtyX2 < lastCol) {
                        dirtyX2 = lastCol;
                    }

                    if (dirtyY1 > row) {
                        dirtyY1 = row;
                    }

                    // Exclusive Y2, so one past the row.
                    if (dirtyY2 <= row) {
                        dirtyY2 = row+1;
                    }

                    int width = lastCol - x;

                    // execute re-adds the bias, so drawable coordinates are passed.
                    execute(x - xBias, row - yBias, width);
                }
            }

            spanIterator.advanceToNextSpan();
        }
    }

    /**
     * Draws width pixels of row y from x, given in drawable coordinates; each outer pass stops at
     * the end of the stipple row and then recomputes the column.
     */
    public void execute(int x, int y, int width) {
        int xOriginInSrc;
        int yOriginInSrc;
        int copyWidth;
        x += xBias;
        y += yBias;
        int pdst;
        int srcOff;
        int srcBitOff;
        int srcWord;
        int mask;
        int lastChunkMask;

        // One stipple row serves the whole span, derived by GC.computeOffset from the surface y,
        // pattern origin and stipple height.
        yOriginInSrc = GC.computeOffset(y, patOriginInSrc.y, sh);

        while (width > 0) {
            xOriginInSrc = GC.computeOffset(x, patOriginInSrc.x, sw);
            // With sw=16, column 10 and width 20, this pass covers 6 pixels and the next starts 6
            // further on; progress needs computeOffset to return a column below sw.
            copyWidth = Math.min(width, sw - xOriginInSrc);
            pdst = (y * dstride) + x;
            // Column c lies in word c >> 5 under mask 1 << (31 - c % 32); column 37 is word 1, bit
            // offset 5, first mask 1 << 26.
            srcOff = (yOriginInSrc * sstride) + (xOriginInSrc >> 5);
            srcBitOff = xOriginInSrc & (CHUNK_SIZE-1);
            int width1 = copyWidth;

            // srcOff advances so later loops read the next word; the loop also ends if the pass
            // finishes within this word.
            if (srcBitOff > 0) {
                // Partial first source word
                srcWord = srcRawStorage[srcOff++];
                for (mask = 1 << (CHUNK_SIZE - 1 - srcBitOff);
                     mask != 0 && width1 > 0;
                     mask >>>= 1, width1--) {
                    if ((srcWord & mask) != 0) {
                        dstRawStorage[pdst] = (dstRawStorage[pdst] & reducedAnd) ^ reducedXor;
                    } else {
                        // Background pixels keep their existing bits and gain those of
                        // reducedBgXor.
                        dstRawStorage[pdst] |= reducedBgXor;
                    }
                    pdst++;
                }
            }

            // Each full word covers 32 pixels, high bit first.
            while (width1 >= CHUNK_SIZE) {
                // Process whole words
                width1 -= CHUNK_SIZE;
                srcWord = srcRawStorage[srcOff++];
                for (mask = HIGH_ORDER_BIT;
                     mask != 0 ;
                     mask >>>= 1) {
                    if ((srcWord & mask) != 0) {
                        dstRawStorage[pdst] = (dstRawStorage[pdst] & reducedAnd) ^ reducedXor;
                    } else {
                        dstRawStorage[pdst] |= reducedBgXor;
                    }
                    pdst++;
                }
            }

            if (width1 > 0) {
                // Partial last source word: only the top width1 bits are used
                lastChunkMask = 1 << ((CHUNK_SIZE - width1) - 1);
                // No later word is read in this pass, so srcOff is left as is.
                srcWord = srcRawStorage[srcOff];

                for (mask = HIGH_ORDER_BIT;
                     mask != lastChunkMask;
                     mask >>>= 1) {
                    if ((srcWord & mask) != 0) {
                        dstRawStorage[pdst] = (dstRawStorage[pdst] & reducedAnd) ^ reducedXor;
                    } else {
                        dstRawStorage[pdst] |= reducedBgXor;
                    }
                    pdst++;
                }
            }
            // computeOffset is applied again to the advanced x, so the pattern repeats along long
            // spans.
            width -= copyWidth;
            x += copyWidth;
        }
    }
}
