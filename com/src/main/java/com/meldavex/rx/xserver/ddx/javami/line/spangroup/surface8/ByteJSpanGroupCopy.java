/*
 * Copies a solid value into an 8-bit surface along a group of horizontal spans: each byte covered
 * by a span inside a clip box is overwritten with the GC's reduced XOR value, ignoring its old
 * content. miFillUniqueSpanGroup caches that value and the drawable origin, and fillSpans acquires
 * the surface, finds its offset and walks every box of the GC's composite clip. fillClippedSpans
 * crops each row's spans to the box, writes them and widens a bounding box of touched pixels. That
 * box, cut to the clip, becomes the dirty region, and the surface is released in a finally block.
 */
package com.meldavex.rx.xserver.ddx.javami.line.spangroup.surface8;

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

public class ByteJSpanGroupCopy implements ISpanGroup {
    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;
    private int dstPixelStride;
    private byte[] dstRawStorage;

    /**
     * Low 8 bits of the GC's reduced XOR value; this is the byte stored into each span pixel.
     */
    private byte reducedXor;

    private short drawX;
    private short drawY;
    private int xBias;
    private int yBias;

    /**
     * Bounding box of written pixels in surface coordinates, right and bottom exclusive; reset to
     * MAX/MIN sentinels per call.
     */
    private int dirtyX1;
    private int dirtyX2;
    private int dirtyY1;
    private int dirtyY2;

    //GC may have changed since this gc was first seen
    public void validate(GC gc) {
        // The byte cast drops all but the low 8 bits, matching one byte per pixel.
        reducedXor = (byte)gc.getReducedXOR();
    }

    /*
    interface: ISpanGroup
    */

    public void miFillUniqueSpanGroup(Drawable pDraw, GC pGC, IntBitSet[] bitsByRow) {
        // Reading the GC first picks up any change made since the previous fill.
        validate(pGC);
        drawX = pDraw.getX();
        drawY = pDraw.getY();

        fillSpans(pDraw, pGC, bitsByRow);
    }

    private void fillSpans(Drawable pDraw, GC pGC, IntBitSet[] bitsByRow) {
        //get access to surface
        surfaceOwner = pDraw.getDDXDrawable();
        try {
            surfaceOwner.acquireDrawingSurface();

            surfaceBuffer = surfaceOwner.getBuffer();

            //get raster (will need this later after acquiring ddx surface)
            dstPixelStride = surfaceBuffer.getPixelStride();
            // Pixels are single bytes addressed as stride * row + x; the cast fails with
            // ClassCastException for a non-byte buffer.
            dstRawStorage = (byte[])surfaceBuffer.getRawStorage();

            //get bias
            Point p = surfaceOwner.convertPointToSurface(new Point());
            // The surface image of point (0, 0) is the offset added to every coordinate, e.g. p =
            // (8, 12) moves row 0 to surface row 12.
            xBias = p.x;
            yBias = p.y;

            //setup region
            dirtyX1 = Integer.MAX_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;

            //walk each region box
            Region regionToFill = pGC.getBackedCompositeClip();
            for(Box box : regionToFill) {
                fillClippedSpans(bitsByRow, box);
            }

            //set damaged area if we actually changed anything
            if(dirtyX1 != Integer.MAX_VALUE) {
                //clip and set damage
                RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(
                    new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2)
                );
                // A still-MAX_VALUE left edge means nothing was written and no damage is reported;
                // otherwise the box is limited to the clip in surface coordinates.
                dirtyArea.intersect(surfaceOwner.convertRegionToSurface(regionToFill));
                surfaceOwner.dirtyRegion(dirtyArea);
            }
        } finally {
            //release DDX surface
            surfaceOwner.releaseDrawingSurface();
        }
    }

    private void fillClippedSpans(IntBitSet[] bitsByRow, Box box) {
        //select rows that intersect with clip box
        int ybot = Math.min(bitsByRow.length + drawY, box.getY2());
        // E.g. bitsByRow.length 4, drawY 100 and box Y2 200 give ybot 104, so rows index entries
        // up to 3.
        for(int row = box.getY1(); row < ybot; row++) {
            //grab bit set for the given row
            IntBitSet bits = bitsByRow[row - drawY];
            // Null rows have no spans to fill.
            if(bits != null) {

                //fill each span for this row
                int col = bits.nextSetBit(0);
                while(col >= 0) {
                    // nextClearBit gives the exclusive end, e.g. bits 0..2 give spanEnd 3.
                    int spanEnd = bits.nextClearBit(col);
                    int unbiasedX = col + drawX;
                    int unbiasedLastCol = spanEnd + drawX;

                    //check bounds
                    if(unbiasedLastCol < box.getX1() || unbiasedX >= box.getX2()) {
                        //out of bounds , let's continue
                        col = bits.nextSetBit(unbiasedLastCol - drawX);
                        // Since unbiasedLastCol - drawX is spanEnd, the next search starts past
                        // the span that missed the box.
                        continue;
                    }

                    //crop
                    if(unbiasedX < box.getX1()) unbiasedX = box.getX1();
                    // E.g. span [5, 40) in box X1 0, X2 32 keeps [5, 32), width 27.
                    if(unbiasedLastCol > box.getX2()) unbiasedLastCol = box.getX2();

                    //bias x,y
                    int biasRow = row + yBias;
                    unbiasedX += xBias;
                    unbiasedLastCol += xBias;

                    //dirty helpers
                    if(dirtyX1 > unbiasedX) dirtyX1 = unbiasedX;
                    if(dirtyX2 < unbiasedLastCol) dirtyX2 = unbiasedLastCol;
                    if(dirtyY1 > biasRow) dirtyY1 = biasRow;
                    // One past the row, because the bottom edge is exclusive.
                    if(dirtyY2 <= biasRow) dirtyY2 = biasRow+1;

                    //write span core
                    int pdst = dstPixelStride * biasRow + unbiasedX;
                    // Width is the cropped span length and is unchanged by the bias.
                    int width = unbiasedLastCol - unbiasedX;
                    while(width-- > 0) {
                        // The old byte is not read; every pixel of the span gets the same value.
                        dstRawStorage[pdst] = reducedXor;
                        pdst++;
                    }

                    //get next span
                    col = bits.nextSetBit(spanEnd);
                }
            }
        }
    }
}
