/*
 * Writes groups of horizontal spans, given as one bit set per row, into a 16-bit pixel array,
 * replacing each covered pixel with (pixel AND reducedAnd) XOR reducedXor. miFillUniqueSpanGroup
 * loads the masks and the drawable origin. fillSpans then acquires the drawing surface, caches its
 * storage and offset, and calls fillClippedSpans for each box of the GC's composite clip. A
 * running bounding box of written pixels, intersected with the clip, is posted as dirty, and the
 * surface is released in finally even if drawing throws.
 */
package com.meldavex.rx.xserver.ddx.javami.line.spangroup.surface16;

import com.meldavex.rx.xserver.ddx.javami.line.IntBitSet;
import com.meldavex.rx.xserver.ddx.javami.line.spangroup.ISpanGroup;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.structures.box.Box;

import java.awt.Point;

public class ShortJSpanGroupSet implements ISpanGroup {

    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;

    private int dstPixelStride;
    private short[] dstRawStorage;

    /**
     * Narrowed to 16 bits, so only the low 16 bits of each reduced GC value affect pixels.
     */
    private short reducedAnd;
    private short reducedXor;

    private short drawX;
    private short drawY;

    private int xBias;
    private int yBias;

    private int dirtyX1;
    private int dirtyX2;
    private int dirtyY1;
    private int dirtyY2;

    public void validate(GC gc) {
        reducedAnd = (short)gc.getReducedAND();
        reducedXor = (short)gc.getReducedXOR();
    }

    @Override
    public void miFillUniqueSpanGroup(Drawable pDraw, GC pGC, IntBitSet[] bitsByRow) {
        validate(pGC);
        drawX = pDraw.getX();
        drawY = pDraw.getY();

        fillSpans(pDraw, pGC, bitsByRow);
    }

    private void fillSpans(Drawable pDraw, GC pGC, IntBitSet[] bitsByRow) {
        surfaceOwner = pDraw.getDDXDrawable();

        try {
            surfaceOwner.acquireDrawingSurface();

            surfaceBuffer = surfaceOwner.getBuffer();
            dstPixelStride = surfaceBuffer.getPixelStride();
            dstRawStorage = (short[])surfaceBuffer.getRawStorage();

            Point p = surfaceOwner.convertPointToSurface(new Point());
            xBias = p.x;
            yBias = p.y;

            // These start as an empty box: the first span sets every bound, and dirtyX1 still at
            // MAX_VALUE afterwards means nothing was written, so no dirty region is posted.
            dirtyX1 = Integer.MAX_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;

            Region compositeClip = pGC.getBackedCompositeClip();

            for (Box box : compositeClip ) {
                fillClippedSpans(bitsByRow, box);
            }

            if (dirtyX1 != Integer.MAX_VALUE) {
                RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(
                    new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));

                dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
                surfaceOwner.dirtyRegion(dirtyArea);
            }
        }
        finally {
            surfaceOwner.releaseDrawingSurface();
        }
    }

    private void fillClippedSpans(IntBitSet[] bitsByRow, Box box) {
        int ybot = Math.min(bitsByRow.length + drawY, box.getY2());

        for (int row = box.getY1(); row < ybot; row++) {
            IntBitSet bits = bitsByRow[row - drawY];

            if ( bits == null ) {
                continue;
            }

            // Each step jumps from a run's start, past its end, to the next set bit, so each
            // maximal run becomes one span; bits 3-5 and 9 give col 3, then 9, then -1.
            for (int col = bits.nextSetBit(0); col >= 0; col = bits.nextSetBit(bits.nextClearBit(col))) {
                int x = col + drawX;
                int x2 = bits.nextClearBit(col) + drawX;

                // Spans wholly outside the box are skipped and the rest are clamped; with drawX 10
                // the run 3-5 is [13,16), which a box spanning x 15 to 30 cuts to [15,16).
                if (x2 < box.getX1() || x >= box.getX2()) {
                    continue;
                }

                if (x < box.getX1()) {
                    x = box.getX1();
                }

                if (x2 > box.getX2()) {
                    x2 = box.getX2();
                }

                int biasRow = row + yBias;
                int biasCol = x + xBias;
                int biasEndCol = x2 + xBias;

                if( dirtyX1 > biasCol ) dirtyX1 = biasCol;
                if( dirtyX2 < biasEndCol ) dirtyX2 = biasEndCol;

                if( dirtyY1 > biasRow ) dirtyY1 = biasRow;
                // Kept one past the lowest written row, matching the exclusive bottom edge of Box.
                if( dirtyY2 <= biasRow ) dirtyY2 = biasRow+1;

                // Storage is row-major, with dstPixelStride elements per row.
                int pdst = dstPixelStride * biasRow + biasCol;
                int width = x2 - x;

                while (width-- > 0) {
                    dstRawStorage[pdst] = (short) ((dstRawStorage[pdst] & reducedAnd) ^ reducedXor);
                    ++pdst;
                }
            }
        }
    }

}
