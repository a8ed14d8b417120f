/*
 * Fills spans on a 16-bit surface with an opaque stipple: each 1-bit stipple sample chooses
 * between ANDing the destination pixel with the GC's reduced AND value and overwriting it with the
 * reduced background XOR value. validate caches the GC's reduced values and composite clip. When
 * nothing is cached yet, or the stipple or its origin changed, it also reloads the stipple's size,
 * drawable and pattern origin in surface coordinates. fillSpans must run after validate: it locks
 * the source and destination surfaces, passes every span through fillClippedSpans and execute once
 * per clip box, marks the clipped bounding box of written pixels dirty, and unlocks both surfaces.
 */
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
 * Per-fill state (buffers, strides, bias, dirty bounds) lives in fields that fillSpans sets and
 * execute reads, so execute only has valid inputs during a fillSpans call.
 */
public class ShortOpaqueStippledSpanAndBgCopy implements IGCOpsFillSpans {
    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;
    private int dstPixelStride;
    private short[] dstRawStorage;
    private int[] srcRawStorage;
    /**
     * Narrowed to 16 bits in validate to match the short pixels; the cast keeps the low 16 bits of
     * the GC value.
     */
    private short reducedAnd;
    private short reducedBgXor;
    /**
     * Surface position of the drawable's origin, added to drawable coordinates before the
     * destination array is indexed.
     */
    private int xBias;
    private int yBias;
    /**
     * Bounding box of written pixels in surface coordinates, with X2 and Y2 exclusive; the MAX/MIN
     * sentinels mean nothing was written yet.
     */
    private int dirtyX1;
    private int dirtyX2;
    private int dirtyY1;
    private int dirtyY2;
    private Region compositeClip;

    /**
     * GC changes that force the stipple pixmap to be re-read and its origin recomputed.
     */
    private static final Set<GCChangeAttributes> STIPPLE_FILL_SET = EnumSet.of(
            GCChangeAttributes.GCStipple,
            GCChangeAttributes.GCTileStipXOrigin,
            GCChangeAttributes.GCTileStipYOrigin);


    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
        reducedAnd = (short)gc.getReducedAND();
        reducedBgXor = (short)gc.getReducedBgXOR();

        compositeClip = gc.getBackedCompositeClip();

        // Stipple state reloads on the first validation (surfaceSrc still null) or when the
        // stipple or either origin coordinate changed; otherwise the earlier values carry over.
        if(surfaceSrc == null || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET)) {
            // Drop any replicated stipple data
            replicatedSrc = null;

            // Pick up the new stipple and its origin in surface coordinates
            Pixmap pixmap = gc.getStipplePixmap();
            // The assert fires only with assertions enabled; otherwise a null pixmap fails with a
            // NullPointerException on the next line.
            assert pixmap != null;
            sw = pixmap.getWidth();
            sh = pixmap.getHeight();
            surfaceSrc = pixmap.getDDXDrawable();
            Point patternShift = getDstOriginToSurfaceOffset(gc);
            // Example: GC origin (3,4) and a drawable origin at surface offset (100,50) give a
            // pattern origin of (103,54).
            patOriginInSrc = new Point(gc.getTileStippleOrigin().x + patternShift.x,
                gc.getTileStippleOrigin().y + patternShift.y);
        }
    }

    private Point getDstOriginToSurfaceOffset(GC gc) {
        // Converting an empty rectangle at (0,0) yields where the drawable's origin sits inside
        // the surface.
        XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface(new XRectangle(0, 0, 0, 0), gc);
        return new Point(dstBorderOffset.getX(), dstBorderOffset.getY());
    }

    @Override
    public void fillSpans(Drawable pDraw, final SpanIterator spanIterator, boolean fSorted) {
        surfaceOwner = pDraw.getDDXDrawable();

        try {
            // The source is locked before the destination, and the finally block releases both.
            surfaceSrc.acquireDrawingSurface();

            src = surfaceSrc.getBuffer();
            // Shifted right by 2 so that sstride counts int words per stipple row, which is how
            // execute indexes srcRawStorage.
            sstride = src.getStride() >> 2;
            // When replicated stipple data is present, it and replicatedStride replace the
            // buffer's storage and stride.
            srcRawStorage = replicatedSrc == null ? (int[]) src.getRawStorage() : replicatedSrc;
            if(replicatedSrc != null) {
                sstride = replicatedStride;
            }

            surfaceOwner.acquireDrawingSurface();

            surfaceBuffer = surfaceOwner.getBuffer();
            dstPixelStride = surfaceBuffer.getPixelStride();
            dstride = dstPixelStride;
            // The cast requires a short[] backing store with one element per pixel; dstride is
            // measured in these elements.
            dstRawStorage = (short[])surfaceBuffer.getRawStorage();

            Point p = surfaceOwner.convertPointToSurface(new Point());

            xBias = p.x;
            yBias = p.y;

            dirtyX1 = Integer.MAX_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;

            // Process each clipping box
            for (Box box : compositeClip) {
                // Each box walks the whole span list again, so the iterator must be rewound; a
                // span crossing several boxes is drawn once per box, clipped to each.
                spanIterator.rewind();
                fillClippedSpans(spanIterator, box);
            }

            // dirtyX1 is still at its sentinel only when no span reached any clip box, and then no
            // dirty region is reported.
            if(dirtyX1 != Integer.MAX_VALUE) {
                RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(
                    new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
                // The bounding box can cover gaps between clip boxes, so it is intersected with
                // the clip before being marked dirty.
                dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
                surfaceOwner.dirtyRegion(dirtyArea);
            }

        } finally {
            surfaceSrc.releaseDrawingSurface();
            surfaceOwner.releaseDrawingSurface();
        }
    }

    private void fillClippedSpans(final SpanIterator spanIterator, Box box) {
        // Process spans
        for (; spanIterator.isCurrentSpanValid(); spanIterator.advanceToNextSpan()) {
            int row = spanIterator.getY();

            // Short-circuit if spans are completely outside bounding box
            if(row < box.getY1() || row >= box.getY2())
                continue;

            int x = spanIterator.getX();
            int lastCol = x + spanIterator.getWidth();
            // lastCol is exclusive. A span ending exactly at X1 passes this test but clamps to
            // width zero, so execute writes nothing for it.
            if(lastCol < box.getX1() || x >= box.getX2())
                continue;

            if(x < box.getX1()) x = box.getX1();
            if(lastCol > box.getX2()) lastCol = box.getX2();

            // Apply bias and make sure pixels are dirtied
            final int biasRow = row + yBias;
            final int biasCol = x + xBias;
            final int biasLastCol = lastCol + xBias;
            if(dirtyX1 > biasCol) dirtyX1 = biasCol;
            if(dirtyX2 < biasLastCol) dirtyX2 = biasLastCol;
            if(dirtyY1 > biasRow) dirtyY1 = biasRow;
            // dirtyY2 stays exclusive: a span on row 5 with yBias 10 raises it to at least 16.
            if(dirtyY2 <= biasRow) dirtyY2 = biasRow + 1;

            // Fill span pixels
            int width = lastCol - x;
            // execute takes drawable coordinates and applies the bias itself.
            execute(x, row, width);
        }
    }

    // Buffer tiling support
    protected ISurfaceBuffer src;
    protected int sstride, dstride;
    protected IHasSurface surfaceSrc;
    protected int sw, sh;
    protected Point patOriginInSrc;
    protected int[] replicatedSrc;
    protected int replicatedStride;
    /**
     * Stipple bits are packed 32 per int, with the leftmost pixel in bit 31.
     */
    static final int CHUNK_SIZE = 32;
    /**
     * Equals Integer.MIN_VALUE; the loops shift it with >>> so it moves right down to zero, where
     * >> would keep it negative.
     */
    static final int HIGH_ORDER_BIT = (1 << (CHUNK_SIZE - 1));

    public void execute(int x, int y, int width) {
        x += xBias;
        y += yBias;
        // The stipple row is the same for the whole span because y does not change.
        int yOriginInSrc = GC.computeOffset(y, patOriginInSrc.y, sh);
        while (width > 0) {
            int xOriginInSrc = GC.computeOffset(x, patOriginInSrc.x, sw);
            // Each pass copies only up to the stipple's right edge; the loop then advances x and
            // recomputes the column, so the pattern repeats across the span.
            int copyWidth = Math.min(width, sw - xOriginInSrc);
            int pdst = y * dstride + x;
            // Example: xOriginInSrc 37 selects word 1 of the row (37>>5) and bit offset 5
            // (37&0x1F), which is tested with mask 1<<26.
            int srcOff = yOriginInSrc * sstride + (xOriginInSrc >> 5);
            int srcBitOff = xOriginInSrc & 0x1F;
            int width1 = copyWidth;

            //  first part is "one bit at a time until we're 32 bit aligned"
            //  portion of source
            if (srcBitOff > 0) {
                int srcWord = srcRawStorage[srcOff++];
                // Walks from the start bit down to bit 0 or until the width runs out; srcOff was
                // already advanced, so the word loop begins on the next word.
                for (int i = 1 << (CHUNK_SIZE-1 - srcBitOff); i != 0 && width1 > 0;
                     i >>>= 1, width1--) {
                    if ((srcWord & i) != 0) {
                        // A set bit ANDs the pixel with reducedAnd; a clear bit replaces the pixel
                        // with reducedBgXor.
                        dstRawStorage[pdst] &= reducedAnd;
                    } else {
                        dstRawStorage[pdst] = reducedBgXor;
                    }
                    pdst++;
                }
            }

            // Copy 32 bit chunks through
            for (; width1 >= CHUNK_SIZE; width1 -= CHUNK_SIZE, srcOff++) {
                int srcWord = srcRawStorage[srcOff];
                for (int i = HIGH_ORDER_BIT; i != 0; i >>>= 1) {
                    if ((srcWord & i) != 0) {
                        dstRawStorage[pdst] &= reducedAnd;
                    } else {
                        dstRawStorage[pdst] = reducedBgXor;
                    }
                    pdst++;
                }
            }

            // Flush out any remaining source bits
            if (width1 > 0) {
                // The mask sits one bit past the last bit needed: width1 = 3 gives 1<<28, so bits
                // 31, 30 and 29 are used. width1 is below 32 here, which keeps the shift between 0
                // and 30.
                int lastChunkMask = 1 << (CHUNK_SIZE - width1 - 1);
                int srcWord = srcRawStorage[srcOff];
                for (int i = HIGH_ORDER_BIT; i != lastChunkMask; i >>>= 1) {
                    if ((srcWord & i) != 0) {
                        dstRawStorage[pdst] &= reducedAnd;
                    } else {
                        dstRawStorage[pdst] = reducedBgXor;
                    }
                    pdst++;
                }
            }

            // Continues with the rest of the span, which starts again at the stipple's column for
            // the new x.
            width -= copyWidth;
            x += copyWidth;
        }
    }
}
