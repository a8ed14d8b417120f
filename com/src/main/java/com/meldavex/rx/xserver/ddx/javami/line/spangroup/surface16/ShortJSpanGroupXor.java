/*
 * Toggles the pixels of span groups in a 16-bit pixel array by XOR with the GC's reduced XOR
 * value; one bit set per row marks which columns are covered. miFillUniqueSpanGroup records the
 * mask and the drawable origin. fillSpans then acquires the surface, caches its storage, stride
 * and drawable-to-surface offset, and clips the spans against each box of the composite clip in
 * turn. The bounding box of touched pixels, intersected with the clip, becomes the dirty region,
 * and the surface is released in finally.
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

public class ShortJSpanGroupXor implements ISpanGroup {

    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;

    private int dstPixelStride;
    private short[] dstRawStorage;

    /**
     * Cast to short, so the upper bits of the reduced value are dropped.
     */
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

        try{
            surfaceOwner.acquireDrawingSurface();

            surfaceBuffer = surfaceOwner.getBuffer();
            dstPixelStride = surfaceBuffer.getPixelStride();
            dstRawStorage = (short[])surfaceBuffer.getRawStorage();

            // Converting (0,0) yields the offset added to every drawable coordinate to address
            // surface storage.
            Point p = surfaceOwner.convertPointToSurface(new Point());
            xBias = p.x;
            yBias = p.y;

            // These start as an empty box, meaning nothing has been touched yet; the MAX_VALUE
            // check below relies on this reset on every call.
            dirtyX1 = Integer.MAX_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;

            Region compositeClip = pGC.getBackedCompositeClip();

            for( Box box : compositeClip ){
                fillClippedSpans(bitsByRow, box);
            }

            if( dirtyX1 != Integer.MAX_VALUE ) {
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
        // Rows end at the earlier of two limits: the bit-set array's last row, shifted by drawY,
        // and the box's bottom.
        int ybot = Math.min(bitsByRow.length + drawY, box.getY2());

        for (int row = box.getY1(); row < ybot; row++) {
            // Rows whose bit set is null hold no spans.
            IntBitSet bits = bitsByRow[row - drawY];

            if ( bits == null ) {
                continue;
            }

            for (int col = bits.nextSetBit(0); col >= 0; col = bits.nextSetBit(bits.nextClearBit(col))) {
                int x = col + drawX;
                // nextClearBit gives the first column after the run, so x2 is exclusive.
                int x2 = bits.nextClearBit(col) + drawX;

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

                // Bounds accumulate in surface coordinates across all boxes of the clip.
                if( dirtyX1 > biasCol ) dirtyX1 = biasCol;
                if( dirtyX2 < biasEndCol ) dirtyX2 = biasEndCol;

                if( dirtyY1 > biasRow ) dirtyY1 = biasRow;
                if( dirtyY2 <= biasRow ) dirtyY2 = biasRow+1;

                // Row-major index; for example, stride 800, surface row 3 and column 7 give 2407.
                int pdst = dstPixelStride * biasRow + biasCol;
                int width = x2 - x;

                while( width-- > 0 ){
                    dstRawStorage[pdst] ^= reducedXor;
                    ++pdst;
                }
            }
        }
    }

}
