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
 * |= reducedXor and a clear bit applies dst ^= reducedBgXor. validate must run before fillSpans,
 * since it supplies the clip, the stipple surface and the pattern origin.
 */
public class IntOpaqueStippledSpanOrBgXor implements IGCOpsFillSpans
{
    // destination
    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;
    private int dstPixelStride;
    private int[] dstRawStorage;

    // source
    protected int[] srcRawStorage;

    // fill state
    private int reducedXor;
    private int reducedBgXor;

    // correction between X coordinate space and destination surface space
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
     * This equals Integer.MIN_VALUE, so the bit loops shift it with >>>. With >> the sign bit
     * would be copied and the mask would never reach zero.
     */
    static final int HIGH_ORDER_BIT = 0x80000000;

    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges)
    {
        this.reducedXor = gc.getReducedXOR();
        this.reducedBgXor = gc.getReducedBgXOR();
        this.compositeClip = gc.getBackedCompositeClip();
        // Stipple size, surface and pattern origin are recomputed only on the first call or when
        // the stipple or its origin changes. The raster values and the clip are refreshed on every
        // call.
        if (surfaceSrc == null ||
                Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET)) {
            replicatedSrc = null;
            Pixmap pixmap = gc.getStipplePixmap();
            assert pixmap != null;
            sw = pixmap.getWidth();
            sh = pixmap.getHeight();
            surfaceSrc = pixmap.getDDXDrawable();

            // The drawable's offset in its surface is added so patOriginInSrc is in the same
            // surface space as the biased coordinates used in execute.
            Point patternShift = getDstOriginToSurfaceOffset(gc);
            patOriginInSrc = new Point(
                    gc.getTileStippleOrigin().x + patternShift.x,
                    gc.getTileStippleOrigin().y + patternShift.y);
        }
    }

    private Point getDstOriginToSurfaceOffset(GC gc)
    {
        // Translating an empty rectangle at 0,0 gives where the drawable's origin lands in the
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
            // Byte stride divided by 4 gives ints per stipple row. Each int holds 32 stipple bits,
            // addressed below as xOriginInSrc >> 5.
            this.sstride = src.getStride() >> 2; // We want stride in terms of pixels
            srcRawStorage = replicatedSrc == null ? (int[])src.getRawStorage() : replicatedSrc;
            if (replicatedSrc != null) {
                sstride = replicatedStride;
            }

            surfaceOwner.acquireDrawingSurface();
            this.surfaceBuffer = surfaceOwner.getBuffer();
            this.dstPixelStride = surfaceBuffer.getPixelStride();
            dstride = dstPixelStride;
            this.dstRawStorage = (int[])surfaceBuffer.getRawStorage();

            // This is the drawable origin in surface coordinates, added to every span coordinate.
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
                // Each clip box rescans every span from the start.
                spanIterator.rewind();
                fillClippedSpans(spanIterator, box);
            }

            // if a change occurred, then flag the dirty area
            if (dirtyX1 != Integer.MAX_VALUE) {
                RegionWriter dirtyArea = RegionFactory.getInstance()
                        .createRegionWriter(new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
                // The min/max box of all written spans can cover area outside the clip boxes, so
                // it is cut back to the clip in surface space.
                dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
                surfaceOwner.dirtyRegion(dirtyArea);
            }

        } finally {
            // Both surfaces are released even when drawing a span throws.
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
                // lastCol is one past the last pixel, like box X2 and Y2.
                int lastCol = x + spanIterator.getWidth();

                // verify that the span intersects the box horizontally
                if (lastCol >= box.getX1() && x < box.getX2()) {
                    // clip the span to the box's extends
                    if (x < box.getX1()) {
                        // A span ending exactly at box X1 passes the test above and clips to width
                        // 0, for which execute writes nothing.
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
                        // dirtyY2 is exclusive, one past the lowest row written.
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

        // correct coordinates to the destination surface space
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

            // Bits are read high to low: the pixel at bit offset b tests mask 1 << (31 - b).
            int srcBitOff = xOriginInSrc & 0x1f;
            int width1 = copyWidth;

            // If the source bit offset is not word-aligned, we work
            // up to the next source word boundary.
            // Up to 31 pixels required.
            if (srcBitOff > 0) {
                // srcOff moves past this partial word so the full-word loop starts on the next
                // one.
                current = srcRawStorage[srcOff++];
                // The mask starts at the first pixel's bit and runs until it shifts out of the
                // word or width1 is used up. For example, srcBitOff 5 covers at most 27 pixels.
                for (int i=1 << (31-srcBitOff); i !=0 && width1 > 0; i >>>=1, width1--) {
                    if ((current & i) != 0) {
                        dstRawStorage[pdst] |= reducedXor;
                    } else {
                        dstRawStorage[pdst] ^= reducedBgXor;
                    }
                    pdst++;
                }
            }

            // work up all full 32-bit source words
            while (width1 >= 32) {
                width1 -= CHUNK_SIZE;
                current = srcRawStorage[srcOff++];

                // we check each bit from high to low
                for (int i=HIGH_ORDER_BIT; i != 0; i >>>=1) {
                    if ((current & i) != 0) {
                        dstRawStorage[pdst] |= reducedXor;
                    } else {
                        dstRawStorage[pdst] ^= reducedBgXor;
                    }
                    pdst++;
                }
            }

            // write up to 31 pixels from the last word
            if (width1 > 0) {
                // srcOff is not advanced, since this is the last word read in this pass.
                current = srcRawStorage[srcOff];

                // we check each bit from high to low
                int lastChunkMask = 1 << (32 - width1 - 1);
                // The loop stops at mask 1 << (31 - width1), so it covers the top width1 bits,
                // with width1 from 1 to 31. For width1 = 3 it tests 1<<31, 1<<30 and 1<<29, then
                // stops at 1<<28.
                for (int i=HIGH_ORDER_BIT; i != lastChunkMask; i >>>= 1) {
                    if ((current & i) != 0) {
                        dstRawStorage[pdst] |= reducedXor;
                    } else {
                        dstRawStorage[pdst] ^= reducedBgXor;
                    }
                    pdst++;
                }
            }

            // Each pass ends at the stipple's right edge. For example, with sw = 40, starting
            // column 30 and width 25, there is a pass of 10, then 15 if the pattern wraps to
            // column 0. Progress needs xOriginInSrc below sw, otherwise copyWidth is not positive.
            width -= copyWidth;
            x += copyWidth;
        }
    }
}
