/*
 * Fills spans on a one-byte-per-pixel surface through a 1-bit stipple: each destination byte whose
 * stipple bit is set becomes (byte AND reducedAnd) XOR reducedXor, and clear bits leave the byte
 * alone. validate caches the raster values and the clip, and reloads the stipple pixmap and its
 * origin in surface coordinates on first use or when the stipple or its origin changes. fillSpans
 * locks both surfaces and passes every span through each clip box via fillClippedSpans and
 * execute. It then marks the bounding box of written spans, intersected with the clip, as dirty.
 * validate must run before fillSpans.
 */
package com.meldavex.rx.xserver.ddx.javami.spans.stippled.surface8;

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

public class ByteStippledSpanSet implements IGCOpsFillSpans {
    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;
    private int dstPixelStride;
    private byte[] dstRawStorage;
    private int[] srcRawStorage;
    /**
     * Byte forms of the GC's reduced AND and XOR values, applied to each destination byte whose
     * stipple bit is set.
     */
    private byte reducedAnd;
    private byte reducedXor;
    /**
     * Surface position of the drawable's origin, added to drawable coordinates to index the
     * surface buffer.
     */
    private int xBias;
    private int yBias;
    /**
     * Bounding box of the pixels written during one fillSpans call, in surface coordinates, with
     * X2 and Y2 exclusive.
     */
    private int dirtyX1;
    private int dirtyX2;
    private int dirtyY1;
    private int dirtyY2;
    private Region compositeClip;
    /**
     * A change to any of these GC attributes makes validate reload the stipple and recompute its
     * origin.
     */
    private static final Set<GCChangeAttributes> STIPPLE_FILL_SET = EnumSet.of(
            GCChangeAttributes.GCStipple,
            GCChangeAttributes.GCTileStipXOrigin,
            GCChangeAttributes.GCTileStipYOrigin
    );
    protected ISurfaceBuffer src;
    /**
     * Number of 32-bit words in one stipple row.
     */
    protected int sstride;
    /**
     * Destination row length in array elements; execute indexes the byte array as y * dstride + x.
     */
    protected int dstride;
    protected IHasSurface surfaceSrc;
    protected int sw;
    protected int sh;
    /**
     * GC tile/stipple origin shifted by the drawable's position on the surface, so it matches the
     * biased coordinates used in execute.
     */
    protected Point patOriginInSrc;
    /**
     * When non-null, fillSpans reads stipple bits from this array, using replicatedStride words
     * per row, instead of from the pixmap's storage.
     */
    protected int[] replicatedSrc;
    protected int replicatedStride;

    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
        this.reducedAnd = (byte) gc.getReducedAND();
        this.reducedXor = (byte) gc.getReducedXOR();
        this.compositeClip = gc.getBackedCompositeClip();

        // The raster values and clip above are refreshed on every call, but the stipple only on
        // first use or on a stipple or origin change; reloading also clears replicatedSrc.
        if ((surfaceSrc == null) ||
                (Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET))) {
            replicatedSrc = null;
            Pixmap pixmap = gc.getStipplePixmap();
            assert (pixmap != null);
            sw = pixmap.getWidth();
            sh = pixmap.getHeight();
            surfaceSrc = pixmap.getDDXDrawable();

            Point patternShift = this.getDstOriginToSurfaceOffset(gc);
            patOriginInSrc = new Point(gc.getTileStippleOrigin().x + patternShift.x, gc.getTileStippleOrigin().y + patternShift.y);
        }
    }

    private Point getDstOriginToSurfaceOffset(GC gc) {
        // Translating an empty rectangle at 0,0 yields the surface position of the drawable's
        // origin under this GC.
        XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface(new XRectangle(0, 0, 0, 0), gc);
        return new Point(dstBorderOffset.getX(), dstBorderOffset.getY());
    }


    @Override
    public void fillSpans(final Drawable pDraw,
                          final SpanIterator spanIterator, boolean fSorted) {
        surfaceOwner = pDraw.getDDXDrawable();
        try {
            // Both surfaces are released in the finally block, even when filling throws.
            surfaceSrc.acquireDrawingSurface();
            src = surfaceSrc.getBuffer();
            // getStride is in bytes, so shifting right by 2 gives words per row for the int[]
            // view; for example, a 64-byte stride is 16 words.
            sstride = src.getStride() >> 2;
            srcRawStorage = (replicatedSrc == null) ? (int[]) src.getRawStorage() : replicatedSrc;

            if (replicatedSrc != null) sstride = this.replicatedStride;

            surfaceOwner.acquireDrawingSurface();

            surfaceBuffer = surfaceOwner.getBuffer();
            dstPixelStride = surfaceBuffer.getPixelStride();
            dstride = dstPixelStride;
            dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
            final Point p = surfaceOwner.convertPointToSurface(new Point());

            xBias = p.x;
            yBias = p.y;

            // With these sentinels, the first written span sets all four bounds; if no span is
            // written, dirtyX1 stays MAX_VALUE and nothing is marked dirty.
            dirtyX1 = Integer.MAX_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;
            for (Box box : compositeClip) {
                // Each clip box needs a full pass over the spans, so without the rewind only the
                // first box would see any.
                spanIterator.rewind();
                fillClippedSpans(spanIterator, box);
            }
            if (dirtyX1 != Integer.MAX_VALUE) {
                RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
                // The bounding box can cover area outside the clip boxes, so it is cut down to the
                // clip, converted to surface coordinates.
                dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
                surfaceOwner.dirtyRegion(dirtyArea);
            }
        } finally {
            surfaceSrc.releaseDrawingSurface();
            surfaceOwner.releaseDrawingSurface();
        }
    }

    /**
     * Keeps a span when its row lies in [Y1, Y2) and its range meets the box, then clips it; for
     * example, x=5 with width 10 against X1=8 and X2=12 becomes x=8 with width 4.
     */
    private void fillClippedSpans(final SpanIterator spanIterator, final Box box) {
        while (spanIterator.isCurrentSpanValid()) {
            int y = spanIterator.getY();
            if (y >= box.getY1() && y < box.getY2()) {
                int x = spanIterator.getX();
                int x2 = x + spanIterator.getWidth();
                if (x2 >= box.getX1() && x < box.getX2()) {
                    if (x2 > box.getX2()) x2 = box.getX2();
                    if (x < box.getX1()) x = box.getX1();
                    {
                        // dirty bounds are tracked in surface coordinates; execute applies the bias itself
                        int biasY = y + yBias;
                        int biasX = x + xBias;
                        int biasX2 = x2 + xBias;
                        if (dirtyX1 > biasX) dirtyX1 = biasX;
                        if (dirtyX2 < biasX2) dirtyX2 = biasX2;

                        if (dirtyY1 > biasY) dirtyY1 = biasY;
                        // Y2 is exclusive, so a span on row biasY raises it to biasY + 1.
                        if (dirtyY2 <= biasY) dirtyY2 = biasY + 1;


                        int width = x2 - x;
                        execute(x, y, width);
                    }
                }
            }
            spanIterator.advanceToNextSpan();
        }
    }

    static final int CHUNK_SIZE = 32;

    static final int HIGH_ORDER_BIT = 0x80000000;

    /**
     * Draws width pixels starting at drawable position x, y. Each pass covers the part that fits
     * before the stipple's right edge, as a leading partial word, whole words and a trailing
     * partial word. Bits are read most significant first, so stipple column c is bit 31 - (c mod
     * 32).
     */
    public void execute(
            int x,
            int y,
            int width
    ) {
        x += xBias;
        y += yBias;

        // The stipple row depends only on y, so it is computed once; the column is recomputed on
        // each pass as x advances.
        int yOriginInSrc = GC.computeOffset(y, patOriginInSrc.y, sh);
        while (width > 0) {
            int xOriginInSrc = GC.computeOffset(x, patOriginInSrc.x, sw);
            // For example, sw=16, column 10 and width 20 give 6 pixels; the next pass starts at
            // the column computeOffset returns for x + 6.
            int copyWidth = Math.min(width, (sw - xOriginInSrc));


            int pdst = y * dstride + x;
            // For example, column 45 falls in word 1 of its row (45 >> 5) at bit offset 13 (45 &
            // 31).
            int srcOff = yOriginInSrc * sstride + (xOriginInSrc >> 5);
            int srcBitOff = xOriginInSrc & (32 - 1);
            int srcWord;
            int width1 = copyWidth;
            // Bit offset 13 starts the mask at 1 << 18. An all-zero word skips 32 - srcBitOff
            // pixels at once, which can push width1 below zero, so the later loops do nothing.
            if (srcBitOff > 0) {
                int i;
                if ((srcWord = srcRawStorage[srcOff++]) == 0) {
                    i = 32 - srcBitOff;
                    pdst += i;
                    width1 -= i;
                } else {
                    for (i = 1 << ((32 - 1) - srcBitOff); ((i != 0)) && (width1 > 0); i >>>= 1, --width1) {
                        if ((srcWord & i) != 0) {
                            // & binds tighter than ^, so this computes (d & reducedAnd) ^
                            // reducedXor.
                            dstRawStorage[pdst] = (byte) (dstRawStorage[pdst] & reducedAnd ^ reducedXor);
                        }
                        ++pdst;
                    }
                }
            }

            // An all-zero word advances 32 pixels without touching the destination.
            while (width1 >= CHUNK_SIZE) {
                width1 -= CHUNK_SIZE;
                if ((srcWord = srcRawStorage[srcOff++]) == 0) {
                    pdst += CHUNK_SIZE;
                } else {
                    for (int i = HIGH_ORDER_BIT; (i != 0); i >>>= 1) {
                        if ((srcWord & i) != 0) {
                            dstRawStorage[pdst] = (byte) (dstRawStorage[pdst] & reducedAnd ^ reducedXor);
                        }
                        ++pdst;
                    }
                }
            }
            if (width1 > 0) {
                // The mask sits just past the last wanted bit; width1 = 3 gives 1 << 28, so bits
                // 31, 30 and 29 are visited. pdst need not advance on a zero word, because the
                // next pass recomputes it from x.
                int lastChunkMask = 1 << ((CHUNK_SIZE - width1) - 1);
                if ((srcWord = srcRawStorage[srcOff]) != 0) {
                    for (int i = HIGH_ORDER_BIT; i != lastChunkMask; i >>>= 1) {
                        if ((srcWord & i) != 0) {
                            dstRawStorage[pdst] = (byte) (dstRawStorage[pdst] & reducedAnd ^ reducedXor);
                        }
                        ++pdst;
                    }
                }
            }
            width -= copyWidth;
            x += copyWidth;
        }
    }

}
