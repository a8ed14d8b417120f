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
 * OpaqueStipple with bg=Copy and 16-bit surface.
 */
public class ShortOpaqueStippledSpanSetBgCopy implements IGCOpsFillSpans {
    private IDDXDrawable surfaceOwner;              // used to lock/unlock drawing area
    private ISurfaceBuffer surfaceBuffer;           // destination surface
    private int dstPixelStride;                     // destination surface stride, in pixels
    private short[] dstRawStorage;                  // destination surface storage

    private int[] srcRawStorage;                    // raw array of words (or replicates of srcRawStorage)
    private short reducedAnd;                       // for APPLICATION operation
    private short reducedXor;                       // for APPLICATION operation
    private short reducedBgXor;                     // for APPLICATION operation

    private int xBias;                              // surface offset for destination
    private int yBias;                              // surface offset for destination
    private int dirtyX1, dirtyX2, dirtyY1, dirtyY2; // collect destination updates, in surface coordinates
    private Region compositeClip;

    private static final Set<GCChangeAttributes> STIPPLE_FILL_SET = EnumSet.of(GCChangeAttributes.GCStipple,
            GCChangeAttributes.GCTileStipXOrigin, GCChangeAttributes.GCTileStipYOrigin);

    /// SRC
    /** Source surface */
    protected ISurfaceBuffer src;

    /** Source stride in ints, taking replication into account */
    protected int sstride;

    /** Destination stride */
    protected int dstride;

    /** Our source, from which we draw */
    protected IHasSurface surfaceSrc;

    /** Source width */
    protected int sw;

    /** Source height */
    protected int sh;

    /** Source x is x in dst minus patOriginInSrc.x modulus source width */
    protected Point patOriginInSrc;

    /**
     * Replicated stipple used instead of the source storage when not null.
     */
    protected int[] replicatedSrc;
    protected int replicatedStride;

    /**
     * Caches raster values, the clip and the stipple source from the GC; fillSpans draws with
     * whatever the last validate stored.
     */
    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
        reducedAnd = (short) gc.getReducedAND();
        reducedXor = (short) gc.getReducedXOR();
        reducedBgXor = (short) gc.getReducedBgXOR();
        compositeClip = gc.getBackedCompositeClip();


        // The source geometry is rebuilt only on the first validate or when the stipple or its
        // origin changes. Raster values and the clip are refreshed on every call.
        if (surfaceSrc == null || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET)) {
            replicatedSrc = null;

            // Create a source and handle replication
            Pixmap pixmap = gc.getStipplePixmap();
            assert pixmap != null;

            sw = pixmap.getWidth();
            sh = pixmap.getHeight();
            surfaceSrc = pixmap.getDDXDrawable();

            // tileDrawableOrigin and tileStippleOrigin are in destination coordinate systems; we need to transform
            // to surface coordinates
            Point patternShift = getDstOriginToSurfaceOffset(gc);

            patOriginInSrc = new Point(gc.getTileStippleOrigin().x + patternShift.x,
                    gc.getTileStippleOrigin().y + patternShift.y);
        }
    }

    private Point getDstOriginToSurfaceOffset(GC gc) {
        // Converting an empty rectangle at 0,0 yields where the drawable origin lands on the
        // surface.
        XRectangle dstBorderOffset = gc.getDrawable().
                translateAndConvertToSurface(new XRectangle(0, 0, 0, 0), gc);
        return new Point(dstBorderOffset.getX(), dstBorderOffset.getY());
    }

    @Override
    public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted) {
        surfaceOwner = pDraw.getDDXDrawable();
        try {
            // source and acquire
            surfaceSrc.acquireDrawingSurface();
            src = surfaceSrc.getBuffer();
            // Dividing the byte stride by 4 gives ints per source row, so 8 bytes give 2.
            sstride = src.getStride() >> 2; // int's
            srcRawStorage = replicatedSrc == null ? (int[]) src.getRawStorage() : replicatedSrc;
            if (replicatedSrc != null) {
                sstride = replicatedStride;
            }

            // destination and acquire
            surfaceOwner.acquireDrawingSurface();
            surfaceBuffer = surfaceOwner.getBuffer();
            dstPixelStride = surfaceBuffer.getPixelStride();
            dstride = dstPixelStride;
            dstRawStorage = (short[]) surfaceBuffer.getRawStorage();

            Point p = surfaceOwner.convertPointToSurface(new Point());
            xBias = p.x;
            yBias = p.y;

            // These start as an empty-bounds sentinel. If no span lands in the clip, dirtyX1 stays
            // MAX_VALUE and no region is dirtied.
            dirtyX1 = Integer.MAX_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;

            // iterate removing parts outside clip
            for (Box box : compositeClip) {
                // Every clip box walks the whole span list again, so work grows with spans times
                // boxes.
                spanIterator.rewind();
                fillClippedSpans(spanIterator, box);
            }

            // dirty surface with modified area
            if (dirtyX1 != Integer.MAX_VALUE) {
                RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(
                        new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
                // The bounding box can cover gaps between clip boxes, so intersecting with the
                // clip limits the dirty area to pixels that may have changed.
                dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
                surfaceOwner.dirtyRegion(dirtyArea);
            }

        } finally {
            // Both surfaces are released even when drawing throws.
            surfaceSrc.releaseDrawingSurface();
            surfaceOwner.releaseDrawingSurface();
        }
    }

    /**
     * Removes parts of spans outside clip box and passes each clipped span for filling
     *
     * @param spanIterator current destination rectangles
     * @param box          clip rectangle
     */
    private void fillClippedSpans(SpanIterator spanIterator, Box box) {
        while (spanIterator.isCurrentSpanValid()) {
            int row = spanIterator.getY();
            if (row >= box.getY1() && row < box.getY2()) {
                int x = spanIterator.getX();
                int lastCol = x + spanIterator.getWidth();

                // The span [x, lastCol) overlaps the box horizontally, and its ends are clamped to
                // the box below.
                if (lastCol >= box.getX1() && x < box.getX2()) {
                    // make it fit
                    if (x < box.getX1()) {
                        x = box.getX1();
                    }

                    if (lastCol > box.getX2()) {
                        lastCol = box.getX2();
                    }

                    // collect dirty surface area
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
                    // dirtyX2 and dirtyY2 are exclusive bounds, hence row + 1.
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

    static final int CHUNK_SIZE = 32;
    static final int HIGH_ORDER_BIT = 0x80000000;

    /**
     * Applies OP to a row of pixels in destination, replicating source words across source image.
     *
     * @param x     destination coordinate, left-to-right
     * @param y     destination coordinate, top-to-bottom
     * @param width destination width
     */
    public void execute(int x, int y, int width) {
        // From here on everything is in surface coordinates, matching patOriginInSrc, which
        // validate shifted by the same drawable-to-surface offset.
        x += xBias;
        y += yBias;

        // index of scan line within source patter
        final int yOriginInSrc = GC.computeOffset(y, patOriginInSrc.y, sh);

        while (width > 0) {
            // x is the original x in dest, but we may replicate this piece, that is
            // (x, x+width) in dest goes to (xOriginInSource, xOriginInSource+piece) in source
            // and (x+piece, x+width) in dest goes to (xOriginInSource=0, xOriginInSource+size-piece) in source
            int xOriginInSrc = GC.computeOffset(x, patOriginInSrc.x, sw);

            // will replicate this, may be more if this part is shorter than current width
            int copyWidth = Math.min(width, sw - xOriginInSrc);

            // Row-major index with the stride in pixels. Stride 640, y = 2 and x = 5 give 1285.
            int pdst = y * dstride + x; // position in destination
            // Each source row is sstride ints of 32 pixels each. xOriginInSrc = 37 gives word 1 of
            // the row with bit offset 5.
            int srcOff = yOriginInSrc * sstride + (xOriginInSrc >> 5);  // 5 == log2(32)
            final int srcBitOff = xOriginInSrc & 0x1F;

            // copy left part of chunk so that source is aligned to 32 bits
            int width1 = copyWidth;
            if (srcBitOff > 0) {
                int srcWord = srcRawStorage[srcOff++];
                // skip source bits from left
                for (int i = 1 << (31 - srcBitOff); i != 0 && (width1 > 0); i >>>= 1, --width1) {
                    // 'i' is mask to apply
                    if ((srcWord & i) != 0) {
                        dstRawStorage[pdst] = (short) ((dstRawStorage[pdst] & reducedAnd) ^ reducedXor);
                    } else {
                        // Clear stipple bits are overwritten with reducedBgXor, and the old
                        // destination value is not read.
                        dstRawStorage[pdst] = reducedBgXor;
                    }
                    ++pdst;
                }
                // one complete or incomplete chunk copied from source
            }


            // copy pixels of full source words as long as there is enough pixels in source
            while (width1 >= CHUNK_SIZE) {
                // Each full word covers 32 destination pixels, bit 31 first.
                width1 -= CHUNK_SIZE;
                int srcWord = srcRawStorage[srcOff++];
                for (int i = HIGH_ORDER_BIT; i != 0; i >>>= 1) {
                    // 'i' is mask to apply
                    if ((srcWord & i) != 0) {
                        // Set stipple bits get (dst AND reducedAnd) XOR reducedXor, and the cast
                        // keeps the low 16 bits for the 16-bit surface.
                        dstRawStorage[pdst] = (short) ((dstRawStorage[pdst] & reducedAnd) ^ reducedXor);
                    } else {
                        dstRawStorage[pdst] = reducedBgXor;
                    }
                    ++pdst;
                }
            }

            // check for rest of source word in bits 31..31-width
            if (width1 > 0) {
                // Mask of the first bit not to draw, so bits 31 down to 32 - width1 are drawn. For
                // width1 = 3 the mask is 1 << 28, and bits 31, 30 and 29 are applied.
                int lastChunkMask = 1 << (CHUNK_SIZE - width1 - 1);
                int srcWord = srcRawStorage[srcOff];
                for (int i = HIGH_ORDER_BIT; i != lastChunkMask; i >>>= 1) {
                    if ((srcWord & i) != 0) {
                        dstRawStorage[pdst] = (short) ((dstRawStorage[pdst] & reducedAnd) ^ reducedXor);
                    } else {
                        dstRawStorage[pdst] = reducedBgXor;
                    }
                    ++pdst;
                }
                // rest of source pattern copied
            }

            // Advance past the drawn piece; the next pass recomputes its source column from the
            // new x.
            width -= copyWidth;
            x += copyWidth;
        }
    }

}
