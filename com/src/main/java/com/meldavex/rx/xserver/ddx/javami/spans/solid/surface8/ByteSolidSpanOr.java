/*
 * ORs the GC's reduced XOR value into each pixel covered by a span on a one-byte-per-pixel
 * surface, limited to the composite clip. validate must be called first to supply that value and
 * the clip. fillSpans then locks the drawable's surface, walks the spans once per clip box through
 * fillClippedSpans, and flags the bounding box of everything written as dirty. The buffer, offset
 * and dirty bounds are held in fields that both methods share.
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

public class ByteSolidSpanOr implements IGCOpsFillSpans {
	private IDDXDrawable surfaceOwner;
	private ISurfaceBuffer surfaceBuffer;
	private int dstPixelStride;
	private byte[] dstRawStorage;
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
		// Only the low byte of the reduced XOR survives this cast.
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
			// Converting the origin gives the offset from drawable to surface coordinates.
			Point p = surfaceOwner.convertPointToSurface(new Point());
			xBias = p.x;
			yBias = p.y;

			dirtyX1 = Integer.MAX_VALUE;
			dirtyY1 = Integer.MAX_VALUE;
			dirtyX2 = Integer.MIN_VALUE;
			dirtyY2 = Integer.MIN_VALUE;


			// Spans are replayed for each clip box, so the iterator must be rewound first.
			for (Box box : compositeClip) {
				spanIterator.rewind();
				fillClippedSpans(spanIterator, box);
			}


			//Save dirt
			if (dirtyX1 != Integer.MAX_VALUE) {
				RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
				// This trims the single bounding box back to the clip, mapped into surface
				// coordinates.
				dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
				surfaceOwner.dirtyRegion(dirtyArea);
			}
		} finally {
			surfaceOwner.releaseDrawingSurface();

		}


	}

	private void fillClippedSpans(SpanIterator spanIterator, Box box) {

		while (spanIterator.isCurrentSpanValid()) {
			int row = spanIterator.getY();

			// Rows outside the box are skipped, but the iterator still advances below.
			if (row >= box.getY1() && row < box.getY2()) {

				int x = spanIterator.getX();
				int lastCol = x + spanIterator.getWidth();

				if (lastCol >= box.getX1() && (x < box.getX2())) {

					//Clip x1 against the clip box
					if (x < box.getX1()) {
						x = box.getX1();
					}

					if (lastCol > box.getX2()) {
						lastCol = box.getX2();
					}


					// The bias is applied after clipping because the boxes use drawable
					// coordinates.
					row += yBias;
					int col = x + xBias;
					lastCol += xBias;

					if (dirtyX1 > col) {
						dirtyX1 = col;
					}

					// X2 stays exclusive, matching lastCol.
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

					int pdst = dstPixelStride * row + col;

					while (x-- > 0) {
						// The compound |= widens, ORs and narrows the byte back implicitly, so
						// bits set in the value become set in the pixel.
						dstRawStorage[pdst] |= reducedXor;
						pdst++;
					}
				}
			}
			spanIterator.advanceToNextSpan();
		}
	}

}
