/*
 * Applies a solid AND fill to a list of horizontal spans on a surface stored as one short per
 * pixel. In each covered pixel it clears the bits that are zero in the GC's reduced AND mask.
 * validate must run first, since it caches the mask and the composite clip that fillSpans reads.
 * fillSpans locks the drawable's surface, works out the drawable-to-surface offset, then walks the
 * whole span list once per clip box, letting fillClippedSpans clip each span to that box and grow
 * a bounding box of touched pixels. That box, cut down to the clip, is reported as dirty before
 * the surface is released.
 */
package com.meldavex.rx.xserver.ddx.javami.spans.solid.surface16;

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

public class ShortSolidSpanAnd implements IGCOpsFillSpans {

    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;
    private int dstPixelStride;
    private short[] dstRawStorage;
    /**
     * Only the low 16 bits of the GC value survive the cast, one per bit of a pixel.
     */
    private short reducedAnd;
    private int xBias;
    private int yBias;
    /**
     * The four dirty fields form a half-open box in surface coordinates; fillSpans seeds them with
     * MAX/MIN sentinels so the first written span sets all four.
     */
    private int dirtyX1;
    private int dirtyX2;
    private int dirtyY1;
    private int dirtyY2;
    private Region compositeClip;
    private int dstride;

    public ShortSolidSpanAnd() {
    }


    /* (non-Javadoc)
     * @see com.meldavex.rx.xserver.dix.gc.ops.IGCOpsFillSpans#validate(com.meldavex.rx.xserver.dix.GC, java.util.Set)
     */
    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
        reducedAnd = (short) gc.getReducedAND();
        compositeClip = gc.getBackedCompositeClip();
    }

    /* (non-Javadoc)
     * @see com.meldavex.rx.xserver.dix.gc.ops.IGCOpsFillSpans#fillSpans(com.meldavex.rx.xserver.dix.Drawable, com.meldavex.rx.xserver.ddx.mi.spans.SpanIterator, boolean)
     */
    @Override
    public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted) {
        surfaceOwner = pDraw.getDDXDrawable();
        try {
            surfaceOwner.acquireDrawingSurface();
            surfaceBuffer = surfaceOwner.getBuffer();
            dstPixelStride = surfaceBuffer.getPixelStride();
            dstride = dstPixelStride;
            dstRawStorage = (short[]) surfaceBuffer.getRawStorage();

            // Mapping the drawable origin gives the translation: if it lands at surface (100, 50),
            // a span at x 3, y 2 is written to column 103, row 52.
            Point p = surfaceOwner.convertPointToSurface(new Point());
            this.xBias = p.x;
            this.yBias = p.y;
            dirtyX1 = Integer.MAX_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;

            for (Box box: compositeClip){
                // Each pass of fillClippedSpans runs the iterator to its end, so without the
                // rewind only the first clip box would be drawn.
                spanIterator.rewind();
                fillClippedSpans(spanIterator, box);
            }

            if (dirtyX1 != Integer.MAX_VALUE) {
                RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
                // The bounding box of spans drawn in separate clip boxes can cover the gaps
                // between them, so intersecting with the clip keeps undrawn area out of the dirty
                // region.
                dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
                surfaceOwner.dirtyRegion(dirtyArea);
            }
        } finally {
            surfaceOwner.releaseDrawingSurface();
        }
    }



    private void fillClippedSpans(SpanIterator spanIterator, Box box) {

        int x, pdst, biasRow, biasCol,biasLastCol;
        int width, lastCol;
        int row;

        while (spanIterator.isCurrentSpanValid()) {
            row = spanIterator.getY();
            if ((row >= box.getY1()) && (row < box.getY2())) {
                x = spanIterator.getX();
                lastCol = x + spanIterator.getWidth();

                if ((lastCol >= box.getX1()) && (x < box.getX2())) {
                    // Example: a span at x 5 with width 10, in a box from 8 to 12, clips to x 8
                    // and lastCol 12, so width 4.
                    if (x < box.getX1()) {
                        x = box.getX1();
                    }
                    if (lastCol > box.getX2()) {
                        lastCol = box.getX2();
                    }
                    biasRow = row + yBias;
                    biasCol = x + xBias;
                    biasLastCol = lastCol + xBias;

                    if (dirtyX1 > biasCol)
                        dirtyX1 = biasCol;
                    if (dirtyX2 < biasLastCol)
                        dirtyX2 = biasLastCol;
                    if (dirtyY1 > biasRow)
                        dirtyY1 = biasRow;
                    if (dirtyY2 <= biasRow)
                        dirtyY2 = (biasRow + 1);

                    width = lastCol - x;

                        // Row-major index with the stride counted in shorts: stride 640, row 2,
                        // column 3 gives 1283.
                        pdst = biasRow * dstPixelStride + biasCol;
                        while (width-- > 0) {
                            dstRawStorage[pdst] &= reducedAnd;
                            pdst++;
                        }

                }
            }
            spanIterator.advanceToNextSpan();

        }


    }

}
