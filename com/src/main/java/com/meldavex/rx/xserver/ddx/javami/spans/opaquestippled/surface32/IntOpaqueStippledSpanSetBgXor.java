/*
 * Fills spans with an opaque stipple on a surface of 32-bit int pixels. A pixel under a 1 bit of
 * the stipple gets the foreground reduced AND then XOR, and a pixel under a 0 bit is only XORed
 * with the background reduced XOR. validate must run before fillSpans: it caches these values and
 * the composite clip, and reloads the stipple pixmap, its size and the pattern origin on first use
 * or when the stipple or its origin changes. fillSpans locks both surfaces, runs the span list
 * once per clip box, and clips each span to the box for execute, which reads stipple bits high bit
 * first and wraps at the stipple width. The drawn bounding box, limited to the clip, is then
 * marked dirty.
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

public class IntOpaqueStippledSpanSetBgXor implements IGCOpsFillSpans {

    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;
    private int dstPixelStride;
    private int[] dstRawStorage;
    protected int[] srcRawStorage;
    /**
     * Foreground pair, applied as (dst & reducedAnd) ^ reducedXor where the stipple bit is 1.
     */
    private int reducedAnd;
    private int reducedXor;
    /**
     * Background value, applied with no AND step, so pixels under 0 bits are toggled by this mask.
     */
    private int reducedBgXor;
    /**
     * Drawable origin within the backing surface. fillSpans sets it, and execute and the dirty
     * bounds add it to span coordinates.
     */
    private int xBias;
    private int yBias;
    /**
     * Surface-space bounding box of the pixels drawn in one fillSpans call, exclusive at right and
     * bottom. It starts from MAX/MIN sentinels so that a call that draws nothing can be
     * recognized.
     */
    private int dirtyX1, dirtyX2, dirtyY1, dirtyY2;
    private Region compositeClip;

    private static final Set<GCChangeAttributes> STIPPLE_FILL_SET = EnumSet.of(
            GCChangeAttributes.GCStipple, GCChangeAttributes.GCTileStipXOrigin, GCChangeAttributes.GCTileStipYOrigin
    );

    protected ISurfaceBuffer src;
    protected int sstride, dstride;
    protected IHasSurface surfaceSrc;
    protected int sw, sh;
    /**
     * Stipple origin in surface coordinates, matching the coordinates execute uses.
     */
    protected Point patOriginInSrc;
    /**
     * When non-null, fillSpans reads this array with replicatedStride instead of the source
     * buffer. validate clears it whenever the stipple is reloaded.
     */
    protected int[] replicatedSrc;
    protected int replicatedStride;

    static final int CHUNK_SIZE = 32;
    /**
     * First bit used from each stipple word, since columns run from bit 31 down to bit 0.
     */
    static final int HIGH_ORDER_BIT = 0x80000000;

    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
        reducedAnd = gc.getReducedAND();
        reducedXor = gc.getReducedXOR();
        reducedBgXor = gc.getReducedBgXOR();

        // Re-read on every validate, while the stipple state below is refreshed only when it
        // changes.
        compositeClip = gc.getBackedCompositeClip();


        //
        // Only refresh the stipple source when the GC's stipple properties change
        //
        if (surfaceSrc == null || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET)) {
            // Invalidate the cached replicated stipple.
            replicatedSrc = null;
            Pixmap pixmap = gc.getStipplePixmap();
            assert pixmap != null;

            sw = pixmap.getWidth();
            sh = pixmap.getHeight();

            surfaceSrc = pixmap.getDDXDrawable();


            // compute pattern origin in source coordinates
            Point patternShift = getDstOriginToSurfaceOffset(gc);

            // Example: a stipple origin of (3, 4) on a drawable placed at (100, 50) in its surface
            // gives (103, 54).
            patOriginInSrc = new Point(
                    gc.getTileStippleOrigin().x + patternShift.x,
                    gc.getTileStippleOrigin().y + patternShift.y
            );
        }
    }


    /**
     * The translated empty rectangle at (0, 0) gives the shift between drawable and surface
     * coordinates.
     */
    private Point getDstOriginToSurfaceOffset(GC gc) {
        // Point by which dst origin is translated inside of backed surface
        XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface(new XRectangle(0, 0, 0, 0), gc);
        return new Point(dstBorderOffset.getX(), dstBorderOffset.getY());
    }


    @Override
    public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted) {
        surfaceOwner = pDraw.getDDXDrawable();
        try {
            surfaceSrc.acquireDrawingSurface();

            src = surfaceSrc.getBuffer();
            // Shifted right by two so that sstride counts the int words per stipple row that
            // execute indexes with.
            sstride = src.getStride() >> 2;
            srcRawStorage = replicatedSrc == null
                    ? (int[])src.getRawStorage()
                    : replicatedSrc;
            if (replicatedSrc != null) sstride = replicatedStride;

            surfaceOwner.acquireDrawingSurface();

            surfaceBuffer = surfaceOwner.getBuffer();
            dstPixelStride = surfaceBuffer.getPixelStride();
            dstride = dstPixelStride;
            dstRawStorage = (int[])surfaceBuffer.getRawStorage();

            // The surface position of the drawable's (0, 0) becomes the bias for every span.
            Point p = surfaceOwner.convertPointToSurface(new Point());

            xBias = p.x;
            yBias = p.y;

            dirtyX1 = Integer.MAX_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;

            // Each clip box walks every span again after a rewind, drawing only the part of each
            // span inside that box.
            for (Box box : compositeClip) {
                spanIterator.rewind();
                fillClippedSpans(spanIterator, box);
            }

            // An untouched sentinel means nothing was drawn, so no region is dirtied.
            if (dirtyX1 != Integer.MAX_VALUE) {
                RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(
                        new Box(dirtyX1,dirtyY1,dirtyX2,dirtyY2));
                // The bounding box is cut down to the surface-space clip, because it can include
                // gaps between clip boxes.
                dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
                surfaceOwner.dirtyRegion(dirtyArea);
            }

        } finally {
            surfaceSrc.releaseDrawingSurface();
            surfaceOwner.releaseDrawingSurface();
        }
    }


    private void fillClippedSpans(SpanIterator spanIterator, Box box) {
        while (spanIterator.isCurrentSpanValid()) {
            int row = spanIterator.getY();
            if (row < box.getY1() || row >= box.getY2()) {
                spanIterator.advanceToNextSpan();
                continue;
            }

            int x = spanIterator.getX();
            int lastCol = x + spanIterator.getWidth();
            // lastCol is exclusive. Spans lying fully outside the box horizontally are skipped.
            if (lastCol < box.getX1() || x >= box.getX2()) {
                spanIterator.advanceToNextSpan();
                continue;
            }

            // Example: a span at x=5 of width 10 against a box from 8 to 12 becomes x=8,
            // lastCol=12, and 4 pixels are drawn.
            if (x < box.getX1()) {
                x = box.getX1();
            }
            if (lastCol > box.getX2()) {
                lastCol = box.getX2();
            }

            int biasRow = row + yBias;
            int biasCol = x + xBias;
            int biasLastCol = lastCol + xBias;
            if (dirtyX1 > biasCol) dirtyX1 = biasCol;
            if (dirtyX2 < biasLastCol) dirtyX2 = biasLastCol;
            if (dirtyY1 > biasRow) dirtyY1 = biasRow;
            // Keeps the bottom edge one past the lowest drawn row.
            if (dirtyY2 <= biasRow) dirtyY2 = (biasRow + 1);

            int width = lastCol - x;
            execute(x,row,width);

            spanIterator.advanceToNextSpan();
        }
    }

    /**
     * Draws width pixels from drawable coordinates (x, y) using the state set up by fillSpans.
     */
    public void execute(int x, int y, int width) {
        x += xBias;
        y += yBias;

        // The stipple row is fixed for the whole span, so it is computed once from the surface
        // row, the origin and the stipple height.
        int yOriginInSrc = GC.computeOffset(y, patOriginInSrc.y, sh);

        // Each pass draws up to the stipple's right edge, then continues from a recomputed column
        // so the pattern wraps. Example: sw=16, column 10 and width 20 draw 6 pixels, then the
        // rest from x+6.
        while (width > 0) {
            int xOriginInSrc = GC.computeOffset(x, patOriginInSrc.x, sw);

            /*
             Compute the maximum number of pixels that can be stippled
              before the working data will have to be reset
            */
            int copyWidth = Math.min(width, sw - xOriginInSrc);

            //  Copy the width bits begining from (x,y) to (x+copyWidth-1, y)
            int pdst = y * dstride + x;

            // Get address of starting stipple and initialize offset
            int srcOff = yOriginInSrc * sstride + (xOriginInSrc >> 5);
            // Example: column 37 selects word 1 (37 >> 5) and bit offset 5, so the leading mask
            // starts at 1 << 26.
            int srcBitOff = xOriginInSrc & 0x1F;
            int width1 = copyWidth;

            // Process scanline with odd-bits
            if (srcBitOff > 0) {
                // Current source word
                int b = srcRawStorage[srcOff++];
                // Finishes the current partly used word. The loop ends at the end of the span or
                // once the mask shifts out past bit 0.
                for (int m = 1 << (31 - srcBitOff); width1 > 0 && m != 0;) {
                    // Since & binds tighter than ^, a 1 bit gives (dst & reducedAnd) ^ reducedXor,
                    // while a 0 bit only XORs with reducedBgXor.
                    if ((b & m) != 0)
                        dstRawStorage[pdst] = dstRawStorage[pdst] & reducedAnd ^ reducedXor;
                    else
                        dstRawStorage[pdst] = dstRawStorage[pdst] ^ reducedBgXor;

                    pdst++;
                    width1--;
                    m = m >>> 1; // next bit
                }
            }

            //  process a scanline aligned on a source word boundary
            while (width1 >=  CHUNK_SIZE) {
                width1 -= CHUNK_SIZE;
                int b = srcRawStorage[srcOff++];

                // The shift must be >>>, because >> would copy the sign bit of 0x80000000, keep m
                // non-zero forever and never end the 32-pixel loop.
                for(int m = HIGH_ORDER_BIT; m != 0;) {
                    if ((b & m) != 0)
                        dstRawStorage[pdst] = dstRawStorage[pdst] & reducedAnd ^ reducedXor;
                    else
                        dstRawStorage[pdst] = dstRawStorage[pdst] ^ reducedBgXor;

                    pdst++;
                    m = m >>> 1; // next bit
                }
            }

            // Process scanline with trailing bits
            if (width1 > 0) {
                // Drawing stops when the mask reaches this bit, so bits 31 down to 32 - width1 are
                // used. Example: width1=5 gives endmask 1 << 26 and draws bits 31 to 27.
                int endmask = 1 << (32 - width1 - 1);
                int b = srcRawStorage[srcOff]; // Current source word
                for (int m = HIGH_ORDER_BIT; m != endmask; ) {
                    if ((b & m) != 0)
                        dstRawStorage[pdst] = dstRawStorage[pdst] & reducedAnd ^ reducedXor;
                    else
                        dstRawStorage[pdst] = dstRawStorage[pdst] ^ reducedBgXor;

                    pdst++;
                    m = m >>> 1; // next bit
                }
            }

            // pdst has moved exactly copyWidth pixels across the three loops, so x and width move
            // on to the next repeat.
            width -= copyWidth;
            x += copyWidth;
        }
    }
}
