/*
 * Fills spans on a 32-bit int pixel surface by overwriting each covered pixel with one value taken
 * from the GC, ignoring what was there. validate stores that value and the composite clip for
 * later calls. fillSpans locks the drawable's surface, clips every span against each clip box in
 * turn, and writes through the buffer's raw int array. The touched area is tracked as one bounding
 * box, intersected with the clip and reported as dirty before the surface is released in a finally
 * block.
 */
package com.meldavex.rx.xserver.ddx.javami.spans.solid.surface32;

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

public class IntSolidSpanCopy implements IGCOpsFillSpans {
    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;

	private int dstPixelStride;
	private int[] dstRawStorage;

	/**
	 * Value stored into every covered pixel, read from the GC's reduced XOR value.
	 */
	private int reducedXor;
    
    /**
     * Drawable-to-surface offset, taken from where the drawable origin (0,0) lands on the surface;
     * it is added to every row and column before indexing.
     */
    private int xBias;
    private int yBias;

    private int dirtyX1;
    private int dirtyX2;
    private int dirtyY1;
    private int dirtyY2;

    private Region compositeClip;
    private int dstride;


    public void validate(final GC gc, final Set<GCChangeAttributes> stateChanges) {
        reducedXor = gc.getReducedXOR();
        compositeClip = gc.getBackedCompositeClip();
    }


    public void fillSpans(final Drawable pDraw, final SpanIterator spanIterator, final boolean fSorted) {
        surfaceOwner = pDraw.getDDXDrawable();

        try {
            // The buffer and its raw storage are read only after the surface is acquired, and the
            // finally block releases it even if drawing throws.
            surfaceOwner.acquireDrawingSurface();

            surfaceBuffer = surfaceOwner.getBuffer();

            dstPixelStride = surfaceBuffer.getPixelStride();
            dstride = dstPixelStride;

            dstRawStorage = (int[]) surfaceBuffer.getRawStorage();

            Point p = surfaceOwner.convertPointToSurface(new Point());
            xBias = p.x;
            yBias = p.y;

            dirtyX1 = Integer.MAX_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;

            // Every box rewinds the iterator first, because each call to fillClippedSpans consumes
            // all remaining spans.
            for (Box box : compositeClip) {
                spanIterator.rewind();
                fillClippedSpans(spanIterator, box);
            }

            // The sentinel is untouched when no span hit any box, in which case no region is
            // dirtied.
            if (dirtyX1 != Integer.MAX_VALUE) {
                RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));

                dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));

                surfaceOwner.dirtyRegion(dirtyArea);
            }
        } finally {
            surfaceOwner.releaseDrawingSurface();
        }
    }

    private void fillClippedSpans(final SpanIterator spanIterator, final Box box) {
        while (spanIterator.isCurrentSpanValid()) {
            int row = spanIterator.getY();
            // Rows outside the box's half-open range [Y1, Y2) are skipped without touching the
            // dirty bounds.
            if (row < box.getY1() || row >= box.getY2()) {
                // Outside bounds - progress...
                spanIterator.advanceToNextSpan();
                continue;
            }

            int x = spanIterator.getX();
            int lastCol = x + spanIterator.getWidth();
            if (lastCol < box.getX1() || x >= box.getX2()) {
                // Outside bounds - progress...
                spanIterator.advanceToNextSpan();
                continue;
            }
            // Clamps the span to the box columns so only the overlapping part is written.
            if (x < box.getX1()) {
                x = box.getX1();
            }
            if (lastCol > box.getX2()) {
                lastCol = box.getX2();
            }

            int biasRow = row + yBias;
            int biasCol = x + xBias;

            int biasLastCol = lastCol + xBias;

            if (dirtyX1 > biasCol) {
                dirtyX1 = biasCol;
            }
            if (dirtyX2 < biasLastCol) {
                dirtyX2 = biasLastCol;
            }
            if (dirtyY1 > biasRow) {
                dirtyY1 = biasRow;
            }
            // Y2 is exclusive, so writing row 7 raises it to 8.
            if (dirtyY2 <= biasRow) {
                dirtyY2 = biasRow + 1;
            }

            int width = lastCol - x;

            // Row-major index into the int array: stride 800, biasRow 2, biasCol 5 gives 2*800+5 =
            // 1605.
            int pdst = biasRow * dstPixelStride + biasCol;

            while (width-- > 0) {
                // Change pixel value
                dstRawStorage[pdst] = reducedXor;
                pdst++;
            }

            spanIterator.advanceToNextSpan();
        }
    }
}
