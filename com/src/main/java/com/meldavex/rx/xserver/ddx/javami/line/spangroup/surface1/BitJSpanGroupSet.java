/*
 * Fills the pixels marked in per-row bit sets into a surface that holds one bit per pixel, packed
 * 32 to an int, clipped to each box of the GC's composite clip. miFillUniqueSpanGroup first loads
 * mask tables from the GC's reduced AND and XOR values and records the drawable origin. fillSpans
 * then acquires the surface, caches its buffer, stride and coordinate offset in fields, and passes
 * every clip box to fillClippedSpans. Each filled run widens a bounding box in surface
 * coordinates. After all boxes are done, that box is reported dirty, intersected with the clip,
 * and the surface is released in a finally block.
 */
package com.meldavex.rx.xserver.ddx.javami.line.spangroup.surface1;

import com.meldavex.rx.xserver.ddx.javami.BitOperationMasks;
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

public class BitJSpanGroupSet implements ISpanGroup
{
    final private static int WORDSPERINT = Integer.SIZE;
    final private static int WORDMASK = 1;

    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;

    /**
     * Pixels per buffer row. Because each pixel is one bit, this is also the number of bits per
     * row.
     */
    private int dstPixelStride;
    private int [] dstRawStorage;

    private int reducedAnd;
    private int reducedXor;

    private short drawX;
    private short drawY;

    /**
     * Offset added to clip-space coordinates to reach buffer coordinates, taken from
     * convertPointToSurface.
     */
    private int xBias;
    private int yBias;

    /**
     * Running bounding box of filled pixels in surface coordinates, with X2 and Y2 exclusive.
     */
    private int dirtyX1;
    private int dirtyX2;
    private int dirtyY1;
    private int dirtyY2;

    private int[] reducedAndMask;
    private int[] reducedXorMask;
    private int[] otherAndMask;

    /**
     * Only bit 0 of each reduced value matters because a pixel is a single bit. That bit selects
     * ZERO_ARRAY or SHIFTED_ONE_ARRAY, and the chosen table is later indexed by the pixel's bit
     * position within its int word.
     */
    public void validate(GC pGC) {
        reducedAnd = pGC.getReducedAND ();
        reducedXor = pGC.getReducedXOR();

        reducedAndMask = (reducedAnd & 1) == 0? BitOperationMasks.ZERO_ARRAY: BitOperationMasks.SHIFTED_ONE_ARRAY;
        reducedXorMask = (reducedXor & 1) == 0? BitOperationMasks.ZERO_ARRAY: BitOperationMasks.SHIFTED_ONE_ARRAY;
        otherAndMask = BitOperationMasks.INVERSE_SHIFTED_ONE_ARRAY;
    }

    public void miFillUniqueSpanGroup(Drawable pDraw, GC pGC, IntBitSet[] bitsByRow) {
        // Must run first, because fillClippedSpans reads the mask tables and origin fields set
        // here.
        validate(pGC);

        drawX = pDraw.getX();
        drawY = pDraw.getY();

        fillSpans(pDraw, pGC, bitsByRow);
    }

    private void fillSpans(Drawable pDraw, GC pGC, IntBitSet[] bitsByRow)
    {
        surfaceOwner = pDraw.getDDXDrawable();
        try {
            surfaceOwner.acquireDrawingSurface();
            surfaceBuffer = surfaceOwner.getBuffer();

            dstPixelStride = surfaceBuffer.getPixelStride();
            dstRawStorage = (int[]) surfaceBuffer.getRawStorage();

            // Converting the origin gives the offset that is applied to every row and column
            // below.
            Point p = surfaceOwner.convertPointToSurface(new Point());

            xBias = p.x;
            yBias = p.y;

            // Starts the box inverted so the first run sets all four edges. If no run survives
            // clipping, dirtyX1 stays at MAX_VALUE.
            dirtyX1 = Integer.MAX_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;

            Region compositeClip = pGC.getBackedCompositeClip();

            for (Box iclip : compositeClip) {
                fillClippedSpans(bitsByRow, iclip);
            }

            // Nothing is reported when nothing was drawn. The bounding box can cover untouched
            // area between clip boxes, so it is cut down by the clip converted to surface
            // coordinates.
            if (dirtyX1 != Integer.MAX_VALUE) {
                RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
                dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
                surfaceOwner.dirtyRegion(dirtyArea);
            }
        }
        finally {
            // Runs on every exit from the try block, including exceptions, so the acquired surface
            // is handed back.
            surfaceOwner.releaseDrawingSurface();
        }
    }

    private void fillClippedSpans(IntBitSet[] bitsByRow, Box iclip) {
        // Rows stop at whichever comes first, the clip box bottom or the last bit-set row. row -
        // drawY indexes bitsByRow, and a null entry stands for an empty row.
        int ybot = Math.min(bitsByRow.length + drawY, iclip.getY2());

        for (int row = iclip.getY1(); row < ybot; row++) {
            IntBitSet bits = bitsByRow[row - drawY];

            if (bits != null) {
                // Each pass takes one run of set bits: nextSetBit finds its start and nextClearBit
                // its exclusive end, where the next search then begins. For example, bits 3 to 6
                // set with drawX 10 give x 13 and lastCol 17.
                for (int col = bits.nextSetBit(0); col >= 0; col = bits.nextSetBit(col)) {
                    int x = col + drawX;
                    col = bits.nextClearBit(col);
                    int lastCol = col + drawX;

                    // Runs wholly outside the clip box's x range are dropped and the rest are
                    // trimmed. With the run above and a clip x range of 15 to 40, x becomes 15 and
                    // two pixels are filled.
                    if (lastCol < iclip.getX1() || x >= iclip.getX2()) {
                        continue;
                    }

                    if (x < iclip.getX1()) {
                        x = iclip.getX1();
                    }

                    if (lastCol > iclip.getX2()) {
                        lastCol = iclip.getX2();
                    }

                    /* convert to surface coordinates */
                    int biasRow = row + yBias;
                    int biasCol = x + xBias;
                    int biasLastCol = lastCol + xBias;

                    if (dirtyX1 > biasCol)
                        dirtyX1 = biasCol;

                    if (dirtyX2 < biasLastCol)
                        dirtyX2 = biasLastCol;

                    if (dirtyY1 > biasRow)
                        dirtyY1 = biasRow;

                    // Y2 is exclusive, so the row just filled extends it to biasRow + 1.
                    if (dirtyY2 <= biasRow)
                        dirtyY2 = biasRow + 1;

                    // pdst is a bit index into the buffer. pdst >> 5 picks the int word and pdst &
                    // 31 the bit inside it, so pdst 70 is word 2, bit 6.
                    int pdst = dstPixelStride * biasRow + biasCol;
                    for (int width = lastCol - x; width-- > 0; ) {
                        int dindex = pdst >> 5; /* div by 32 */
                        int bindex = pdst & 31; /* mod by 32 */
                        // Each pixel is updated by read-modify-write of its whole word, using the
                        // table entries for its bit: the word is ANDed with both AND entries
                        // combined, then XORed with the XOR entry.
                        dstRawStorage[dindex] = (dstRawStorage[dindex] & (reducedAndMask[bindex] | otherAndMask[bindex])) ^ reducedXorMask[bindex];
                        pdst++;
                    }
                }
            }
        }
    }
}
