/*
 * XORs a constant into every pixel covered by a list of horizontal spans on a surface stored as
 * one short per pixel. It flips the bits that are set in the low 16 bits of the GC's reduced XOR
 * value, so drawing the same spans twice restores the pixels. validate caches that value and the
 * composite clip, and fillSpans relies on both. fillSpans acquires the surface, computes the
 * drawable-to-surface offset, and runs fillClippedSpans once per clip box over a rewound iterator.
 * It then marks the clipped bounding box of written pixels dirty before releasing the surface.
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
 * Fills spans by XOR-ing each destination pixel with the GC's reduced XOR value.
 */
public class ShortSolidSpanXor implements IGCOpsFillSpans {

    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;
    private int dstPixelStride;
    private short[] dstRawStorage;
    /**
     * Bits flipped in each covered pixel; set by validate.
     */
    private short reducedXor;
    private int xBias;
    private int yBias;
    /**
     * Dirty bounds in surface coordinates, with X2 and Y2 exclusive, reset at the start of each
     * fillSpans call.
     */
    private int dirtyX1;
    private int dirtyX2;
    private int dirtyY1;
    private int dirtyY2;
    private Region compositeClip;
    private int dstride;

    public ShortSolidSpanXor() {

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
            surfaceOwner.acquireDrawingSurface();
            surfaceBuffer = surfaceOwner.getBuffer();
            dstPixelStride = surfaceBuffer.getPixelStride();
            dstride = dstPixelStride;
            dstRawStorage = (short[]) surfaceBuffer.getRawStorage();

            // The surface position of the drawable's (0, 0): a drawable placed at (10, 20) turns
            // span point (4, 1) into column 14, row 21.
            Point p = surfaceOwner.convertPointToSurface(new Point());
            this.xBias = p.x;
            this.yBias = p.y;
            dirtyX1 = Integer.MAX_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;

            for (Box box: compositeClip){
                spanIterator.rewind();
                fillClippedSpans(spanIterator, box);
            }

            if (dirtyX1 != Integer.MAX_VALUE) {
                // The box takes (x1, y1, x2, y2) with exclusive far edges, so a single span on row
                // 21 from column 14 to 18 gives (14, 21, 18, 22).
                RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
                dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
                surfaceOwner.dirtyRegion(dirtyArea);
            }
        } finally {
            // Release runs on every exit, including an exception during drawing.
            surfaceOwner.releaseDrawingSurface();
        }
    }

    private void fillClippedSpans(SpanIterator spanIterator, Box box) {

        int x, pdst, biasRow, biasCol, biasLastCol;
        int width, lastCol;
        int row;

        while (spanIterator.isCurrentSpanValid()) {
            row = spanIterator.getY();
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
                    // Coordinates are shifted only now, so the box tests above compare in drawable
                    // coordinates while writes and dirty bounds use surface coordinates.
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

                        // Index of the first pixel, with the stride used directly as a row length
                        // in array elements: stride 800, row 21, column 14 gives 16814.
                        pdst = biasRow * dstPixelStride + biasCol;
                        while (width-- > 0) {
                            // XOR with the cached bits, which depends on and changes the old pixel
                            // value.
                            dstRawStorage[pdst] ^= reducedXor;
                            pdst++;
                        }

                }
            }
            // Every span advances, drawn or not, until the iterator runs out.
            spanIterator.advanceToNextSpan();

        }

    }

}
