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
 * Opaque stipple fill of spans on a surface with one int per pixel. A set stipple bit applies dst
 * = (dst & reducedAnd) ^ reducedXor and a clear bit applies dst &= reducedBgAnd. validate must run
 * before fillSpans, which relies on the clip, the stipple surface and the pattern origin it sets.
 */
public class IntOpaqueStippledSpanSetBgAnd implements IGCOpsFillSpans
{
    // destination
    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;
    private int dstPixelStride;
    private int[] dstRawStorage;

    // source
    protected int[] srcRawStorage;

    // fill state
    private int reducedAnd;
    private int reducedXor;
    private int reducedBgAnd;

    private int xBias;
    private int yBias;

    // absolute coordinates of the area affected by the fill operation
    private int dirtyX1;
    private int dirtyX2;
    private int dirtyY1;
    private int dirtyY2;

    private Region compositeClip;

    private static final Set<GCChangeAttributes> STIPPLE_FILL_SET = EnumSet.of(
            GCChangeAttributes.GCStipple,
            GCChangeAttributes.GCTileStipXOrigin,
            GCChangeAttributes.GCTileStipYOrigin);

    protected ISurfaceBuffer src;
    protected int sstride;
    protected int dstride;
    protected IHasSurface surfaceSrc;
    protected int sw, sh;
    protected Point patOriginInSrc;
    protected int[] replicatedSrc;
    protected int replicatedStride;

    static final int CHUNK_SIZE = 32;
    /**
     * This equals Integer.MIN_VALUE, so the masks are shifted with >>>. A signed shift would keep
     * the sign bit set and the loop would never end.
     */
    static final int HIGH_ORDER_BIT = 0x80000000;


    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges)
    {
        this.reducedAnd = gc.getReducedAND();
        this.reducedXor = gc.getReducedXOR();
        this.reducedBgAnd = gc.getReducedBgAND();
        this.compositeClip = gc.getBackedCompositeClip();
        // Stipple size, surface and origin are recomputed only on the first call or when the
        // stipple or its origin changes. The raster values and the clip are read on every call.
        if (surfaceSrc == null ||
                Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET)) {
            replicatedSrc = null;

            Pixmap pixmap = gc.getStipplePixmap();
            assert pixmap != null;
            sw = pixmap.getWidth();
            sh = pixmap.getHeight();
            surfaceSrc = pixmap.getDDXDrawable();

            // compute the origin of the pattern in absolute coordinates relative
            // to the source buffer origin
            Point patternShift = getDstOriginToSurfaceOffset(gc);
            patOriginInSrc = new Point(
                    gc.getTileStippleOrigin().x + patternShift.x,
                    gc.getTileStippleOrigin().y + patternShift.y);
        }
    }

    private Point getDstOriginToSurfaceOffset(GC gc)
    {
        // Translating an empty rectangle at 0,0 gives the drawable origin's position in its
        // surface.
        XRectangle dstBorderOffset = gc.getDrawable()
                .translateAndConvertToSurface(new XRectangle(0, 0, 0, 0), gc);

        return new Point(dstBorderOffset.getX(), dstBorderOffset.getY());
    }

    @Override
    public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted)
    {
        this.surfaceOwner = pDraw.getDDXDrawable();

        try {
            surfaceSrc.acquireDrawingSurface();
            this.src = surfaceSrc.getBuffer();

            // Byte stride divided by 4 gives ints per stipple row. One int packs 32 stipple bits,
            // hence xOriginInSrc >> 5 below.
            this.sstride = src.getStride() >> 2; // We want stride in terms of pixels
            srcRawStorage = replicatedSrc == null ? (int[])src.getRawStorage() : replicatedSrc;
            if (replicatedSrc != null) {
                sstride = replicatedStride;
            }

            surfaceOwner.acquireDrawingSurface();
            this.surfaceBuffer = surfaceOwner.getBuffer();
            this.dstPixelStride = surfaceBuffer.getPixelStride();
            this.dstride = dstPixelStride;
            this.dstRawStorage = (int[])surfaceBuffer.getRawStorage();

            // The drawable origin in surface coordinates becomes the bias added to every span.
            Point p = surfaceOwner.convertPointToSurface(new Point());
            this.xBias = p.x;
            this.yBias = p.y;

            // initialize the dirty area to an empty area
            this.dirtyX1 = Integer.MAX_VALUE;
            this.dirtyY1 = Integer.MAX_VALUE;
            this.dirtyX2 = Integer.MIN_VALUE;
            this.dirtyY2 = Integer.MIN_VALUE;

            // render the spans clipped against each rectangle of the composite clip
            for (Box box : compositeClip) {
                // Each clip box walks all spans again from the first.
                spanIterator.rewind();
                fillClippedSpans(spanIterator, box);
            }

            if (dirtyX1 != Integer.MAX_VALUE) {
                // if a change occurred, then flag the dirty area
                RegionWriter dirtyArea = RegionFactory.getInstance()
                        .createRegionWriter(new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
                // The dirty box is a min/max over all written spans and may include area between
                // clip boxes, so it is cut back to the clip in surface space.
                dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
                surfaceOwner.dirtyRegion(dirtyArea);
            }

        } finally {
            // Both surfaces are released even when a span throws.
            surfaceSrc.releaseDrawingSurface();
            surfaceOwner.releaseDrawingSurface();
        }
    }

    private void fillClippedSpans(final SpanIterator spanIterator, final Box box)
    {
        // iterate over each span
        while (spanIterator.isCurrentSpanValid()) {
            // verify that the span intersects the box vertically
            int row = spanIterator.getY();
            if (row >= box.getY1() && row < box.getY2()) {
                // compute span extends
                int x = spanIterator.getX();
                // lastCol is exclusive, matching box X2 and Y2.
                int lastCol = x + spanIterator.getWidth();

                // verify that the span intersects the box horizontally
                if (lastCol >= box.getX1() && x < box.getX2()) {
                    // clip the span to the box's extends
                    if (x < box.getX1()) {
                        // A span ending exactly at box X1 still reaches here and clips to width 0,
                        // which execute draws as nothing.
                        x = box.getX1();
                    }
                    if (lastCol > box.getX2()) {
                        lastCol = box.getX2();
                    }

                    int biasRow = row + yBias;
                    int biasCol = x + xBias;
                    int biasLastCol = lastCol + xBias;

                    // update the dirty area
                    if (dirtyX1 > biasCol) {
                        dirtyX1 = biasCol;
                    }
                    if (dirtyX2 < biasLastCol) {
                        dirtyX2 = biasLastCol;
                    }
                    if (dirtyY1 > biasRow) {
                        dirtyY1 = biasRow;
                    }
                    if (dirtyY2 <= biasRow) {
                        // dirtyY2 is exclusive, one row past the lowest written.
                        dirtyY2 = biasRow + 1;
                    }

                    // compute the length of the span and write it
                    final int width = lastCol - x;
                    execute(x, row, width);
                }
            }
            spanIterator.advanceToNextSpan();
        }
    }

    /**
     * Render a span to the destination buffer
     * @param x the absolute starting X coordinate
     * @param y the absolute Y coordinate
     * @param width the span width
     */
    public void execute(int x, int y, int width)
    {
        int current = 0;
        x += xBias;
        y += yBias;
        
        // compute the pattern Y origin
        int yOriginInSrc = GC.computeOffset(y, patOriginInSrc.y, sh);

        // start rasterizer
        while (width > 0) {

            // compute the pattern X origin
            int xOriginInSrc = GC.computeOffset(x, patOriginInSrc.x, sw);

            // copy as many pixels as possible for this "pattern" row (copied tile)
            int copyWidth = Math.min(width, sw - xOriginInSrc);

            // dstride counts ints per destination row, one int per pixel.
            int pdst = y * dstride + x;

            // compute the offset to the source buffer
            int srcOff = yOriginInSrc * sstride + (xOriginInSrc >> 5);

            // Stipple bits are read high to low: bit offset b tests mask 1 << (31 - b).
            int srcBitOff = xOriginInSrc & 0x1f;
            int width1 = copyWidth;

            // If the source bit offset is not word-aligned, we work
            // up to the next source word boundary.
            // Up to 31 pixels required.
            if (srcBitOff > 0) {
                // srcOff steps past the partial word so the full-word loop reads the next one.
                current = srcRawStorage[srcOff++];
                // This loop runs until the mask shifts out of the word or width1 reaches zero. For
                // example, srcBitOff 5 starts at 1 << 26 and covers up to 27 pixels.
                for (int i=1 << (31-srcBitOff); i !=0 && width1 > 0; i >>>=1, width1--) {
                    if ((current & i) != 0) {
                        dstRawStorage[pdst] = (dstRawStorage[pdst] & reducedAnd) ^ reducedXor;
                    } else {
                        dstRawStorage[pdst] &= reducedBgAnd;
                    }
                    pdst++;
                }
            }

            // work up all full 32-bit source words
            while (width1 >= 32) {
                // Each full word supplies exactly 32 pixels.
                width1 -= CHUNK_SIZE;
                current = srcRawStorage[srcOff++];

                // we check each bit from high to low
                for (int i=HIGH_ORDER_BIT; i != 0; i >>>=1) {
                    if ((current & i) != 0) {
                        dstRawStorage[pdst] = (dstRawStorage[pdst] & reducedAnd) ^ reducedXor;
                    } else {
                        dstRawStorage[pdst] &= reducedBgAnd;
                    }
                    pdst++;
                }
            }

            // write up to 31 pixels from the last word
            if (width1 > 0) {
                // srcOff is left unchanged, as no further word is read in this pass.
                current = srcRawStorage[srcOff];

                // we check each bit from high to low
                int lastChunkMask = 1 << (32 - width1 - 1);
                // The loop stops at 1 << (31 - width1), covering the top width1 bits, with width1
                // from 1 to 31. For width1 = 2 it tests 1<<31 and 1<<30, then stops at 1<<29.
                for (int i=HIGH_ORDER_BIT; i != lastChunkMask; i >>>= 1) {
                    if ((current & i) != 0) {
                        dstRawStorage[pdst] = (dstRawStorage[pdst] & reducedAnd) ^ reducedXor;
                    } else {
                        dstRawStorage[pdst] &= reducedBgAnd;
                    }
                    pdst++;
                }
            }

            // A pass ends at the stipple's right edge. For example, sw = 16, starting column 10
            // and width 20 give 6 pixels, then 14 if the pattern wraps to column 0. xOriginInSrc
            // must stay below sw or copyWidth is not positive.
            width -= copyWidth;
            x += copyWidth;
        }
    }

}
