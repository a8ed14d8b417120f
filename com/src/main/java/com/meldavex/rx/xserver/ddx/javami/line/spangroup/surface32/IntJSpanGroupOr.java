/*
 * Sets bits in the pixels under a span group in a 32-bit pixel array by ORing each pixel with the
 * GC's reduced XOR value. miFillUniqueSpanGroup captures that value and the drawable origin.
 * fillSpans acquires the drawing surface, reads its raw int storage, stride and surface offset
 * into fields, and has fillClippedSpans walk the per-row bit sets once for every box in the
 * composite clip. Touched pixels widen a dirty bounding box, which is clipped and reported before
 * the surface is released in finally.
 */
package com.meldavex.rx.xserver.ddx.javami.line.spangroup.surface32;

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

public class IntJSpanGroupOr implements ISpanGroup {

    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;

    private int dstPixelStride;
    private int[] dstRawStorage;

    /**
     * Filled from getReducedXOR and ORed into pixels by fillClippedSpans.
     */
    private int reducedXor;

    private short drawX;
    private short drawY;

    private int xBias;
    private int yBias;

    private int dirtyX1;
    private int dirtyX2;
    private int dirtyY1;
    private int dirtyY2;

    public void validate(GC gc) {
        reducedXor = gc.getReducedXOR();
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
            dstRawStorage = (int[])surfaceBuffer.getRawStorage();

            // Surface position of the drawable's origin, used as the x and y bias for storage
            // indexing.
            Point p = surfaceOwner.convertPointToSurface(new Point());
            xBias = p.x;
            yBias = p.y;

            dirtyX1 = Integer.MAX_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;

            Region compositeClip = pGC.getBackedCompositeClip();

            for (Box box : compositeClip ) {
                fillClippedSpans(bitsByRow, box);
            }

            // Still at its starting value only if no span survived clipping; in that case no dirty
            // region is created.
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
        // The loop treats both the shifted array end and the box's y2 as exclusive limits.
        int ybot = Math.min(bitsByRow.length + drawY, box.getY2());

        for (int row = box.getY1(); row < ybot; row++) {
            IntBitSet bits = bitsByRow[row - drawY];
            if ( bits == null ) {
                continue;
            }

            for (int col = bits.nextSetBit(0); col >= 0; col = bits.nextSetBit(bits.nextClearBit(col))) {
                int x = col + drawX;
                // The span [x, x2) is half-open; for example, the run 2-4 with drawX 5 gives x 7
                // and x2 10.
                int x2 = bits.nextClearBit(col) + drawX;

                // A span is dropped if it lies entirely left or right of the box; otherwise its
                // ends are clamped to the box's x range.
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

                // The dirty top is the least written row, and the bottom is one past the greatest.
                if( dirtyY1 > biasRow ) dirtyY1 = biasRow;
                if( dirtyY2 <= biasRow ) dirtyY2 = biasRow+1;

                int pdst = dstPixelStride * biasRow + biasCol;
                int width = x2 - x;

                while (width-- > 0) {
                    // Width counts down from x2 - x, so exactly that many consecutive elements are
                    // ORed.
                    dstRawStorage[pdst] |= reducedXor;
                    ++pdst;
                }
            }
        }
    }

}
