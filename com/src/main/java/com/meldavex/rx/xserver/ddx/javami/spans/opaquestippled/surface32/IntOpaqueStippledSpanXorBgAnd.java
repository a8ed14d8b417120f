/*
 * Fills spans of a 32-bit-per-pixel surface with an opaque stipple: a set stipple bit XORs the
 * destination pixel with the GC's reduced XOR value, and a clear bit ANDs it with the reduced
 * background AND value. validate caches those values and the composite clip. When the stipple or
 * its origin has changed, it also caches the stipple's size, its surface and the pattern origin,
 * so it must run before fillSpans. fillSpans locks the stipple and destination surfaces and walks
 * every span once per clip box, passing each clipped piece to execute. It then marks the touched
 * area, cut to the clip, as dirty.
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

public class IntOpaqueStippledSpanXorBgAnd implements IGCOpsFillSpans {
    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;

    private int dstPixelStride;
    /**
     * Destination pixels, one int each, indexed as row * dstride + column in surface coordinates.
     */
    private int[] dstRawStorage;

    /**
     * Stipple bits read by execute: the stipple surface's own array, or replicatedSrc when that is
     * set.
     */
    protected int[] srcRawStorage;


    /**
     * Per-pixel operands refreshed by every validate: set stipple bits XOR with reducedXor, clear
     * bits AND with reducedBgAnd.
     */
    private int reducedXor;
    private int reducedBgAnd;

    /**
     * Offset from drawable to surface coordinates, taken in fillSpans from the surface position of
     * point (0,0) and added to every span position and dirty bound.
     */
    private int xBias, yBias;

    /**
     * Bounding box of written pixels in surface coordinates, with X2 and Y2 exclusive; fillSpans
     * resets it to MAX/MIN sentinels, so dirtyX1 left at Integer.MAX_VALUE means nothing was
     * drawn.
     */
    private int dirtyX1, dirtyX2, dirtyY1, dirtyY2;

    private Region compositeClip;

    /**
     * GC changes that make validate reload the stipple and recompute the pattern origin.
     */
    private static final Set<GCChangeAttributes> STIPPLE_FILL_SET = EnumSet.of(
            GCChangeAttributes.GCStipple, GCChangeAttributes.GCTileStipXOrigin,
            GCChangeAttributes.GCTileStipYOrigin
    );


    protected ISurfaceBuffer src;
    /**
     * Source row length in ints: the buffer's stride shifted right by two, or replicatedStride
     * when a replicated copy is used.
     */
    protected int sstride;
    protected int dstride;
    protected IHasSurface surfaceSrc;
    protected int sw, sh;   // width and height of the stipple pixmap
    /**
     * Stipple origin moved into the same surface coordinates execute works in, so pattern columns
     * line up with the biased x and y.
     */
    protected Point patOriginInSrc;
    protected int [] replicatedSrc;
    protected int replicatedStride;

    /**
     * Stipple bits per int word; HIGH_ORDER_BIT holds the leftmost pixel of each word.
     */
    static final int CHUNK_SIZE = 32;
    static final int HIGH_ORDER_BIT = 0x80000000;


    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
        reducedXor = gc.getReducedXOR();
        reducedBgAnd = gc.getReducedBgAND();
        compositeClip = gc.getBackedCompositeClip();

        // The stipple is read on the first validate or when the stipple or its origin changes;
        // otherwise the cached size, surface and origin are kept.
        if (surfaceSrc == null || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET)) {
            // Any replicated copy was built from the old stipple, so it is dropped.
            this.replicatedSrc = null;
            Pixmap pixmap = gc.getStipplePixmap();
            assert pixmap != null;

            sw = pixmap.getWidth(); sh = pixmap.getHeight();
            surfaceSrc = pixmap.getDDXDrawable();

            Point patternShift = getDstOriginToSurfaceOffset(gc);
            // Example: a stipple origin of (3,4) on a drawable at surface offset (100,50) gives a
            // pattern origin of (103,54).
            patOriginInSrc = new Point(
                    gc.getTileStippleOrigin().x + patternShift.x,
                    gc.getTileStippleOrigin().y + patternShift.y
            );
        }
    }

    private Point getDstOriginToSurfaceOffset(GC gc) {
        // Converting an empty rectangle at the drawable's origin yields the drawable's offset
        // within its surface.
        XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface(new XRectangle(0,0,0,0), gc);
        return new Point(dstBorderOffset.getX(), dstBorderOffset.getY());
    }

    @Override
    public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted) {
        // The destination comes from each call, while the stipple source comes from the last
        // validate.
        surfaceOwner = pDraw.getDDXDrawable();
        // Both surfaces are released in finally, so an exception while filling still unlocks them.
        try {
            surfaceSrc.acquireDrawingSurface();
            src = surfaceSrc.getBuffer();
            sstride = src.getStride() >> 2;
            srcRawStorage = replicatedSrc == null ? (int[]) src.getRawStorage() : replicatedSrc;
            if (replicatedSrc != null) {
                sstride = replicatedStride;
            }

            surfaceOwner.acquireDrawingSurface();

            surfaceBuffer = surfaceOwner.getBuffer();

            dstPixelStride = surfaceBuffer.getPixelStride();
            dstride = dstPixelStride;
            dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
            Point p = surfaceOwner.convertPointToSurface(new Point());
            xBias = p.x;
            yBias = p.y;

            dirtyX1 = Integer.MAX_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;

            // Each clip box sees the whole span list, so the iterator is rewound before every box;
            // a span crossing several boxes is drawn piece by piece.
            for (Box box : compositeClip) {
                spanIterator.rewind();
                fillClippedSpans(spanIterator, box);
            }

            // The dirty box is built only if some span met a box, and it is cut to the clip in
            // surface coordinates so pixels outside the clip are not reported.
            if (dirtyX1 != Integer.MAX_VALUE) {
                RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(
                        new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
                dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
                surfaceOwner.dirtyRegion(dirtyArea);
            }
        } finally {
            surfaceSrc.releaseDrawingSurface();
            surfaceOwner.releaseDrawingSurface();
        }
    }

    /**
     * Draws every span that meets one box, trims its ends to the box, grows the dirty bounds, and
     * calls execute with unbiased coordinates. Example: a span at x=10 with width 40, on a box
     * covering x 20 to 40, becomes x=20 with width 20.
     */
    private void fillClippedSpans(SpanIterator spanIterator, Box box) {
        while (spanIterator.isCurrentSpanValid()) {
            int row = spanIterator.getY();

            if (row >= box.getY1() && row < box.getY2()) {
                int x = spanIterator.getX();
                int lastCol = x + spanIterator.getWidth();

                if (lastCol >= box.getX1() && x < box.getX2()) {
                    if (x < box.getX1()) {
                        x = box.getX1();
                    }

                    if (lastCol > box.getX2()) {
                        lastCol = box.getX2();
                    }

                    int biasRow = row + yBias;
                    int biasCol = x + xBias;
                    int biasLastCol = lastCol + xBias;

                    if (dirtyX1 > biasCol) {
                        dirtyX1 = biasCol;
                    }
                    if (dirtyX2 < biasLastCol) {
                        dirtyX2 = biasLastCol;
                    }
                    if (dirtyY1 > biasRow) {
                        dirtyY1 = biasRow;
                    }
                    // Y2 is exclusive, so a row at surface y 7 raises dirtyY2 to 8.
                    if (dirtyY2 <= biasRow) {
                        dirtyY2 = biasRow + 1;
                    }

                    int width = lastCol - x;
                    execute(x, row, width);
                }
            }

            spanIterator.advanceToNextSpan();
        }
    }


    /**
     * Fills one span with the stipple pattern. Pixels under set stipple bits
     * are XORed with the reduced foreground value, pixels under clear bits
     * are ANDed with the reduced background value.
     *
     * @param x        column where the span begins
     * @param y        row where the span occurs
     * @param width    number of pixels in the span
     */
    public void execute(int x, int y, int width) {
        // Bias the drawing coordinates
        x += xBias;
        y += yBias;

        // The stipple row is fixed for the whole span; only the column is recomputed on each pass.
        int yOriginInSrc = GC.computeOffset(y, patOriginInSrc.y, sh);

        // iterate over each repetition of the stipple pattern along the span
        while (width > 0) {
            int xOriginInSrc = GC.computeOffset( x, patOriginInSrc.x, sw);

            // Each pass stops at the end of the stipple row or of the span; with sw 40 and
            // xOriginInSrc 37, copyWidth is at most 3.
            int copyWidth = Math.min( width, sw - xOriginInSrc );

            int pdst = y * dstride + x;
            // Stipple bits are packed 32 per int: xOriginInSrc >> 5 picks the word, and the low
            // five bits pick a bit counted from the high end.
            int srcOff = yOriginInSrc * sstride + (xOriginInSrc >> 5);
            int srcBitOff = xOriginInSrc & 0x1F;
            int width1 = copyWidth;

            // Leading partial word: offset 5 tests bit 1 << 26 first, and the loop stops at the
            // word's end or when the piece runs out.
            if (srcBitOff > 0) {
                int srcWord = srcRawStorage[ srcOff++ ];
                for (int i = 1 << (32 - 1 - srcBitOff); i != 0 && width1 > 0; i >>>= 1, width1--) {
                    if ((srcWord & i) != 0) {
                        dstRawStorage[pdst] ^= reducedXor;
                    } else {
                        dstRawStorage[pdst] &= reducedBgAnd;
                    }
                    pdst++;
                }
            }

            // Whole words, 32 pixels each, tested from the high bit down.
            while (width1 >= CHUNK_SIZE) {
                width1 -= CHUNK_SIZE;

                int srcWord = srcRawStorage[ srcOff++ ];

                for (int i = HIGH_ORDER_BIT; i != 0; i >>>= 1) {
                    if ((srcWord & i) != 0) {
                        dstRawStorage[pdst] ^= reducedXor;
                    } else {
                        dstRawStorage[pdst] &= reducedBgAnd;
                    }
                    pdst++;
                }
            }

            if (width1 > 0) {
                // partial trailing word
                int lastChunkMask = 1 << (32 - width1 - 1);
                // The loop stops on mask 1 << (31 - width1), so width1 = 3 tests only bits 31, 30
                // and 29.
                int srcWord = srcRawStorage[ srcOff ];

                for (int i = HIGH_ORDER_BIT; i != lastChunkMask; i >>>= 1) {
                    if ((srcWord & i) != 0) {
                        dstRawStorage[pdst] ^= reducedXor;
                    } else {
                        dstRawStorage[pdst] &= reducedBgAnd;
                    }
                    pdst++;
                }
            }

            // Steps past the piece just drawn; the next pass recomputes the pattern column from
            // the new x.
            width -= copyWidth;
            x += copyWidth;
        }
    }

}
