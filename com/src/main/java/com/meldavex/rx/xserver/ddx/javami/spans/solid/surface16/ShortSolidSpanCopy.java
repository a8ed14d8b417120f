/*
 * Fills horizontal spans on a 16-bit-per-pixel surface by storing one constant, the low 16 bits of
 * the GC's reduced XOR value, into every covered pixel regardless of its old contents. validate
 * caches that value and the composite clip, so it must be called before fillSpans. fillSpans holds
 * the drawable's surface between acquire and release, converts span coordinates to surface
 * coordinates with a fixed offset, and replays the span list once for each clip box. Every pixel
 * written widens a bounding box, which is clipped and handed back to the drawable as its dirty
 * region.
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

/**
 * Fills spans by writing the GC's reduced XOR value directly into each destination pixel.
 */
public class ShortSolidSpanCopy implements IGCOpsFillSpans {

    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;
    private int dstPixelStride;
    private short[] dstRawStorage;
    /**
     * Value stored into each covered pixel; set only by validate.
     */
    private short reducedXor;
    private int xBias;
    private int yBias;
    private int dirtyX1;
    private int dirtyX2;
    private int dirtyY1;
    private int dirtyY2;
    private Region compositeClip;
    private int dstride;

    public ShortSolidSpanCopy() {
    }


    /* (non-Javadoc)
     * @see com.meldavex.rx.xserver.dix.gc.ops.IGCOpsFillSpans#validate(com.meldavex.rx.xserver.dix.GC, java.util.Set)
     */
    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
        reducedXor = (short) gc.getReducedXOR();
        compositeClip = gc.getBackedCompositeClip();
    }

    /* (non-Javadoc)
     * @see com.meldavex.rx.xserver.dix.gc.ops.IGCOpsFillSpans#fillSpans(com.meldavex.rx.xserver.dix.Drawable, com.meldavex.rx.xserver.ddx.mi.spans.SpanIterator, boolean)
     */
    @Override
    public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted) {
        surfaceOwner = pDraw.getDDXDrawable();
        try {
            // The buffer and its stride are read only after acquiring the surface, and the finally
            // block releases it even when a later step throws, such as the short[] cast on a
            // buffer of another array type.
            surfaceOwner.acquireDrawingSurface();
            surfaceBuffer = surfaceOwner.getBuffer();
            dstPixelStride = surfaceBuffer.getPixelStride();
            dstride = dstPixelStride;
            dstRawStorage = (short[]) surfaceBuffer.getRawStorage();

            Point p = surfaceOwner.convertPointToSurface(new Point());
            this.xBias = p.x;
            this.yBias = p.y;
            // Sentinels: any written span lowers dirtyX1 below MAX_VALUE, so it still holding
            // MAX_VALUE afterwards means nothing was drawn.
            dirtyX1 = Integer.MAX_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;

            // A span that crosses two clip boxes is drawn in two pieces, one per pass; rewind
            // restarts the span list for each box.
            for (Box box: compositeClip){
                spanIterator.rewind();
                fillClippedSpans(spanIterator, box);
            }

            // No span met any clip box, so no dirty region is reported.
            if (dirtyX1 != Integer.MAX_VALUE) {
                RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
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
            // Rows are half-open: a box with Y1 4 and Y2 6 accepts rows 4 and 5 only.
            if ((row >= box.getY1()) && (row < box.getY2())) {
                x = spanIterator.getX();
                lastCol = x + spanIterator.getWidth();

                if ((lastCol >= box.getX1()) && (x < box.getX2())) {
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
                    // dirtyY2 is exclusive, so the row below the span is stored: a span on row 52
                    // makes it at least 53.
                    if (dirtyY2 <= biasRow)
                        dirtyY2 = (biasRow + 1);

                    width = lastCol - x;

                        pdst = biasRow * dstPixelStride + biasCol;
                        while (width-- > 0) {
                            // Plain store, so the result does not depend on the old pixel value.
                            dstRawStorage[pdst] = reducedXor;
                            pdst++;
                        }

                }
            }
            spanIterator.advanceToNextSpan();

        }


    }

}
