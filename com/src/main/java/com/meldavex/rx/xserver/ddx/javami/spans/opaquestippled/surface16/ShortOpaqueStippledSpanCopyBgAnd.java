/*
 * Fills spans on a 16-bit surface with an opaque stipple, writing one short per pixel straight
 * from the stipple's 32-bit words. validate caches the GC's reduced colors and clip, and reloads
 * the stipple pixmap, its size and its origin only when needed. fillSpans locks the stipple and
 * destination surfaces, clips every span against each clip box, and hands the clipped piece to
 * execute, which walks the stipple bits from the high bit down. Set bits store reducedXor, and
 * clear bits AND the existing pixel with reducedBgAnd. The touched area is collected as a bounding
 * box and reported as dirty, limited to the clip.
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

public class ShortOpaqueStippledSpanCopyBgAnd implements IGCOpsFillSpans {

    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;
    private int dstPixelStride;

    private short[] dstRawStorage;
    private int[] srcRawStorage;
    private short reducedXor;
    private short reducedBgAnd;
    /**
     * Surface coordinates of the drawable origin, added to every span position in execute.
     */
    private int xBias;
    private int yBias;

    /**
     * Bounding box of the pixels written in one fillSpans call, in surface coordinates; X2 and Y2
     * are exclusive.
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
    protected int sw, sh;
    /**
     * Stipple origin in surface coordinates: the GC tile/stipple origin shifted by the drawable's
     * offset within its surface.
     */
    protected Point patOriginInSrc;

    protected int[] replicatedSrc;
    protected int replicatedStride;

    static final int CHUNK_SIZE = 32;
    static final int HIGH_ORDER_BIT = 0x80000000;

    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
        reducedXor = (short) gc.getReducedXOR();
        reducedBgAnd = (short) gc.getReducedBgAND();

        compositeClip = gc.getBackedCompositeClip();
        // The colors above are read on every call because execute uses them directly, but the
        // stipple is reloaded only on the first call or when the stipple or its origin changes.
        if (surfaceSrc == null || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET)) {
            replicatedSrc = null;
            Pixmap pixmap = gc.getStipplePixmap();
            assert pixmap != null;

            sw = pixmap.getWidth();
            sh = pixmap.getHeight();

            surfaceSrc = pixmap.getDDXDrawable();

            //Tile/StipXOrig, YOrig define an offset relative to X origin (in pixels). Per spec, origin
            //of the drawable sits inside it's border.
            Point patternShift = getDstOriginToSurfaceOffset(gc);
            patOriginInSrc = new Point(gc.getTileStippleOrigin().x + patternShift.x,
                    gc.getTileStippleOrigin().y + patternShift.y);
        }
    }

    private Point getDstOriginToSurfaceOffset(GC gc) {
        XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface(new XRectangle(0, 0, 0, 0), gc);
        return new Point(dstBorderOffset.getX(), dstBorderOffset.getY());
    }

    public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted) {
        surfaceOwner = pDraw.getDDXDrawable();

        try {
            this.surfaceSrc.acquireDrawingSurface();
            src = surfaceSrc.getBuffer();
            sstride = src.getStride() >> 2;
            // When replicatedSrc is set, it is read instead of the stipple's own storage, with
            // replicatedStride as its row pitch in words.
            srcRawStorage = (replicatedSrc == null ? (int[]) src.getRawStorage() : replicatedSrc);
            if (replicatedSrc != null) sstride = replicatedStride;

            surfaceOwner.acquireDrawingSurface();

            surfaceBuffer = surfaceOwner.getBuffer();

            dstPixelStride = surfaceBuffer.getPixelStride();
            dstride = dstPixelStride;

            dstRawStorage = (short[]) surfaceBuffer.getRawStorage();

            Point p = surfaceOwner.convertPointToSurface(new Point());
            xBias = p.x;
            yBias = p.y;

            // Sentinel values: if dirtyX1 is still MAX_VALUE after the loop, no span met any clip
            // box and nothing is marked dirty.
            dirtyX1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyY2 = Integer.MIN_VALUE;

            // Each clip box replays the whole span list from the start, so a span that crosses two
            // boxes is drawn once per box, clipped to each.
            for (Box box : compositeClip) {
                spanIterator.rewind();
                fillClippedSpans(spanIterator, box);
            }

            if (dirtyX1 != Integer.MAX_VALUE) {
                RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
                // The bounding box can span gaps between clip boxes, so it is cut back to the clip
                // before it is reported.
                dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
                surfaceOwner.dirtyRegion(dirtyArea);
            }
        } finally {
            // Both surfaces are released even if drawing throws.
            this.surfaceSrc.releaseDrawingSurface();
            surfaceOwner.releaseDrawingSurface();
        }
    }

    private void fillClippedSpans(SpanIterator spanIterator, Box box) {
        while (spanIterator.isCurrentSpanValid()) {
            int row = spanIterator.getY();
            if (row >= box.getY1() && row < box.getY2()) {
                int x = spanIterator.getX();
                int lastCol = x + spanIterator.getWidth();

                if (lastCol >= box.getX1() && x < box.getX2()) {
                    if (x < box.getX1()) x = box.getX1();
                    if (lastCol > box.getX2()) lastCol = box.getX2();

                    int biasRow = row + yBias;

                    int biasCol = x + xBias;
                    int biasLastCol = lastCol + xBias;

                    if (dirtyX1 > biasCol) dirtyX1 = biasCol;
                    if (dirtyX2 < biasLastCol) dirtyX2 = biasLastCol;

                    if (dirtyY1 > biasRow) dirtyY1 = biasRow;
                    // Y2 is exclusive, so a span on surface row 10 raises it to at least 11.
                    if (dirtyY2 <= biasRow) dirtyY2 = biasRow + 1;

                    int width = lastCol - x;

                    execute(x, row, width);
                }
            }
            spanIterator.advanceToNextSpan();
        }
    }

    public void execute(int x, int y, int width) {
        x += xBias;
        y += yBias;
                            
        // The stipple row is fixed for the whole span, since every pixel in it shares row y.
        int yOriginInSrc = GC.computeOffset(y, patOriginInSrc.y, sh);

        while (width > 0) {
            int xOriginInSrc = GC.computeOffset(x, patOriginInSrc.x, sw);
            // Each pass stops at the stipple's right edge; for example, with sw=40, column 30 and
            // width 100, the first pass copies 10 pixels and the next pass recomputes the column
            // for the advanced x.
            int copyWidth = Math.min(width, sw - xOriginInSrc);
            int pdst = y * dstride + x;
            // Stipple rows are packed 32 pixels per int, high bit first, so column 37 maps to word
            // 1 of the row and bit offset 5, which the first-chunk mask 1<<26 reads.
            int srcOff = (yOriginInSrc * sstride) + (xOriginInSrc >> 5);
            int srcBitOff = xOriginInSrc & 0x1f;
            int width1 = copyWidth;

            //Handle first chunk, if it's not at the chunk boundary
            if (srcBitOff > 0) {
                int srcWord = srcRawStorage[srcOff];
                srcOff++;
                for (int i = (1 << (31-srcBitOff));
                     i != 0 && width1 > 0;
                     i>>>= 1, width1--)
                {
                    if ((srcWord & i) != 0)
                        dstRawStorage[pdst] = reducedXor;
                    else
                        dstRawStorage[pdst] &= reducedBgAnd;
                    pdst++;
                }
            }

            // Whole words: each one covers 32 pixels, scanned from bit 31 down to bit 0.
            while (width1 >= CHUNK_SIZE) {
                width1 -= CHUNK_SIZE;
                int srcWord = srcRawStorage[srcOff];
                srcOff++;
                for (int i = HIGH_ORDER_BIT;
                     i != 0;
                     i>>>= 1)
                {
                    if ((srcWord & i) != 0) {
                        dstRawStorage[pdst] = reducedXor;
                    } else {
                        dstRawStorage[pdst] &= reducedBgAnd;
                    }
                    pdst++;
                }
            }

            if (width1 > 0) {
                // The loop stops when it reaches mask, so it visits exactly width1 bits; with
                // width1=3, mask is 1<<28 and bits 31, 30 and 29 are drawn.
                int mask = 1 << (CHUNK_SIZE - width1 - 1);
                int srcWord = srcRawStorage[srcOff];

                for (int i = HIGH_ORDER_BIT;
                     i != mask;
                     i>>>= 1)
                {
                    if((srcWord & i) != 0)
                        dstRawStorage[pdst] = reducedXor;
                    else
                        dstRawStorage[pdst] &= reducedBgAnd;
                    pdst++;
                }
            }

            width -= copyWidth;
            x += copyWidth;
        }
    }
}
