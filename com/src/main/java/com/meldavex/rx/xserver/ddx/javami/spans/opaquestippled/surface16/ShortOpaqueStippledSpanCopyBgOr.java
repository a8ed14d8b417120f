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
 * Opaque stippled span fill on a 16-bit surface.
 * Set stipple bits write the reduced foreground value; clear bits OR the
 * reduced background value into the destination.
 */
public class ShortOpaqueStippledSpanCopyBgOr implements IGCOpsFillSpans {

    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;

    private int dstPixelStride;

    private short[] dstRawStorage;
    private int[] srcRawStorage;

    /**
     * Reduced foreground and background values taken from the GC
     */
    private short reducedXor;
    private short reducedBgXor;

    private int xBias;
    private int yBias;

    private static final Set<GCChangeAttributes> STIPPLE_FILL_SET =
            EnumSet.of(
                    GCChangeAttributes.GCStipple,
                    GCChangeAttributes.GCTileStipXOrigin,
                    GCChangeAttributes.GCTileStipYOrigin);


    /**
     * The source surface for reads.
     */
    protected ISurfaceBuffer src;

    /**
     * The number of words to advance per line in the source image.
     */
    protected int sstride;

    /**
     * The width of each line in the bitmap surfaceBuffer that is written to, in pixels.
     */
    protected int dstride;

    /**
     * The surface we are sampling from is the stipple pattern for the GC.
     */
    protected IHasSurface surfaceSrc;

    /**
     * validated tile width
     */
    protected int sw;

    /**
     * validated tile height
     */
    protected int sh;

    /**
     * validated tile origin offset into the source image
     */
    protected Point patOriginInSrc;

    /**
     * Cache of a replicated stipple; when set it is read instead of the stipple surface's storage.
     */
    protected int[] replicatedSrc;
    /**
     * The stride (in words) of pixels in the replicatedSrc, if defined
     */
    protected int replicatedStride;

    /**
     * Number of stipple bits held in one source word.
     */
    static final int CHUNK_SIZE = 32;

    static final int HIGH_ORDER_BIT = Integer.MIN_VALUE; // first bit in a 32-bit stipple word

    private int dirtyX1;
    private int dirtyX2;
    private int dirtyY1;
    private int dirtyY2;
    private Region compositeClip;


    /**
     * Reduced colors and the clip are refreshed on every call. fillSpans depends on this having
     * run, because surfaceSrc and compositeClip are only set here.
     */
    public void validate(final GC gc, final Set<GCChangeAttributes> stateChanges) {
        /**
         * Preprocess the reduced colors
         */

        reducedXor = (short) gc.getReducedXOR();
        reducedBgXor = (short) gc.getReducedBgXOR();

        compositeClip = gc.getBackedCompositeClip();

        // Stipple data is read again only on first use or when the stipple or its origin changes.
        // The replicated cache is dropped because it was built from the previous stipple.
        if (surfaceSrc == null || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET)) {
            /**
             * Validate the stipple.
             */
            replicatedSrc = null;
            Pixmap pixmap = gc.getStipplePixmap();
            assert pixmap != null;
            sw = pixmap.getWidth();
            sh = pixmap.getHeight();
            surfaceSrc = pixmap.getDDXDrawable();
            Point patternShift = getDstOriginToSurfaceOffset(gc);
            // The stipple origin is shifted by the drawable's offset in its surface, because
            // execute works in surface coordinates. For example, origin (3, 0) with the drawable
            // at (100, 50) gives (103, 50).
            patOriginInSrc = new Point(gc.getTileStippleOrigin().x + patternShift.x, gc.getTileStippleOrigin().y + patternShift.y);
        }
    }

    private Point getDstOriginToSurfaceOffset(final GC gc) {
        XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface(new XRectangle(0, 0, 0, 0), gc);
        return new Point(dstBorderOffset.getX(), dstBorderOffset.getY());
    }

    public void fillSpans(final Drawable pDraw, final SpanIterator spanIterator, final boolean fSorted) {
        surfaceOwner = pDraw.getDDXDrawable();

        try {

            /**
             * Acquire the buffer that will be our source buffer
             */
            surfaceSrc.acquireDrawingSurface();
            src = surfaceSrc.getBuffer();
            sstride = src.getStride() >> 2; // words per line in src

            /**
             * Use the replicated stipple in place of the source storage, if present.
             */
            srcRawStorage = ((replicatedSrc == null) ? ((int[]) src.getRawStorage()) : replicatedSrc);
            // replicatedStride replaces the surface stride, so it must describe the layout of
            // replicatedSrc.
            if (replicatedSrc != null) {
                sstride = replicatedStride;
            }

            surfaceOwner.acquireDrawingSurface();
            surfaceBuffer = surfaceOwner.getBuffer();
            dstPixelStride = surfaceBuffer.getPixelStride();
            dstride = dstPixelStride;
            dstRawStorage = (short[]) surfaceBuffer.getRawStorage();
            Point p = this.surfaceOwner.convertPointToSurface(new Point());
            xBias = p.x;
            yBias = p.y;

            // These are sentinels. If no span lands in any clip box, dirtyX1 stays at MAX_VALUE
            // and nothing is marked dirty.
            dirtyX1 = Integer.MAX_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;

            // The spans are replayed once per clip box, so the iterator must be rewindable, and
            // the work grows as spans times boxes.
            for (final Box box : compositeClip) {
                spanIterator.rewind();
                fillClippedSpans(spanIterator, box);
            }
            if (dirtyX1 != Integer.MAX_VALUE) {
                final RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
                // The bounding box of the drawn spans can cover pixels outside the clip.
                // Intersecting with the clip, in the same surface coordinates, trims it.
                dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
                surfaceOwner.dirtyRegion(dirtyArea);
            }
        } finally {
            // Both surfaces are released even when drawing throws.
            surfaceSrc.releaseDrawingSurface();
            surfaceOwner.releaseDrawingSurface();
        }
    }

    private void fillClippedSpans(final SpanIterator spanIterator, final Box box) {
        while (spanIterator.isCurrentSpanValid()) {
            int row = spanIterator.getY();
            // Rows are clipped to the half-open range [Y1, Y2) and columns to [X1, X2). lastCol is
            // exclusive.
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
                    // Box bottom and right edges are exclusive, so drawing row r extends the box
                    // to r + 1.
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
     * The span is already clipped to the composite clip, so no further clipping is done here.
     */
    public void execute(int x, int y, int width) {
        // This moves into surface coordinates, the same space as patOriginInSrc, so the pattern
        // phase lines up.
        x += xBias;
        y += yBias;

        int yOriginInSrc = GC.computeOffset(y, patOriginInSrc.y, sh);

        /**
         * Now we are going to process runs of pixels, one raster at a time. Each run will start
         * at the current x-offset under the stipple origin.
         */
        while (width > 0) {
            int xOriginInSrc = GC.computeOffset(x, patOriginInSrc.x, sw);
            // Each run stops at the stipple's right edge, so the next run restarts at pattern
            // column 0. For example, sw = 40, xOriginInSrc = 30 and width = 25 give runs of 10 and
            // 15. The loop only advances while xOriginInSrc is below sw.
            int copyWidth = Math.min(width, (sw - xOriginInSrc));
            // dstride counts 16-bit pixels, so this indexes the short array directly.
            int pdst = (y * dstride) + x;
            // Stipple bits are packed 32 per int, most significant bit first. For example,
            // xOriginInSrc = 37 selects word 1 of the row at bit offset 5, so the first mask is
            // bit 26.
            int srcOff = (yOriginInSrc * sstride) + (xOriginInSrc >> 5);
            int srcBitOff = (xOriginInSrc & 31);

            int width1 = copyWidth;

            // start with a partial word
            if (srcBitOff > 0) {
                int srcWord = srcRawStorage[srcOff++];
                int i = HIGH_ORDER_BIT >>> srcBitOff;
                // This stops at the end of the source word, when the unsigned shift empties i, or
                // when the run is used up, whichever comes first.
                while (i != 0 && width1 > 0) {
                    if ((srcWord & i) != 0) {
                        dstRawStorage[pdst] = reducedXor;
                    } else {
                        // A clear bit keeps the destination and only adds background bits, while a
                        // set bit replaces the pixel outright.
                        dstRawStorage[pdst] |= reducedBgXor;
                    }
                    pdst += 1;
                    width1--;
                    i = i >>> 1;
                }
            }

            // one word at a time
            while (width1 >= CHUNK_SIZE) {
                width1 -= CHUNK_SIZE;
                int srcWord = srcRawStorage[srcOff++];
                int i = HIGH_ORDER_BIT;
                while (i != 0) {
                    if ((srcWord & i) != 0) {
                        dstRawStorage[pdst] = reducedXor;
                    } else {
                        dstRawStorage[pdst] |= reducedBgXor;
                    }
                    pdst += 1;
                    i = i >>> 1;
                }
            }

            // finish with the ending remainder of the row if necessary
            if (width1 > 0) {
                // width1 is below 32 here, so the shift is between 0 and 30. The loop stops on
                // reaching this mask, covering exactly width1 top bits. For example, width1 = 5
                // gives 1 << 26, covering bits 31 to 27.
                final int lastChunkMask = (1 << (CHUNK_SIZE - width1 - 1));
                int srcWord = srcRawStorage[srcOff];
                int i = HIGH_ORDER_BIT;
                while (i != lastChunkMask) {
                    if ((srcWord & i) != 0) {
                        dstRawStorage[pdst] = reducedXor;
                    } else {
                        dstRawStorage[pdst] |= reducedBgXor;
                    }
                    pdst += 1;
                    i = i >>> 1;
                }
            }

            // advance to next chunk
            width -= copyWidth;
            x += copyWidth;
        }
    }
}
