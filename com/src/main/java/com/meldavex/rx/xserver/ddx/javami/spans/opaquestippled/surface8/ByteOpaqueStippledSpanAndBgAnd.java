/*
 * Fills spans on an 8-bit surface with an opaque stipple, ANDing each destination byte with the
 * GC's reduced AND value where the stipple bit is set and with its reduced background AND value
 * where the bit is clear. validate caches these values, the composite clip and the stipple's size,
 * surface and origin, so it must run before fillSpans. fillSpans locks the stipple and destination
 * surfaces and walks every span once per clip box through fillClippedSpans. fillClippedSpans clips
 * each span and passes it to execute, and fillSpans then dirties the bounding box of the pixels
 * painted.
 */
package com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface8;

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

public class ByteOpaqueStippledSpanAndBgAnd implements IGCOpsFillSpans {

    private IDDXDrawable drawable;
    private ISurfaceBuffer surfaceBuffer;
    /**
     * Row length of dstRawStorage at one byte per pixel, copied into dstride for the offset
     * arithmetic in execute.
     */
    private int dstPixelStride;

    private byte[] dstRawStorage;
    private int[] srcRawStorage;

    /**
     * Applied where the stipple bit is 1, while bgand is applied where it is 0.
     */
    private byte and;
    private byte bgand;
    /**
     * Drawable-to-surface offsets, set on each fillSpans call from the surface position of the
     * drawable's origin.
     */
    private int xbias;
    private int ybias;
    /**
     * Surface-space bounding box of the painted pixels, rebuilt on each fillSpans call, with maxx
     * and maxy exclusive.
     */
    private int minx;
    private int maxx;
    private int miny;
    private int maxy;
    private Region clip;

    /**
     * A change to any of these attributes makes validate re-read the stipple state.
     */
    private static final EnumSet<GCChangeAttributes> STIPPLE_FILL_SET =
            EnumSet.of(GCChangeAttributes.GCStipple, GCChangeAttributes.GCTileStipXOrigin,
                    GCChangeAttributes.GCTileStipYOrigin);
    protected ISurfaceBuffer src;
    protected int sstride;
    protected int dstride;
    protected IHasSurface surfaceSrc;
    protected int sw, sh;
    /**
     * Stipple origin in surface coordinates, the point from which execute measures offsets into
     * the stipple.
     */
    protected Point patOriginInSrc;
    /**
     * When non-null, fillSpans reads this array instead of the stipple surface's storage, using
     * replicatedStride as its row length in words.
     */
    protected int[] replicatedSrc;
    protected int replicatedStride;

    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
        and = (byte) gc.getReducedAND();
        bgand = (byte) gc.getReducedBgAND();
        clip = gc.getBackedCompositeClip();

        // If stipple hasn't been converted or stipple changes
        if (surfaceSrc == null || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET)) {
            // Dropping any replicated copy makes fillSpans read the new stipple's own storage.
            replicatedSrc = null;
            Pixmap pixmap = gc.getStipplePixmap();
            assert (pixmap != null);
            sw = pixmap.getWidth();
            sh = pixmap.getHeight();
            surfaceSrc = (IHasSurface) pixmap.getDDXDrawable();

            // Offset of the drawable origin in surface coordinates
            Point patternShift = getDstOriginToSurfaceOffset(gc);

            // Stipple origin in surface coordinates
            patOriginInSrc = new Point(gc.getTileStippleOrigin().x + patternShift.x,
                    gc.getTileStippleOrigin().y + patternShift.y);
        }
    }

    private Point getDstOriginToSurfaceOffset(GC gc) {
        XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface(new XRectangle(0, 0, 0, 0), gc);
        return new Point(dstBorderOffset.getX(), dstBorderOffset.getY());
    }

    @Override
    public void fillSpans(Drawable pDraw, final SpanIterator spanIterator, boolean fSorted) {
        drawable = pDraw.getDDXDrawable();
        try {
            // Both surfaces stay acquired for the whole fill, and the finally block releases them
            // even if filling throws.
            surfaceSrc.acquireDrawingSurface();
            src = surfaceSrc.getBuffer();
            // Shifting by two divides the stride by four, so rows index 32-bit words of the int
            // array; a stride of 64 becomes 16.
            sstride = src.getStride() >> 2;
            srcRawStorage = replicatedSrc == null ? (int[]) src.getRawStorage() : replicatedSrc;
            // a replicated stipple has its own stride
            if (replicatedSrc != null) {
                sstride = replicatedStride;
            }

            drawable.acquireDrawingSurface();
            surfaceBuffer = drawable.getBuffer();
            dstPixelStride = surfaceBuffer.getPixelStride();
            dstride = dstPixelStride;
            dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();

            //get xbias and ybias
            java.awt.Point p = drawable.convertPointToSurface(new java.awt.Point());
            // The point (0, 0) converted to surface space gives the drawable origin, which is
            // added to every span.
            xbias = p.x;
            ybias = p.y;

            // Sentinels: if no span survives clipping, minx stays at MAX_VALUE and nothing is
            // dirtied.
            minx = Integer.MAX_VALUE;
            miny = Integer.MAX_VALUE;
            maxx = Integer.MIN_VALUE;
            maxy = Integer.MIN_VALUE;

            for (Box b : clip) {
                // rewind the iterator
                spanIterator.rewind();
                // Each clip box needs a full pass over all the spans, so the iterator is rewound
                // before each box.
                fillClippedSpans(spanIterator, b);
            }

            if (minx != Integer.MAX_VALUE) {
                // we did some work
                RegionWriter regionToDirty = RegionFactory.getInstance().createRegionWriter(new Box(minx, miny, maxx, maxy));
                // The bounding box can cover gaps between clip boxes, so intersecting it with the
                // clip limits the dirty area to allowed pixels.
                regionToDirty.intersect(drawable.convertRegionToSurface(clip));
                drawable.dirtyRegion(regionToDirty);
            }
        } finally {
            surfaceSrc.releaseDrawingSurface();
            drawable.releaseDrawingSurface();
        }
    }

    /**
     * clip the span iterator to each box in the clip list and call the function with every span that ends up clipped
     */
    private void fillClippedSpans(SpanIterator spanIterator, Box b) {
        while (spanIterator.isCurrentSpanValid()) {
            int y = spanIterator.getY();

            // Box bounds are half-open, with Y1 and X1 inclusive and Y2 and X2 exclusive.
            if (y < b.getY1() || y >= b.getY2()) {
                //short circuit
                spanIterator.advanceToNextSpan();
                continue;
            }

            int x = spanIterator.getX();
            int x2 = x + spanIterator.getWidth();
            if (x2 < b.getX1() || x >= b.getX2()) {
                //short circuit
                spanIterator.advanceToNextSpan();
                continue;
            }

            if (x < b.getX1()) {
                x = b.getX1();
            }

            if (x2 > b.getX2()) {
                x2 = b.getX2();
            }

            int tempy = y + ybias;
            int tempx1 = x + xbias;
            int tempx2 = x2 + xbias;

            if (minx > tempx1) {
                minx = tempx1;
            }
            if (maxx < tempx2) {
                maxx = tempx2;
            }
            if (miny > tempy) {
                miny = tempy;
            }
            // A span covers a single row, so the exclusive bottom is tempy + 1: a span on surface
            // row 15 raises maxy to at least 16.
            if (maxy <= tempy) {
                maxy = tempy + 1;
            }
            int clippedWidth = x2 - x;

            execute(x, y, clippedWidth);

            spanIterator.advanceToNextSpan();
        }
    }

    public void execute(int x, int y, int w) {
        // Convert x and y positions to surface based
        x += xbias;
        y += ybias;
        // One stipple row serves the whole span, since a span lies on a single row.
        int yOriginInSrc = GC.computeOffset(y, patOriginInSrc.y, sh);

        while (w > 0) {
            int xOriginInSrc = GC.computeOffset(x, patOriginInSrc.x, sw);
            // Each pass stops at the stipple's right edge and the next pass starts there. With sw
            // 16, xOriginInSrc 10 and w 20, the first pass paints 6 pixels and leaves 14.
            int copyWidth = Math.min(w, sw - xOriginInSrc);

            int pdst = y * dstride + x; //dst offset
            // Stipple bits are packed 32 per int, so bit column 37 is in word 1 of its row, 5 bits
            // from the high end.
            int psrc = yOriginInSrc * sstride + (xOriginInSrc >> 5);

            int width = copyWidth;
            int srcbit = xOriginInSrc & 0x1f;

            // Start with a partial first word in the src
            if (srcbit > 0) {
                int bits = srcRawStorage[psrc++];
                // Bits are read from the most significant end, so srcbit 5 starts the mask at 1 <<
                // 26.
                int mask = 1 << (31 - srcbit);
                while (mask != 0 && width > 0) {
                    if ((bits & mask) != 0) {
                        dstRawStorage[pdst] &= and;
                    } else {
                        dstRawStorage[pdst] &= bgand;
                    }
                    pdst++;
                    // The unsigned shift lets the mask reach zero after the lowest bit, which ends
                    // the word.
                    mask >>>= 1;
                    --width;
                }
            }

            // Process a series of full ints (32 bit source or dst)
            while (width >= CHUNK_SIZE) {
                // Each full word paints 32 pixels, high bit first.
                width -= CHUNK_SIZE;
                int bits = srcRawStorage[psrc++];
                int mask = HIGH_ORDER_BIT;
                while (mask != 0) {
                    if ((bits & mask) != 0) {
                        dstRawStorage[pdst] &= and;
                    } else {
                        dstRawStorage[pdst] &= bgand;
                    }
                    pdst++;
                    mask >>>= 1;
                }
            }
            //process any remaining part of last word
            if (width > 0) {
                // stop at the first bit past the remaining width
                int lastChunkMask = (1 << (CHUNK_SIZE - width - 1));
                int bits = srcRawStorage[psrc];
                int mask = HIGH_ORDER_BIT;
                // lastChunkMask is the bit just past the last one wanted, so width pixels are
                // painted. With width 3 it is 1 << 28, and bits 31, 30 and 29 are used.
                while (mask != lastChunkMask) {
                    if ((bits & mask) != 0) {
                        dstRawStorage[pdst] &= and;
                    } else {
                        dstRawStorage[pdst] &= bgand;
                    }
                    pdst++;
                    mask >>>= 1;
                }
            }
            // The stipple row is the same on every pass, so only the x position moves forward.
            w -= copyWidth;
            x += copyWidth;
        }
    }

    static final int HIGH_ORDER_BIT = 0x80000000;
    static final int CHUNK_SIZE = 32;

}
