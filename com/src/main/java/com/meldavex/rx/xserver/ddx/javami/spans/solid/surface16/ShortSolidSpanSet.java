/*
 * Fills horizontal spans on a 16-bit surface with the general solid raster operation: each covered
 * pixel becomes (old AND mask) XOR value, with both taken from the GC. With a mask of 0 it is a
 * plain store of the value, and with an all-ones mask a plain XOR. validate caches both values and
 * the composite clip and must precede fillSpans. fillSpans locks the surface and offsets span
 * coordinates into surface coordinates. It then lets fillClippedSpans draw the spans once per clip
 * box while growing a bounding box of written pixels, and reports that box, intersected with the
 * clip, as dirty.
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
 * Fills spans with the general reduced raster operation: D = (D & reducedAnd) ^ reducedXor.
 */
public class ShortSolidSpanSet implements IGCOpsFillSpans {

    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;
    private int dstPixelStride;
    private short[] dstRawStorage;
    /**
     * AND mask applied before the XOR; holds the low 16 bits of the GC's reduced AND value.
     */
    private short reducedAnd;
    private short reducedXor;
    private int xBias;
    private int yBias;
    private int dirtyX1;
    private int dirtyX2;
    private int dirtyY1;
    private int dirtyY2;
    private Region compositeClip;
    private int dstride;

    public ShortSolidSpanSet() {

    }

    /* (non-Javadoc)
     * @see com.meldavex.rx.xserver.dix.gc.ops.IGCOpsFillSpans#validate(com.meldavex.rx.xserver.dix.GC, java.util.Set)
     */
    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
        // Both values are truncated to 16 bits to match one short per pixel.
        reducedAnd = (short) gc.getReducedAND();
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
            // The surface stays held from here until the finally block, covering every pixel write
            // and the dirty report.
            surfaceOwner.acquireDrawingSurface();
            surfaceBuffer = surfaceOwner.getBuffer();
            dstPixelStride = surfaceBuffer.getPixelStride();
            dstride = dstPixelStride;
            dstRawStorage = (short[]) surfaceBuffer.getRawStorage();

            Point p = surfaceOwner.convertPointToSurface(new Point());
            this.xBias = p.x;
            this.yBias = p.y;
            dirtyX1 = Integer.MAX_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;

            // Spans crossing several boxes are drawn piecewise, one clipped piece per box; the
            // iterator is rewound because the prior pass consumed it.
            for (Box box: compositeClip){
                spanIterator.rewind();
                fillClippedSpans(spanIterator, box);
            }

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
            if ((row >= box.getY1()) && (row < box.getY2())) {
                x = spanIterator.getX();
                lastCol = x + spanIterator.getWidth();

                if ((lastCol >= box.getX1()) && (x < box.getX2())) {
                    // Clipping example: a span starting at x 2 with width 20, in a box from 5 to
                    // 15, is cut to x 5 and lastCol 15.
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

                    // Width after clipping, in pixels; a span ending exactly at the box's left
                    // edge yields 0 and writes nothing.
                    width = lastCol - x;

                        pdst = biasRow * dstPixelStride + biasCol;
                        while (width-- > 0) {
                            // Example: old 0x00FF, mask 0x0F0F, value 0x1000 gives 0x000F ^ 0x1000
                            // = 0x100F; the int result is cast back to short for storage.
                            dstRawStorage[pdst] = (short) ((dstRawStorage[pdst] & reducedAnd) ^ reducedXor);
                            pdst++;
                        }

                }
            }
            spanIterator.advanceToNextSpan();

        }


    }


}
