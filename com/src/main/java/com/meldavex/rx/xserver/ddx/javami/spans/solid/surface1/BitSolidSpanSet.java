/*
 * Fills spans on a one-bit-per-pixel surface packed 32 pixels to an int, combining each covered
 * pixel with the GC's reduced AND and XOR values. validate caches the composite clip and picks
 * per-bit mask tables from bit 0 of those reduced values. fillSpans relies on that state. It
 * acquires the destination, walks the span list once per clip box, and rewrites each covered bit
 * through the masks. It then posts the bounding box of written pixels, cut to the clip, as dirty
 * before releasing the surface.
 */
package com.meldavex.rx.xserver.ddx.javami.spans.solid.surface1;

import com.meldavex.rx.xserver.ddx.javami.BitOperationMasks;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.ddx.mi.spans.SpanIterator;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.gc.GCChangeAttributes;
import com.meldavex.rx.xserver.dix.gc.ops.IGCOpsFillSpans;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.structures.box.Box;

import java.awt.Point;
import java.util.Set;

public class BitSolidSpanSet implements IGCOpsFillSpans {

    private static final int WORDMASK = 1;
    private static final int WORDSPERINT = 32;
    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;
    private int dstPixelStride;
    private int[] dstRawStorage;
    private int reducedAnd;
    private int reducedXor;
    private int xBias;
    private int yBias;
    private int dirtyX1;
    private int dirtyX2;
    private int dirtyY1;
    private int dirtyY2;
    private Region compositeClip;
    // Per-bit masks, indexed by the bit position within a destination word
    private int[] reducedAndMask;
    private int[] reducedXorMask;
    private int[] otherAndMask;
    private int dstride;

    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
        reducedAnd = gc.getReducedAND();
        reducedXor = gc.getReducedXOR();
        compositeClip = gc.getBackedCompositeClip();

        // Only bit 0 of each reduced value matters for a one-bit pixel, so that bit alone selects
        // the table each mask field refers to.
        reducedAndMask = ((reducedAnd & WORDMASK) == 0) ? BitOperationMasks.ZERO_ARRAY : BitOperationMasks.SHIFTED_ONE_ARRAY;
        reducedXorMask = ((reducedXor & WORDMASK) == 0) ? BitOperationMasks.ZERO_ARRAY : BitOperationMasks.SHIFTED_ONE_ARRAY;
        otherAndMask = BitOperationMasks.INVERSE_SHIFTED_ONE_ARRAY;
    }

    public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted) {
        surfaceOwner = pDraw.getDDXDrawable();
        try {
            surfaceOwner.acquireDrawingSurface();
            surfaceBuffer = surfaceOwner.getBuffer();
            dstPixelStride = surfaceBuffer.getPixelStride();
            dstride = dstPixelStride;
            dstRawStorage = (int[]) surfaceBuffer.getRawStorage();

            // Surface position of the drawable origin, added to every span so bit addresses and
            // dirty bounds are in surface coordinates.
            Point p = surfaceOwner.convertPointToSurface(new Point());
            xBias = p.x;
            yBias = p.y;
            // Sentinels mean nothing has been drawn yet; dirty marking happens only if some span
            // moved them.
            dirtyX1 = Integer.MAX_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;

            for (Box box : compositeClip) {
                // Each clip box needs the full span list again, so the iterator is rewound first.
                spanIterator.rewind();
                fillClippedSpans(spanIterator, box);
            }
            
            if (dirtyX1 != Integer.MAX_VALUE) {
                RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
                // The bounding box can cover gaps between clip boxes, so it is intersected with
                // the clip before being marked dirty.
                dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
                surfaceOwner.dirtyRegion(dirtyArea);
            }
        } finally {
            // Released in finally so an exception while drawing does not leave the surface held.
            surfaceOwner.releaseDrawingSurface();
        }
    }

    private void fillClippedSpans(SpanIterator spanIterator, Box box) {
        while (spanIterator.isCurrentSpanValid()) {
            int row = spanIterator.getY();
            if (row >= box.getY1() && row < box.getY2()) {
                int x = spanIterator.getX();
                int lastCol = x + spanIterator.getWidth();
                // Spans are clipped to the box's X1..X2 range; rows outside Y1..Y2 are skipped.
                if (lastCol >= box.getX1() && x < box.getX2()) {
                    if (x < box.getX1())
                        x = box.getX1();
                    if (lastCol > box.getX2())
                        lastCol = box.getX2();

                    int biasRow = row + yBias;

                    int biasCol = x + xBias;
                    int biasLastCol = lastCol + xBias;

                    if (dirtyX1 > biasCol) dirtyX1 = biasCol;
                    if (dirtyX2 < biasLastCol) dirtyX2 = biasLastCol;
                    if (dirtyY1 > biasRow) dirtyY1 = biasRow;
                    // dirtyY2 is exclusive, hence row plus one.
                    if (dirtyY2 <= biasRow) dirtyY2 = biasRow + 1;

                    int width = lastCol - x;
                    // Bit index of the first pixel across the whole surface, with the stride
                    // counted in pixels; stride 64, row 2, column 5 gives 133, which is bit 5 of
                    // word 4.
                    int pdst = (dstPixelStride * biasRow) + biasCol;
                    while (width-- > 0) {
                        int dindex = pdst >> 5;
                        int bindex = pdst & 0x1F;
                        // Each pixel reads and rewrites its whole containing word, with all three
                        // mask tables indexed by bindex, the pixel's bit position within that
                        // word.
                        dstRawStorage[dindex] = (dstRawStorage[dindex] & (reducedAndMask[bindex] | otherAndMask[bindex])) ^ reducedXorMask[bindex];
                        pdst++;
                    }
                }
            }
            spanIterator.advanceToNextSpan();
        }
    }
}
