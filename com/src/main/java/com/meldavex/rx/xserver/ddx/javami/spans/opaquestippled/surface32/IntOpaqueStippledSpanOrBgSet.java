/*
 * Fills spans through a 1-bit stipple, OR-ing the GC's reduced foreground into each destination
 * pixel whose stipple bit is set and replacing every other pixel with (pixel AND bgAnd) XOR bgXor.
 * validate caches the three reduced values and the composite clip. When the stipple or its origin
 * changes, it also reloads the stipple drawable, its size and the pattern origin in surface
 * coordinates, so it must run before fillSpans. fillSpans locks both surfaces and walks every span
 * once per clip box through fillClippedSpans, which clips the span and grows a dirty bounding box.
 * execute then writes the pixels word by word, and the dirty box, cut to the clip, is reported
 * before both surfaces are released.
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

/**
 * Fill a set of spans with a 1-bit opaque stipple, i.e.:
 * <pre>
 *     stip ? dst | fg : (dst &amp; bgAnd) ^ bgXor
 * </pre>
 *
 * The reduced foreground is OR-ed into the destination where the stipple bit is 1;
 * where it is 0 the reduced background AND/XOR pair is applied.
 */
public class IntOpaqueStippledSpanOrBgSet implements IGCOpsFillSpans {
    /**
     * Destination drawable, set at the start of each fillSpans call and used for locking,
     * coordinate conversion and dirty reporting.
     */
    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;
    private int dstPixelStride;
    private int[] dstRawStorage;
    protected int[] srcRawStorage;
    /**
     * Reduced values read in validate: reducedXor is ORed in on set bits, and the AND/XOR pair
     * rewrites pixels on clear bits.
     */
    private int reducedXor;
    private int reducedBgAnd;
    private int reducedBgXor;
    /**
     * Offset from drawable to surface coordinates, taken in fillSpans by converting the origin
     * point; execute adds it to every span.
     */
    private int xBias;
    private int yBias;
    /**
     * Bounding box, in surface coordinates, of all pixels written in one fillSpans call, with x2
     * and y2 exclusive; the MAX/MIN sentinels let the first span set it.
     */
    private int dirtyX1;
    private int dirtyX2;
    private int dirtyY1;
    private int dirtyY2;
    private Region compositeClip;

    /**
     * A change to any of these attributes makes validate reload the stipple and recompute the
     * pattern origin.
     */
    private static final Set<GCChangeAttributes> STIPPLE_FILL_SET = EnumSet.of(GCChangeAttributes.GCStipple, GCChangeAttributes.GCTileStipXOrigin, GCChangeAttributes.GCTileStipYOrigin);



    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
        reducedXor = gc.getReducedXOR();
        reducedBgAnd = gc.getReducedBgAND();
        reducedBgXor = gc.getReducedBgXOR();
        compositeClip = gc.getBackedCompositeClip();

        // The stipple is reloaded on the first validation or after a stipple or origin change.
        // replicatedSrc is cleared so that fillSpans reads the new pixmap's own storage.
        if (surfaceSrc == null || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET)) {
            replicatedSrc = null;
            final Pixmap pixmap = gc.getStipplePixmap();
            assert pixmap != null;
            sw = pixmap.getWidth();
            sh = pixmap.getHeight();
            surfaceSrc = pixmap.getDDXDrawable();
            // The GC origin is shifted by the drawable's surface offset so it is in the same
            // coordinates as execute's biased x and y.
            final Point patternShift = getDstOriginToSurfaceOffset(gc);
            patOriginInSrc = new Point(gc.getTileStippleOrigin().x + patternShift.x,
                    gc.getTileStippleOrigin().y + patternShift.y);
        }
    }

    private Point getDstOriginToSurfaceOffset(GC gc) {
        // Converting an empty rectangle at 0,0 yields only the drawable's offset within its
        // surface.
        XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface(new XRectangle(0, 0, 0, 0), gc);
        return new Point(dstBorderOffset.getX(), dstBorderOffset.getY());
    }



    protected ISurfaceBuffer src;
    protected int sstride;
    protected int dstride;

    /**
     * Stipple drawable and its size in pixels, set by validate; sw and sh are the period at which
     * execute repeats the pattern.
     */
    protected IHasSurface surfaceSrc;
    protected int sw, sh;
    protected Point patOriginInSrc;
    protected int[] replicatedSrc;
    protected int replicatedStride;

    public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted) {
        surfaceOwner = pDraw.getDDXDrawable();

        try {
            surfaceSrc.acquireDrawingSurface();
            src = surfaceSrc.getBuffer();
            // The stride is divided by four to step whole rows in the int array, where each int
            // holds 32 stipple bits.
            sstride =  src.getStride() >> 2;
            srcRawStorage = replicatedSrc == null? (int[])src.getRawStorage() : replicatedSrc;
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

            // Each clip box takes a full pass over the spans, so the iterator is rewound first; a
            // span that crosses several boxes is drawn in one piece per box.
            for (Box box : compositeClip) {
                spanIterator.rewind();
                fillClippedSpans(spanIterator, box);
            }

            // A dirtyX1 still at MAX_VALUE means no span met any box, so nothing is marked dirty.
            if (dirtyX1 != Integer.MAX_VALUE) {
                RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
                // The bounding box can cover pixels outside a non-rectangular clip; intersecting
                // it with the clip in surface coordinates limits the dirty area to pixels that may
                // have been written.
                dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
                surfaceOwner.dirtyRegion(dirtyArea);
            }
        } finally {
            surfaceSrc.releaseDrawingSurface();
            surfaceOwner.releaseDrawingSurface();
        }
    }

    private void fillClippedSpans(final SpanIterator spanIterator, Box box) {
        while (spanIterator.isCurrentSpanValid()) {
            int row = spanIterator.getY();
            // Rows are kept only inside the box's half-open range [y1, y2).
            if (row < box.getY1() || row >= box.getY2()) {
                spanIterator.advanceToNextSpan();
                continue;
            }

            int x = spanIterator.getX();
            int lastCol = x + spanIterator.getWidth();
            if (lastCol < box.getX1() || x >= box.getX2()) {
                spanIterator.advanceToNextSpan();
                continue;
            }

            // The span is clamped to the box: x 5, width 10, box x1 8 and x2 12 give x 8, lastCol
            // 12 and width 4.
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
            // Y2 is exclusive, so a row at the current bottom edge pushes it to one past that row.
            if (dirtyY2 <= biasRow) {
                dirtyY2 = biasRow + 1;
            }
            int width = lastCol - x;
            execute(x, row, width);
            spanIterator.advanceToNextSpan();
        }
    }

    /**
     * Number of stipple bits per source int, read from the most significant bit down.
     */
    static final int CHUNK_SIZE = 32;
    static final int HIGH_ORDER_BIT = 1 << (CHUNK_SIZE -1);

    /**
     * Draws one clipped span in runs that end at the stipple's right edge; each run handles a
     * leading partial word, then whole words, then a trailing partial word.
     */
    public void execute(int x, int y, int width)  {
        x += xBias;
        y += yBias;
        // A span lies on a single row, so one stipple row serves every run.
        int yOriginInSrc = GC.computeOffset(y, patOriginInSrc.y, sh);
        while (width > 0) {
            int xOriginInSrc = GC.computeOffset(x, patOriginInSrc.x, sw);
            // A run stops at the stipple's right edge: sw 40, column 30 and width 25 give a run of
            // 10, after which the column is recomputed for x + 10.
            int copyWidth = Math.min(width, sw - xOriginInSrc);
            int pdst = (y * dstride) + x;
            // Column 37 gives word index 1 and bit offset 5, so the first mask is 1 << 26.
            int srcOff = yOriginInSrc * sstride + (xOriginInSrc >> 5);
            int srcBitOff = xOriginInSrc & 0x1f;
            int width1 = copyWidth;

            if (srcBitOff > 0) {
                int srcWord = srcRawStorage[srcOff++];
                // This loop stops at the end of the word or when the run's pixels are used up.
                for (int low = 1 << CHUNK_SIZE - 1 - srcBitOff; low != 0 && width1 > 0; low >>>= 1, width1--) {
                    if ((srcWord & low) != 0) {
                        dstRawStorage[pdst] |= reducedXor;
                    } else {
                        // On a clear bit, bgAnd keeps only the chosen destination bits and bgXor
                        // then flips or sets bits, so the background can clear, set or invert the
                        // pixel rather than only OR into it.
                        dstRawStorage[pdst] = (dstRawStorage[pdst]  & reducedBgAnd) ^ reducedBgXor;
                    }
                    pdst++;
                }
            }

            while (width1 >= CHUNK_SIZE) {
                width1 -= CHUNK_SIZE;
                int srcWord = srcRawStorage[srcOff++];
                int low = HIGH_ORDER_BIT;
                while (low != 0) {
                    if ((srcWord & low ) != 0) {
                        dstRawStorage[pdst] |= reducedXor;
                    } else {
                        dstRawStorage[pdst] = (dstRawStorage[pdst] & reducedBgAnd) ^ reducedBgXor;
                    }
                    pdst++;
                    low = low >>> 1;
                }
            }

            if (width1 > 0) {
                // With width1 3 the mask is 1 << 28, so bits 31, 30 and 29 are drawn: three
                // pixels.
                int lastChunkMask = 1 << CHUNK_SIZE - width1 - 1;
                int srcWord = srcRawStorage[srcOff];
                int low = HIGH_ORDER_BIT;
                while(low != lastChunkMask) {
                    if ((srcWord & low ) != 0) {
                        dstRawStorage[pdst] |= reducedXor;
                    } else {
                        dstRawStorage[pdst] = (dstRawStorage[pdst]  & reducedBgAnd) ^ reducedBgXor;
                    }
                    pdst++;
                    low = low >>> 1;
                }
            }
            // The remaining width and x move past the run, so the next pass starts at the next
            // pattern repeat.
            width -= copyWidth;
            x += copyWidth;
        }
    }
}
