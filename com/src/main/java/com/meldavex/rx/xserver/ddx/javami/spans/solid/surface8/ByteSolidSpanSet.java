/*
 * Applies the general reduced raster form, pixel = (pixel AND a) XOR x, to every pixel a span
 * covers on a one-byte-per-pixel surface, within the composite clip. validate stores both values
 * and the clip and must run before fillSpans. fillSpans locks the surface, runs fillClippedSpans
 * for each clip box, and marks the touched bounds dirty. The buffer, offset and dirty bounds are
 * fields the two methods share for one call.
 */
package com.meldavex.rx.xserver.ddx.javami.spans.solid.surface8;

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

public class ByteSolidSpanSet implements IGCOpsFillSpans {

	private IDDXDrawable surfaceOwner;
	private ISurfaceBuffer surfaceBuffer;
	private int dstPixelStride;
	private byte[] dstRawStorage;
	private byte reducedAnd;
	private byte reducedXor;
	private int xBias;
	private int yBias;
	private int dirtyX1;
	private int dirtyX2;
	private int dirtyY1;
	private int dirtyY2;
	private Region compositeClip;
	private int dstride;

	@Override
	public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
		// Both values are narrowed to their low byte, which is one pixel.
		reducedAnd = (byte)gc.getReducedAND();
		reducedXor = (byte)gc.getReducedXOR();
		compositeClip = gc.getBackedCompositeClip();
	}


	@Override
	public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted) {
		surfaceOwner = pDraw.getDDXDrawable();
		try {
			surfaceOwner.acquireDrawingSurface();
			surfaceBuffer = surfaceOwner.getBuffer();
			dstPixelStride = surfaceBuffer.getPixelStride();
			dstride = dstPixelStride;
			dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
			Point p = surfaceOwner.convertPointToSurface(new Point());
			xBias = p.x;
			yBias = p.y;

			// These extremes are chosen so the first written span sets all four bounds.
			dirtyX1 = Integer.MAX_VALUE;
			dirtyY1 = Integer.MAX_VALUE;
			dirtyX2 = Integer.MIN_VALUE;
			dirtyY2 = Integer.MIN_VALUE;


			for (Box box : compositeClip) {
				// The previous box's pass left the iterator at its end.
				spanIterator.rewind();
				fillClippedSpans(spanIterator, box);
			}


			//Save dirt
			if (dirtyX1 != Integer.MAX_VALUE) {
				RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
				// The bounding box of all spans may include unfilled area outside the clip, so it
				// is intersected with the clip in surface coordinates.
				dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
				surfaceOwner.dirtyRegion(dirtyArea);
			}
		} finally {
			// The finally block makes sure the surface is released.
			surfaceOwner.releaseDrawingSurface();

		}


	}

	private void fillClippedSpans(SpanIterator spanIterator, Box box) {

		while (spanIterator.isCurrentSpanValid()) {
			int row = spanIterator.getY();

			if (row >= box.getY1() && row < box.getY2()) {
				int x = spanIterator.getX();
				int lastCol = x + spanIterator.getWidth();

				// A span that ends at X1 passes here but clips to zero width, updating the dirty
				// bounds without writing.
				if (lastCol >= box.getX1() && (x < box.getX2())) {

					//Clip x1 against the clip box
					if (x < box.getX1()) {
						x = box.getX1();
					}

					if (lastCol > box.getX2()) {
						lastCol = box.getX2();
					}


					row += yBias;
					int col = x + xBias;
					lastCol += xBias;

					if (dirtyX1 > col) {
						dirtyX1 = col;
					}

					if (dirtyX2 < lastCol) {
						dirtyX2 = lastCol;
					}

					if (dirtyY1 > row) {
						dirtyY1 = row;
					}

					if (dirtyY2 <= row) {
						dirtyY2 = row + 1;
					}

					x = lastCol - col;

					// This is the row-major byte offset of the span's first pixel.
					int pdst = dstPixelStride * row + col;


					while (x-- > 0) {
						// For example, AND 0x0F and XOR 0xA0 turn 0x3C into 0xAC.
						dstRawStorage[pdst] = (byte) ((dstRawStorage[pdst] & reducedAnd) ^ reducedXor);
						pdst++;
					}
				}


			}
			spanIterator.advanceToNextSpan();
		}
	}

}
