/*
 * Fills horizontal spans on a byte-per-pixel surface through a one-bit stipple, clipped to the
 * GC's composite clip. validate caches the reduced foreground and background bytes and the clip.
 * When the stipple or its origin changes, it also reloads the stipple size, its surface and the
 * pattern origin, and it must run before fillSpans reads those fields. fillSpans acquires both
 * surfaces, runs fillClippedSpans once per clip box with the span iterator rewound each time, and
 * execute writes each clipped run bit by bit: it ORs in the foreground byte where the stipple bit
 * is set and ANDs with the background byte where it is clear. The bounding box of all writes is
 * then marked dirty and both surfaces are released.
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

public class ByteOpaqueStippledSpanOrBgAnd implements IGCOpsFillSpans {
    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;
    private int dstPixelStride;
    private byte[] dstRawStorage;
    private int[] srcRawStorage;
    private byte reducedXor;
    /**
     * Low bytes of the GC's reduced XOR and background AND values, refreshed on every validate.
     */
    private byte reducedBgAnd;
    private int xBias;
    private int yBias;
    /**
     * Surface-space bounding box of written pixels with exclusive right and bottom edges;
     * fillSpans resets it to MAX/MIN sentinels before each fill.
     */
    private int dirtyX1;
    private int dirtyX2;
    private int dirtyY1;
    private int dirtyY2;
    private Region compositeClip;
    private static final Set<GCChangeAttributes> STIPPLE_FILL_SET = EnumSet.of(GCChangeAttributes.GCStipple, GCChangeAttributes.GCTileStipXOrigin, GCChangeAttributes.GCTileStipYOrigin);

    protected ISurfaceBuffer src;
    protected int sstride;
    protected int dstride;
    protected IHasSurface surfaceSrc;
    protected int sw,sh;
    protected Point patOriginInSrc;
    /**
     * When non-null, fillSpans reads stipple words from this array with replicatedStride instead
     * of the surface buffer; validate sets it to null whenever it reloads the stipple.
     */
    protected int[] replicatedSrc;
    protected int replicatedStride;


    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
        reducedXor = (byte) gc.getReducedXOR();
        reducedBgAnd = (byte) gc.getReducedBgAND();

        compositeClip = gc.getBackedCompositeClip();

        // The stipple is reloaded on the first validate and after a stipple or origin change;
        // otherwise the earlier pixmap, size and origin are kept.
        if(surfaceSrc == null || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET)){
            replicatedSrc = null;
            Pixmap pixmap = gc.getStipplePixmap();
            assert pixmap != null;
            sw = pixmap.getWidth();
            sh = pixmap.getHeight();

            surfaceSrc = pixmap.getDDXDrawable();

            Point patternShift = getDstOriginToSurfaceOffset(gc);
            patOriginInSrc = new Point(gc.getTileStippleOrigin().x + patternShift.x, gc.getTileStippleOrigin().y + patternShift.y);
        }
    }

    private Point getDstOriginToSurfaceOffset(GC gc) {
        // Converting an empty rectangle at the drawable origin yields the surface position of that
        // origin.
        XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface(new XRectangle(0, 0, 0, 0), gc);
        return new Point(dstBorderOffset.getX(), dstBorderOffset.getY());
    }


    @Override
    public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted) {


        surfaceOwner = pDraw.getDDXDrawable();

        try {
            surfaceSrc.acquireDrawingSurface();
            src = surfaceSrc.getBuffer();
            // Dividing by four makes the stride count int words of the source array rather than
            // bytes.
            sstride = src.getStride() >> 2;


            srcRawStorage = replicatedSrc == null ? (int[]) src.getRawStorage() : replicatedSrc;
            if(replicatedSrc != null) sstride = replicatedStride;

            surfaceOwner.acquireDrawingSurface();
            surfaceBuffer = surfaceOwner.getBuffer();

            dstPixelStride = surfaceBuffer.getPixelStride();
            dstride = dstPixelStride;
            dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();

            Point p = surfaceOwner.convertPointToSurface(new Point());
            xBias = p.x;

            yBias = p.y;

            dirtyX1 = Integer.MAX_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;

            // Each clip box re-walks every span from the start, so a span crossing several boxes
            // is written once per box it overlaps.
            for (Box box : compositeClip) {
                spanIterator.rewind();
                fillClippedSpans(spanIterator, box);
            }

            if (dirtyX1 != Integer.MAX_VALUE) {
                RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
                // The single bounding box can cover gaps between clip boxes, so it is cut back to
                // the clip in surface coordinates.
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
            if (row >= box.getY1() && row < box.getY2()) {
                int x = spanIterator.getX();
                int lastCol = x + spanIterator.getWidth();

                // Span [x, lastCol) is trimmed to [x1, x2); for example x = 5, width 10 in a box
                // with x1 = 8, x2 = 12 gives x = 8, lastCol = 12, width 4.
                if (lastCol >= box.getX1() && x < box.getX2()) {
                    if (x < box.getX1()) x = box.getX1();
                    if (lastCol > box.getX2()) lastCol = box.getX2();

                    int biasRow = row + yBias;
                    int biasCol = x + xBias;
                    int biasLastCol = lastCol + xBias;
                    if (dirtyX1 > biasCol) dirtyX1 = biasCol;
                    if (dirtyX2 < biasLastCol) dirtyX2 = biasLastCol;
                    if (dirtyY1 > biasRow) dirtyY1 = biasRow;
                    if (dirtyY2 <= biasRow) dirtyY2 = biasRow + 1;


                    int width = lastCol - x;


                    execute(x, row, width);
                }
            }
            spanIterator.advanceToNextSpan();
        }

    }

    public void execute(int x, int y, int width){
        x += xBias;
        y += yBias;

        int yOriginInSrc = GC.computeOffset(y, patOriginInSrc.y, sh);

        // Each pass writes up to the right edge of the stipple row, then recomputes the column for
        // the rest; progress relies on computeOffset giving a column below sw so copyWidth stays
        // positive.
        while(width > 0){
            int xOriginInSrc = GC.computeOffset(x, patOriginInSrc.x, sw);
            // With sw = 40, column 35 and width 12, this pass writes 5 pixels and the next pass
            // the remaining 7.
            int copyWidth = Math.min(width, sw - xOriginInSrc);

            int pdst = y * dstride + x;
            int srcOff = yOriginInSrc * sstride + (xOriginInSrc >> 5);

            // Stipple bits are read MSB-first, one destination byte per bit.
            int srcBitOff = xOriginInSrc & 31;
            int chunksToProcess = copyWidth;

            // A column off a word boundary first uses the rest of its word, starting at mask 1 <<
            // (31 - srcBitOff); column 35 is word 1, bit offset 3, mask bit 28, so at most 29
            // pixels.
            if (srcBitOff > 0) {
                int srcWord = srcRawStorage[srcOff++];

                for (int i = 1 << (CHUNK_SIZE - 1 - srcBitOff); i != 0 && chunksToProcess > 0; i >>>= 1) {
                    if ((srcWord & i) != 0) {
                        dstRawStorage[pdst] |= reducedXor;
                    } else {
                        dstRawStorage[pdst] &= reducedBgAnd;
                    }
                    pdst++;
                    chunksToProcess--;
                }
            }

            // Whole words cover 32 pixels each; the unsigned shift lets the mask reach zero after
            // bit 0, where a signed shift would stay negative.
            while (chunksToProcess >= CHUNK_SIZE) {
                chunksToProcess -= CHUNK_SIZE;
                int srcWord = srcRawStorage[srcOff++];

                for (int i = HIGH_ORDER_BIT; i != 0; i >>>= 1) {
                    if ((srcWord & i) != 0) {
                        dstRawStorage[pdst] |= reducedXor;
                    } else {
                        dstRawStorage[pdst] &= reducedBgAnd;
                    }
                    pdst++;
                }
            }

            if (chunksToProcess > 0) {
                // For n leftover pixels the loop stops at bit 31 - n; with n = 3 the mask is 1 <<
                // 28, so bits 31, 30 and 29 are written.
                int lastChunkMask = 1 << (CHUNK_SIZE - chunksToProcess - 1);
                int srcWord = srcRawStorage[srcOff];

                for (int i = HIGH_ORDER_BIT; i != lastChunkMask; i >>>= 1) {
                    if ((srcWord & i) != 0) {
                        dstRawStorage[pdst] |= reducedXor;
                    } else {
                        dstRawStorage[pdst] &= reducedBgAnd;
                    }
                    pdst++;
                }
            }



            width -= copyWidth;
            x += copyWidth;
        }
    }

    /**
     * Each stipple word holds 32 pixels, most significant bit first.
     */
    static final int CHUNK_SIZE = 32;
    static final int HIGH_ORDER_BIT = 0x80000000;


}
