/*
 * Fills spans with a stipple pattern using fill rows prepared by the base class, or hands the
 * whole call to the base class's default implementation when its flag says so. validate refreshes
 * the base state and then caches the composite clip. On its own path, fillSpans locks the surface
 * and replays every span once per clip box. Each span is clipped and passed to execute, which
 * picks the prepared row for that span's pattern line. The union of the touched spans is reported
 * as a dirty area, and the surface is released in a finally block.
 */
package com.meldavex.rx.xserver.ddx.javami.spans.stippled;

import com.meldavex.rx.xserver.ddx.javami.graphics.polyfillrect.BaseOptimizingStippledFill;
import com.meldavex.rx.xserver.ddx.mi.spans.SpanIterator;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.gc.GCChangeAttributes;
import com.meldavex.rx.xserver.dix.gc.ops.IGCOpsFillSpans;
import com.meldavex.rx.xserver.dix.gc.ops.IGCOpsValidate;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.structures.box.Box;

import java.awt.Point;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class OptimizingStippledFillSpans extends BaseOptimizingStippledFill implements IGCOpsFillSpans {
	private int dirtyX1, dirtyY1, dirtyX2, dirtyY2;
    private int xBias, yBias;
    private Region compositeClip;
    
    public OptimizingStippledFillSpans(IGCOpsValidate delegate) {
        super(delegate);
    }

    @Override
    public void validate(@NotNull GC gc, Set<GCChangeAttributes> stateChanges) {
        // The base validate runs first so its pattern state is current before any fill uses it.
        super.validate(gc, stateChanges);
        compositeClip = gc.getBackedCompositeClip();
    }

    @Override
    public void fillSpans(@NotNull Drawable pDraw, SpanIterator spanIterator, boolean fSorted) {
    	IDDXDrawable surfaceOwner = pDraw.getDDXDrawable();
    	
    	// The flag is read again after init, so whatever value it holds once init has run decides
    	// which path is taken.
    	if (delegatingToDefaultImpl) {
    		init(surfaceOwner.getBuffer());
    	}
    	
    	if (delegatingToDefaultImpl) {
    		((IGCOpsFillSpans)defaultImpl).fillSpans(pDraw, spanIterator, fSorted);
    	} else {
            try {
                surfaceOwner.acquireDrawingSurface();
                Point p = surfaceOwner.convertPointToSurface(new Point());
                xBias = p.x;
                yBias = p.y;

                dirtyX1 = Integer.MAX_VALUE;
                dirtyY1 = Integer.MAX_VALUE;
                dirtyX2 = Integer.MIN_VALUE;
                dirtyY2 = Integer.MIN_VALUE;

                for(Box box : compositeClip) {
                    // Rewinding is needed because each box pass consumes the iterator.
                    spanIterator.rewind();
                    fillClippedSpans(spanIterator, box);
                }
                if (dirtyX1 != Integer.MAX_VALUE) {
                    // Unlike the byte XOR fill, the bounding box is reported as it is, without
                    // intersecting the clip, and each bound is narrowed to a short.
                    surfaceOwner.dirtyArea((short)dirtyX1,(short)dirtyY1,(short)dirtyX2,(short)dirtyY2);
                }
            } finally {
                surfaceOwner.releaseDrawingSurface();
            }	
    	}
    }

	private void fillClippedSpans(SpanIterator spanIterator, Box box) {
		while(spanIterator.isCurrentSpanValid()) {
            int y = spanIterator.getY();
            if (y >= box.getY1() && y < box.getY2()) {
                int x1 = spanIterator.getX();
                int x2 = x1 + spanIterator.getWidth();
                // For example, a span at x 2 with width 6 against a box from 4 to 20 is clamped to
                // 4..8, giving w 4.
                if (x2 >= box.getX1() && x1 < box.getX2()) {
                    if (x1 < box.getX1()) {
                        x1 = box.getX1();
                    }
                    if (x2 > box.getX2()) {
                        x2 = box.getX2();
                    }
                    y += yBias;
                    x1 += xBias;
                    x2 += xBias;
                    if (dirtyX1 > x1) {
                        dirtyX1 = x1;
                    }
                    if (dirtyX2 < x2) {
                        dirtyX2 = x2;
                    }
                    if (dirtyY1 > y) {
                        dirtyY1 = y;
                    }
                    if (dirtyY2 <= y) {
                        dirtyY2 = y + 1;
                    }
                    int w = x2 - x1;

                    // execute applies the bias itself, so pass the unbiased position
                    execute(x1 - xBias, y - yBias, w);
                }
            }
            spanIterator.advanceToNextSpan();
        }
	}

	// Fills one span with the prepared fill row for the matching pattern line.
	public void execute(int x, int y, int width) {
		x += xBias;
		y += yBias;
		// The column and row offsets within the pattern come from the biased position, the pattern
		// origin and the pattern size sw by sh; the row offset selects the prepared fill row.
		int xOriginInSrc = GC.computeOffset(x, patOriginInSrc.x, sw);
		int yOriginInSrc = GC.computeOffset(y, patOriginInSrc.y, sh);
		// This is the destination index of the span's first pixel, with rows dstStride apart.
		int dstIndex = y * dstStride + x;
		tailoredFillRows[yOriginInSrc].iterate(dstIndex, xOriginInSrc, width);
	}
	
}
