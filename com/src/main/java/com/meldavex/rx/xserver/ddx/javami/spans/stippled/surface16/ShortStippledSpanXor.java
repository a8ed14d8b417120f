/*
 * XOR-fills spans on a 16-bit surface held as a short array, through a one-bit stipple pattern.
 * fillSpans relies on state that validate sets: the GC's reduced XOR value and composite clip and,
 * on the first call or when the stipple or its origin changes, the stipple size, source surface
 * and pattern origin in surface coordinates. fillSpans acquires the stipple and destination
 * surfaces and runs every span against each clip box. fillClippedSpans crops each span and widens
 * a dirty bounding box, and execute walks the stipple bits from the most significant bit down,
 * XOR-ing each pixel whose bit is set. The dirty box, cut back to the composite clip, is reported
 * to the destination before both surfaces are released.
 */
package com.meldavex.rx.xserver.ddx.javami.spans.stippled.surface16;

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
 * Fills spans on a 16-bit surface by XOR-ing the reduced pixel value wherever the stipple bit is set.
 */
public class ShortStippledSpanXor implements IGCOpsFillSpans {
    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;
    private int dstPixelStride;
    /**
     * Destination pixels, one short each, indexed as row * dstride + column in surface
     * coordinates.
     */
    private short[] dstRawStorage;
    /**
     * Stipple bits packed 32 per int, most significant bit first, with sstride words per row.
     */
    private int[] srcRawStorage;
    private short reducedXor;
    /**
     * Offset from drawable to surface coordinates, taken from the destination's origin at each
     * fillSpans call.
     */
    private int xBias;
    private int yBias;
    /**
     * Dirty bounds in surface coordinates, with X2 and Y2 exclusive; reset to sentinels at the
     * start of each fill.
     */
    private int dirtyX1, dirtyX2;
    private int dirtyY1, dirtyY2;
    private Region compositeClip;

    /**
     * A change to any of these makes validate reload the stipple source, size and pattern origin.
     */
    private final static Set<GCChangeAttributes> STIPPLE_FILL_SET = EnumSet.of(GCChangeAttributes.GCStipple,
            GCChangeAttributes.GCTileStipXOrigin, GCChangeAttributes.GCTileStipYOrigin);
    
    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
        reducedXor = (short)gc.getReducedXOR();
        compositeClip = gc.getBackedCompositeClip();

        // Source state is rebuilt only on the first call or on a stipple or origin change, so it
        // survives unrelated GC changes.
        if (surfaceSrc == null || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET)) {
            replicatedSrc = null; // ensure replicated source is replaced
            Pixmap pixmap = gc.getStipplePixmap();

            assert pixmap != null;

            sw = pixmap.getWidth();
            sh = pixmap.getHeight();
            surfaceSrc = pixmap.getDDXDrawable();

            // Adding the drawable-to-surface offset lets execute compare surface positions
            // directly with the pattern origin.
            Point patternShift = getDstOriginToSurfaceOffset(gc);
            patOriginInSrc = new Point(gc.getTileStippleOrigin().x + patternShift.x, gc.getTileStippleOrigin().y
                    + patternShift.y);
        }
    }

    /**
     * Translates an empty rectangle at the drawable origin through the GC, so its corner is the
     * drawable-to-surface offset.
     */
    private Point getDstOriginToSurfaceOffset(GC gc) {
        // ugly way of getting translation in there
        XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface(new XRectangle(0, 0, 0, 0), gc);

        return new Point(dstBorderOffset.getX(), dstBorderOffset.getY());
    }

    @Override
    public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted) {
        surfaceOwner = pDraw.getDDXDrawable();

        try {
            surfaceSrc.acquireDrawingSurface();
            src = surfaceSrc.getBuffer();
            // Shifted right by two to count in 32-bit words; replaced by replicatedStride when
            // replicatedSrc is set.
            sstride = src.getStride() >> 2;
            srcRawStorage = replicatedSrc == null ? (int[])src.getRawStorage() : replicatedSrc;
            if (replicatedSrc != null) {
                sstride = replicatedStride;
            }

            surfaceOwner.acquireDrawingSurface();
            surfaceBuffer = surfaceOwner.getBuffer();
            dstPixelStride = surfaceBuffer.getPixelStride();
            dstride = dstPixelStride;
            dstRawStorage = (short[])surfaceBuffer.getRawStorage();

            // The surface position of the drawable's origin is the bias added to every span
            // coordinate.
            Point p = surfaceOwner.convertPointToSurface(new Point());
            xBias = p.x;
            yBias = p.y;

            // Sentinels mean no span has been filled yet; the first filled span overwrites all
            // four.
            dirtyX1 = Integer.MAX_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;

            // Each clip box sees the whole span list again, so the iterator is rewound before
            // every pass.
            for (Box box : compositeClip) {
                spanIterator.rewind();
                fillClippedSpans(spanIterator, box);
            }

            // If no span met any box, the sentinel remains and no dirty region is reported.
            if (dirtyX1 != Integer.MAX_VALUE) {
                RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
                // The bounding box can cover gaps between clip boxes, so it is cut back to the
                // clip in surface coordinates.
                dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));

                surfaceOwner.dirtyRegion(dirtyArea);
            }

        }
        finally {
            // Runs even when the fill throws, releasing both surfaces acquired above.
            surfaceSrc.releaseDrawingSurface();
            surfaceOwner.releaseDrawingSurface();
        }
    }

    private void fillClippedSpans(SpanIterator spanIterator, Box box) {
        while (spanIterator.isCurrentSpanValid()) {
            int row = spanIterator.getY(); // Includes translation already for GC
            // Rows are half-open: a row equal to Y2 lies outside the box.
            if (row >= box.getY1() && row < box.getY2()) {
                int x = spanIterator.getX(); // Includes translation already for GC
                int lastCol = x + spanIterator.getWidth();

                // Example: a span at x 5 of width 10 ends at 15; against a box from 8 to 12 it is
                // cropped to 8..12, and execute gets width 4.
                if (lastCol >= box.getX1() && x < box.getX2()) {
                    // Crop span against box
                    if (x < box.getX1()) {
                        x = box.getX1();
                    }
                    if (lastCol > box.getX2()) {
                        lastCol = box.getX2();
                    }

                    // Translate to surface for fill
                    int biasRow = row + yBias;
                    int biasCol = x + xBias;
                    int biasLastCol = lastCol + xBias;

                    // This operates in the surface coordinate space, hence the bias here
                    if (dirtyX1 > biasCol) {
                        dirtyX1 = biasCol;
                    }
                    if (dirtyX2 < biasLastCol) {
                        dirtyX2 = biasLastCol;
                    }
                    if (dirtyY1 > biasRow) {
                        dirtyY1 = biasRow;
                    }
                    // Y2 is exclusive, so a row at 20 raises it to 21.
                    if (dirtyY2 <= biasRow) {
                        dirtyY2 = biasRow + 1;
                    }

                    int width = lastCol - x;
                    // Passes drawable coordinates; execute adds the bias itself.
                    execute(x, row, width);
                }
            }

            spanIterator.advanceToNextSpan();
        }
    }

    protected ISurfaceBuffer src;
    protected int sstride, dstride;
    protected IHasSurface surfaceSrc;
    protected int sw, sh;

    protected Point patOriginInSrc;

    protected int[] replicatedSrc;
    protected int replicatedStride;

    // Process 32 bits at a time
    static final int CHUNK_SIZE =    32;
    /**
     * Masks start here and move right with >>>, which shifts in zeros, so a mask reaches 0 after
     * 32 steps; >> would sign-extend and never end.
     */
    static final int HIGH_ORDER_BIT =0x80000000;

    public void execute(int x, int y, int width) {
        x += xBias;
        y += yBias;

        // The pattern row depends only on y, so it is computed once for the whole span.
        final int yOriginInSrc = GC.computeOffset(y, patOriginInSrc.y, sh);

        while (width > 0) {
            final int xOriginInSrc = GC.computeOffset(x, patOriginInSrc.x, sw);
            // Each pass stops at the right edge of the pattern row; the next pass continues from
            // the pattern column for the advanced x.
            final int copyWidth = Math.min(width, sw - xOriginInSrc);

            int pdst = (y * dstride + x); // pixel offset in dest

            // word offset into srcRawStorage where source bits start
            int srcOff = yOriginInSrc * sstride + (xOriginInSrc >> 5);

            // 0-31 bit offset within the first source word
            int srcBitOff = xOriginInSrc & 31;
            // Example: pattern column 37 starts in word 1 of the row, at bit offset 5.
            int width1 = copyWidth;

            if (srcBitOff > 0) { // we have a partial first chunk
                int srcWord = srcRawStorage[srcOff++];

                // Skips the word's remaining 32 - srcBitOff pixels at once; width1 may go
                // negative, which only keeps the later loops from running.
                if (srcWord == 0) { // no pixels set, skip the rest of this word
                    int b = CHUNK_SIZE - srcBitOff;
                    pdst += b;
                    width1 -= b;
                }
                else {
                    // Shift binds looser than subtraction, so this is 1 << (31 - srcBitOff); bit
                    // offset 5 gives bit 26.
                    int bitMask = 1 << 31 - srcBitOff; // bit offset in word (high-order first)

                    // Stops at the word's low bit or when the pass runs out of pixels, whichever
                    // comes first.
                    while (bitMask != 0 && width1 > 0) {
                        if ((srcWord & bitMask) != 0) {
                            dstRawStorage[pdst] ^= reducedXor;
                        }
                        bitMask >>>= 1;
                        pdst++;
                        width1--;
                    }
                }
            }

            // Each whole word covers exactly 32 pixels, so width1 is reduced before the word is
            // read.
            while (width1 >= CHUNK_SIZE) { // our second segment starts on a chunk boundary
                width1 -= CHUNK_SIZE;
                int srcWord = srcRawStorage[srcOff++];

                if (srcWord == 0) { // no pixels set
                    pdst += CHUNK_SIZE;
                    continue;
                }

                for (int bitMask = HIGH_ORDER_BIT; bitMask != 0; bitMask >>>= 1) {
                    if ((srcWord & bitMask) != 0) {
                        dstRawStorage[pdst] ^= reducedXor;
                    }

                    pdst++;
                }
            }

            if (width1 > 0) { // finish up the straggler
                // Leaves width1 bits to visit: with width1 3 the mask is bit 28, so the loop
                // covers bits 31, 30 and 29.
                int bitMask = 1 << 32 - width1 - 1;
                int srcWord = srcRawStorage[srcOff];

                if (srcWord != 0) {
                    for (int b = HIGH_ORDER_BIT; b != bitMask; b >>>= 1) { // from MSB
                        if ((srcWord & b) != 0) { // matching opaque bit from pattern
                            dstRawStorage[pdst] ^= reducedXor;
                        }

                        pdst++;
                    }
                }
            }

            // After the final pass the loop ends because width reaches 0.
            width -= copyWidth;
            x += copyWidth;
        }
    }
}
