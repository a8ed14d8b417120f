/*
 * ANDs the GC's reduced AND value into each pixel marked in per-row bit sets, on a surface stored
 * as one short per pixel and clipped to every box of the GC's composite clip.
 * miFillUniqueSpanGroup caches that value and the drawable origin. fillSpans then acquires the
 * surface, stores its buffer, stride and offset in fields, and passes each clip box to
 * fillClippedSpans. Filled runs grow a bounding box in surface coordinates, which is reported
 * dirty, intersected with the clip, after all boxes are done. The surface is released in a finally
 * block.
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

public class ShortJSpanGroupAnd implements ISpanGroup {
    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;

    private int dstPixelStride;
    private short [] dstRawStorage;

    private short reducedAnd;

    private short drawX;
    private short drawY;

    private int xBias;
    private int yBias;

    /**
     * Bounding box of filled pixels in surface coordinates, with X2 and Y2 exclusive.
     */
    private int dirtyX1;
    private int dirtyX2;
    private int dirtyY1;
    private int dirtyY2;

    public void validate(GC pGC) {
        // The cast keeps the low 16 bits, which is the width of one short pixel.
        reducedAnd = (short) pGC.getReducedAND();
    }

    public void miFillUniqueSpanGroup(Drawable pDraw, GC pGC, IntBitSet[] bitsByRow) {
        // Must run before fillSpans, because its helper reads the value and origin stored in
        // fields here.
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
            dstRawStorage = (short[]) surfaceBuffer.getRawStorage();

            // The surface position of the origin is the offset applied to every row and column
            // below.
            Point p = surfaceOwner.convertPointToSurface(new Point());

            xBias = p.x;
            yBias = p.y;

            // Starts the box inverted so the first run sets every edge. dirtyX1 stays at MAX_VALUE
            // when no run survives clipping.
            dirtyX1 = Integer.MAX_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;

            Region compositeClip = pGC.getBackedCompositeClip();

            for (Box iclip : compositeClip) {
                fillClippedSpans(bitsByRow, iclip);
            }

            // Nothing is reported when nothing was drawn. Because the bounding box can include
            // untouched area between clip boxes, it is intersected with the clip in surface
            // coordinates.
            if (dirtyX1 != Integer.MAX_VALUE) {
                RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
                dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
                surfaceOwner.dirtyRegion(dirtyArea);
            }
        }
        finally {
            // Runs even when filling throws, so the acquired surface is released.
            surfaceOwner.releaseDrawingSurface();
        }
    }

    private void fillClippedSpans(IntBitSet[] bitsByRow, Box iclip) {
        // Rows end at the clip box bottom or at the last bit-set row, whichever comes first. A
        // null row entry is skipped.
        int ybot = Math.min(bitsByRow.length + drawY, iclip.getY2());

        for (int row = iclip.getY1(); row < ybot; row++) {
            IntBitSet bits = bitsByRow[row - drawY];

            if (bits != null) {
                // nextSetBit gives a run's start and nextClearBit its exclusive end, where the
                // next search resumes. For example, bits 3 to 6 set with drawX 10 give x 13 and
                // lastCol 17.
                for (int col = bits.nextSetBit(0); col >= 0; col = bits.nextSetBit(col)) {
                    int x = col + drawX;
                    col = bits.nextClearBit(col);
                    int lastCol = col + drawX;

                    // Runs wholly outside the clip box are skipped and the rest are trimmed. With
                    // a clip x range of 15 to 40, the run above becomes x 15 to 17, which is two
                    // pixels.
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

                    if (dirtyY2 <= biasRow)
                        dirtyY2 = biasRow + 1;

                    // One short per pixel, so the index is row times stride plus column. For
                    // example, stride 640, row 2 and column 5 give 1285.
                    int pdst = dstPixelStride * biasRow + biasCol;
                    for (int width = lastCol - x; width-- > 0; )
                        dstRawStorage[pdst++] &= reducedAnd;
                }
            }
        }
    }
}
