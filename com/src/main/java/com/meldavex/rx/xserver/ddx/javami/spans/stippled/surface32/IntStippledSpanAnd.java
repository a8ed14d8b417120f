/*
 * AND-fills spans on a 32-bit surface held as an int array, through a one-bit stipple pattern.
 * validate caches the GC's reduced AND value and composite clip. On the first call or when the
 * stipple or its origin changes, it also reloads the stipple size, source surface and
 * surface-space pattern origin, then calls replicateStipple, which widens patterns of at most 32
 * bits into a local copy. fillSpans reads that copy when it exists and the pixmap storage
 * otherwise. It crops every span against each clip box in fillClippedSpans and lets execute walk
 * the stipple bits from the most significant bit down, AND-ing each pixel whose bit is set. The
 * dirty bounding box, cut back to the composite clip, is reported before both surfaces are
 * released.
 */
package com.meldavex.rx.xserver.ddx.javami.spans.stippled.surface32;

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
 * Fills spans on a 32-bit surface by AND-ing the reduced pixel value wherever the stipple bit is set.
 */
public class IntStippledSpanAnd implements IGCOpsFillSpans {
    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;
    private int dstPixelStride;
    /**
     * Destination pixels, one int each, indexed as row * dstride + column in surface coordinates.
     */
    private int[] dstRawStorage;
    /**
     * Stipple bits packed 32 per int, most significant bit first; points at the replicated copy or
     * the pixmap storage.
     */
    protected int[] srcRawStorage;
    private int reducedAnd;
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
     * A change to any of these makes validate rebuild the stipple source and its replicated copy.
     */
    private final static Set<GCChangeAttributes> STIPPLE_FILL_SET = EnumSet.of(GCChangeAttributes.GCStipple,
            GCChangeAttributes.GCTileStipXOrigin, GCChangeAttributes.GCTileStipYOrigin);
    
    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
        reducedAnd = gc.getReducedAND();
        compositeClip = gc.getBackedCompositeClip();

        if (surfaceSrc == null || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET)) {
            // Cleared so that a new stipple wider than 32 bits, which replicateStipple leaves
            // alone, makes fillSpans read the pixmap storage instead of an old copy.
            replicatedSrc = null; // ensure replicated source is replaced
            Pixmap pixmap = gc.getStipplePixmap();

            assert pixmap != null;

            // Reloaded from the pixmap each time because replicateStipple overwrites sw with the
            // widened width.
            sw = pixmap.getWidth();
            sh = pixmap.getHeight();
            surfaceSrc = pixmap.getDDXDrawable();

            // Adding the drawable-to-surface offset lets execute compare surface positions
            // directly with the pattern origin.
            Point patternShift = getDstOriginToSurfaceOffset(gc);
            patOriginInSrc = new Point(gc.getTileStippleOrigin().x + patternShift.x, gc.getTileStippleOrigin().y
                    + patternShift.y);
            replicateStipple();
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
            // Shifted right by two to count 32-bit words; overridden by replicatedStride when the
            // replicated copy is in use.
            sstride = src.getStride() >> 2;
            srcRawStorage = replicatedSrc == null ? (int[])src.getRawStorage() : replicatedSrc;
            if (replicatedSrc != null) {
                sstride = replicatedStride;
            }

            surfaceOwner.acquireDrawingSurface();
            surfaceBuffer = surfaceOwner.getBuffer();
            dstPixelStride = surfaceBuffer.getPixelStride();
            dstride = dstPixelStride;
            dstRawStorage = (int[])surfaceBuffer.getRawStorage();

            // The surface position of the drawable's origin is the bias added to every span
            // coordinate.
            Point p = surfaceOwner.convertPointToSurface(new Point());
            xBias = p.x;
            yBias = p.y;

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
            if (row >= box.getY1() && row < box.getY2()) {
                int x = spanIterator.getX(); // Includes translation already for GC
                int lastCol = x + spanIterator.getWidth();

                // Example: a span at x 5 of width 10 ends at 15; against a box from 8 to 12 it is
                // cropped to 8..12 and gets width 4.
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
                    execute(x, row, width);
                }
            }

            spanIterator.advanceToNextSpan();
        }
    }

    public void replicateStipple() {
        // A pattern this narrow fits in the first word of each source row, which is the only word
        // the copy loop reads.
        if (sw <= 32) {        // only narrow stipples are replicated
            surfaceSrc.acquireDrawingSurface();
            try {
                // Replicate stipple pattern as needed, locally, for rapid source pattern access
                src = surfaceSrc.getBuffer();
                srcRawStorage = (int[]) src.getRawStorage();
                sstride = src.getStride() >> 2; // pixels * 32-bit int

                // repeat the pattern until it covers at least 128 bits
                int replicationFactor = (CHUNK_SIZE * 4 + sw - 1) / sw;
                int newWidth = replicationFactor * sw;
                int newStride = (newWidth + CHUNK_SIZE - 1) >> 5;
                replicatedStride = newStride;
                // A new Java array is zero-filled, so the copies below can be merged in with |=.
                replicatedSrc = new int[newStride * sh];

                for (int h = 0; h < sh; h++) {
                    // Selects the top sw bits: sw 5 gives 0xF8000000, and sw 32 gives all 32 bits
                    // because the long is cast to int before the shift by 0.
                    int mask = (int) ((1L << sw) - 1L) << (CHUNK_SIZE - sw); // our semi-repeated pattern mask into int
                    int srcBits32 = (srcRawStorage[h * sstride]) & mask;

                    int nBitsToReplicate = newWidth;
                    int srcOffset = h * newStride;
                    int nBitsRemainingInWord = CHUNK_SIZE;

                    while (nBitsToReplicate > 0) {
                        // Replicate srcBits32 while we still have any space on this word
                        replicatedSrc[srcOffset] |= (srcBits32 & mask) & ((1l << nBitsRemainingInWord) - 1);

                        int nBitsJustDone = Math.min(sw, nBitsRemainingInWord);
                        // The copy straddles a word boundary; after the rotations, its tail has
                        // wrapped round to the top of the int.
                        if (nBitsJustDone < sw) {
                            // Do the second part
                            srcOffset++;
                            int nLeadingBits = (sw - nBitsJustDone);

                            // We had to roll over to next int previously, eat up the leading bits
                            int leadingBitMask = (int) ((1l << nLeadingBits) - 1) << (CHUNK_SIZE - nLeadingBits);

                            replicatedSrc[srcOffset] |= (srcBits32 & mask) & leadingBitMask;

                            // Adding 32 before subtracting sw leaves the next word's free count: 2
                            // + 32 - 5 = 29.
                            nBitsRemainingInWord += CHUNK_SIZE;
                        }
                        // Scroll forward by sw bits
                        mask = Integer.rotateRight(mask, sw);
                        srcBits32 = Integer.rotateRight(srcBits32, sw);

                        nBitsToReplicate -= sw;
                        nBitsRemainingInWord -= sw;

                        // An exact fit fills the word with nothing straddling, so the next copy
                        // starts at the top of the next word.
                        if (nBitsRemainingInWord == 0) {
                            srcOffset++;
                            nBitsRemainingInWord = CHUNK_SIZE;
                        }
                    }
                }

                // newWidth is a whole multiple of the original width, so the wider row repeats the
                // same pattern; fillSpans reads it with replicatedStride.
                sw = newWidth; // replicated pattern width...
            }
            finally {
                surfaceSrc.releaseDrawingSurface();
            }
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
            // Each pass stops at the right edge of the pattern row, which is at least 128 bits
            // wide when replicated, so narrow stipples need fewer passes.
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

                    while (bitMask != 0 && width1 > 0) {
                        if ((srcWord & bitMask) != 0) {
                            dstRawStorage[pdst] &= reducedAnd;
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
                        dstRawStorage[pdst] &= reducedAnd;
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
                            dstRawStorage[pdst] &= reducedAnd;
                        }

                        pdst++;
                    }
                }
            }

            // The next pass starts at the pattern column computed for the advanced x.
            width -= copyWidth;
            x += copyWidth;
        }
    }
}
