/*
 * Fills spans in a 16-bit surface with an opaque stipple, ORing the GC's reduced XOR value into
 * pixels whose stipple bit is set and the reduced background XOR value into pixels whose bit is
 * clear, so existing pixel bits are never cleared. validate caches both values, the composite clip
 * and the stipple's size, surface and origin, and has to run before fillSpans uses them. fillSpans
 * locks the stipple and destination surfaces, runs every span through fillClippedSpans once per
 * clip box, and execute writes each clipped span in stipple-width pieces. The bounding box of what
 * was drawn, cut to the clip, is dirtied before both surfaces are released.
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

public class ShortOpaqueStippledSpanOrBgOr implements IGCOpsFillSpans {
    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;
    private int dstPixelStride;
    private short[] dstRawStorage;
    private int[] srcRawStorage;
    private short reducedXor;
    private short reducedBgXor;
    private int xBias;
    private int yBias;
    private int dirtyX1;
    private int dirtyX2;
    private int dirtyY1;
    private int dirtyY2;
    private Region compositeClip;
    /**
     * A change to the stipple or either origin coordinate means the cached source must be rebuilt.
     */
    private static final Set<GCChangeAttributes> STIPPLE_FILL_SET = EnumSet.of(GCChangeAttributes.GCStipple, GCChangeAttributes.GCTileStipXOrigin, GCChangeAttributes.GCTileStipYOrigin);

    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
        reducedXor = (short) gc.getReducedXOR();
        reducedBgXor = (short) gc.getReducedBgXOR();
        compositeClip = gc.getBackedCompositeClip();

        // Rebuilding happens when surfaceSrc is still null or a stipple attribute changed; the XOR
        // values and clip above are refreshed on every call regardless.
        if (surfaceSrc == null || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET)) {
            replicatedSrc = null;

            Pixmap pixmap = gc.getStipplePixmap();
            assert (pixmap != null);
            sw = pixmap.getWidth();
            sh = pixmap.getHeight();

            surfaceSrc = pixmap.getDDXDrawable();
            Point patternShift = getDstOriginToSurfaceOffset(gc);
            // You can't actually get from the surface of the stipple pixmap
            // to the positions in the window (at least not reasonably), but
            // what you CAN do is get it so that stipple "0,0" maps to 0 + dstOrigin.
            // In other words, you have to compute tile origin + (tile.surface - tile.0)
            patOriginInSrc = new Point(gc.getTileStippleOrigin().x + patternShift.x, gc.getTileStippleOrigin().y + patternShift.y);
        }
    }

    /**
     * Converts an empty rectangle at the drawable's origin to learn where drawable point 0,0 lies
     * in the surface.
     */
    private Point getDstOriginToSurfaceOffset(GC gc) {
        XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface(new XRectangle(0,0,0,0), gc);
        return new Point(dstBorderOffset.getX(), dstBorderOffset.getY());
    }

    @Override
    public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted) {
        surfaceOwner = pDraw.getDDXDrawable();

        try {
            surfaceSrc.acquireDrawingSurface();
            src = surfaceSrc.getBuffer();
            // Stipple data is indexed as ints, so the stride is shifted right by two to count
            // 32-bit words per row.
            sstride = src.getStride() >> 2;
            // When a replicated stipple is set it is read instead of the buffer, with
            // replicatedStride as its stride.
            srcRawStorage = replicatedSrc == null ? (int[]) src.getRawStorage() : replicatedSrc;
            if (replicatedSrc != null) {
                sstride = replicatedStride;
            }

            surfaceOwner.acquireDrawingSurface();
            surfaceBuffer = surfaceOwner.getBuffer();
            dstPixelStride = surfaceBuffer.getPixelStride();
            dstride = dstPixelStride;
            dstRawStorage = (short[]) surfaceBuffer.getRawStorage();
            // The drawable origin's surface position supplies xBias and yBias for every later
            // coordinate.
            Point p = surfaceOwner.convertPointToSurface(new Point());

            xBias = p.x;
            yBias = p.y;
            // dirtyX1 keeps MAX_VALUE only if no span touched any clip box, which the check after
            // the loop uses to skip dirtying.
            dirtyX1 = Integer.MAX_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;

            // Each box rewinds the iterator, so the spans are scanned once per clip box.
            for (Box box: compositeClip) {
                spanIterator.rewind();
                fillClippedSpans(spanIterator, box);
            }

            if (dirtyX1 != Integer.MAX_VALUE) {
                RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));

                // We've been working exclusively on surface coordniates so far - before we dirty the region we've got to make sure
                // that any requirements to redirect the changes to another buffer (i.e., the front buffer) are taken into account on
                // our behalf.
                dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));

                surfaceOwner.dirtyRegion(dirtyArea);
            }
        }
        finally {
            surfaceSrc.releaseDrawingSurface();
            surfaceOwner.releaseDrawingSurface();
        }
    }

    /**
     * Clips each span to box, extends the surface-space dirty box and draws what is left.
     */
    private void fillClippedSpans(SpanIterator spanIterator, Box box) {
        while(spanIterator.isCurrentSpanValid()) {
            int row = spanIterator.getY();

            if (row < box.getY1() || row >= box.getY2()) {
                spanIterator.advanceToNextSpan();
                continue;
            }

            int x = spanIterator.getX();
            int lastCol = x + spanIterator.getWidth();

            // Spans lying wholly outside the box horizontally are skipped; a span ending exactly
            // at box.getX1() still passes, clamped to zero width.
            if (lastCol < box.getX1() || x >= box.getX2()) {
                spanIterator.advanceToNextSpan();
                continue;
            }

            // Example: x 5 and width 10 against a box spanning 8 to 12 clamp to width 4; with
            // xBias 100 the dirty box takes columns 108 to 112.
            if (x < box.getX1()) x = box.getX1();
            if (lastCol > box.getX2()) lastCol = box.getX2();

            row += yBias;
            int biasCol = x + xBias;
            int biasLastCol = lastCol + xBias;

            if (dirtyX1 > biasCol) {
                dirtyX1 = biasCol;
            }

            if (dirtyX2 < biasLastCol) {
                dirtyX2 = biasLastCol;
            }

            if (dirtyY1 > row) {
                dirtyY1 = row;
            }

            // The bottom edge is exclusive: drawing surface row 40 makes dirtyY2 at least 41.
            if (dirtyY2 <= row) {
                dirtyY2 = row + 1;
            }

            int width = lastCol - x;
            // Row is passed back in drawable coordinates because execute applies the biases
            // itself.
            execute(x, row - yBias, width);

            spanIterator.advanceToNextSpan();
        }
    }

    protected IHasSurface surfaceSrc;
    protected int sw;
    protected int sh;
    protected Point patOriginInSrc;
    protected int[] replicatedSrc;
    protected int replicatedStride;

    protected ISurfaceBuffer src;
    protected int sstride;
    protected int dstride;

    /**
     * Draws width pixels along row y from column x, both given in drawable coordinates, in pieces
     * that stop at the stipple's right edge.
     */
    public void execute(int x, int y, int width) {
        x += xBias;
        y += yBias;
        // The stipple row is the same for every piece of the span and comes from GC.computeOffset
        // with the pattern origin and stipple height.
        int yOriginInSrc = GC.computeOffset(y, patOriginInSrc.y, sh);

        while(width > 0) {
            int xOriginInSrc = GC.computeOffset(x, patOriginInSrc.x, sw);
            // Each piece runs to the stipple's last column at most; with sw 16 and column 10, no
            // more than 6 pixels.
            int copyWidth = Math.min(width, sw-xOriginInSrc);

            int pdst = y*dstride+x;         // v.setPixel(x, y)
            // Column c maps to word c >> 5 and bit 31 - (c & 31); for column 37 that is word 1,
            // bit 26.
            int srcOff = yOriginInSrc*sstride + (xOriginInSrc >> 5);
            int srcBitOff = xOriginInSrc & 0x1f;
            int i;
            int srcWord;
            int width1 = copyWidth;

            // A piece that begins inside a word finishes that word first, or stops sooner if fewer
            // pixels remain.
            if (srcBitOff > 0) {
                srcWord = srcRawStorage[srcOff++];

                for(i = 1 << (31-srcBitOff); i != 0 && width1 > 0; i >>>= 1, width1--) {
                    if ((srcWord & i) != 0) {
                        // Both branches OR rather than assign, so the background value can only
                        // add bits to what the pixel already holds.
                        dstRawStorage[pdst] |= reducedXor;
                    }
                    else {
                        dstRawStorage[pdst] |= reducedBgXor;
                    }

                    pdst++;
                }
            }

            // Full words are then drawn 32 pixels at a time; the unsigned shift drives the mask
            // from bit 31 down to zero.
            while (width1 >= CHUNK_SIZE) {
                width1 -= CHUNK_SIZE;

                srcWord = srcRawStorage[srcOff++];

                for(i = HIGH_ORDER_BIT; i != 0; i >>>= 1) {
                    if ((srcWord & i) != 0) {
                        dstRawStorage[pdst] |= reducedXor;
                    }
                    else {
                        dstRawStorage[pdst] |= reducedBgXor;
                    }

                    pdst++;
                }
            }

            if (width1 > 0) {
                // The mask marks the first bit not drawn: 3 remaining pixels give 1 << 28,
                // covering bits 31, 30 and 29.
                int lastChunkMask = 1 << (32-width1-1);

                srcWord = srcRawStorage[srcOff];

                for(i = HIGH_ORDER_BIT; i != lastChunkMask; i >>>= 1) {
                    if ((srcWord & i) != 0) {
                        dstRawStorage[pdst] |= reducedXor;
                    }
                    else {
                        dstRawStorage[pdst] |= reducedBgXor;
                    }

                    pdst++;
                }
            }

            width -= copyWidth;
            x += copyWidth;
        }
    }

    static final int CHUNK_SIZE = 32;
    static final int HIGH_ORDER_BIT = 0x80000000;
}
