/*
 * Applies the GC's reduced AND and XOR values to spans on a surface that packs eight 4-bit pixels
 * into each int. validate caches the clip and builds per-nibble masks, so it must run before
 * fillSpans. fillSpans locks the surface, passes every span through each clip box with
 * fillClippedSpans and marks the touched bounds dirty. The buffer, bias and dirty bounds are
 * fields that both methods share during one call.
 */
package com.meldavex.rx.xserver.ddx.javami.spans.solid.surface4;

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

public class NibbleSolidSpanSet implements IGCOpsFillSpans {

	private static final int WORDMASK = 0xf;
	private static final int WORDSPERINT = 8;
	private IDDXDrawable surfaceOwner;
	private ISurfaceBuffer surfaceBuffer;
	private int dstPixelStride;
	private int[] dstRawStorage;
	private int reducedAnd;
	private int reducedXor;
	private int xBias;
	private int yBias;
	private int dirtyX1;
	private int dirtyX2;
	private int dirtyY1;
	private int dirtyY2;
	private Region compositeClip;
	private int[] reducedAndMask;
	private int[] reducedXorMask;
	private int[] otherAndMask;
	private int dstride;

	@Override
	public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
		reducedAnd = gc.getReducedAND();
		reducedXor = gc.getReducedXOR();
		compositeClip = gc.getBackedCompositeClip();

		// Slot i is a pixel's place in its int. The shift is (7 - i) * 4 because minus binds
		// tighter than <<, so slot 0 is the top nibble and slot 2 covers bits 20-23.
		reducedAndMask = new int[8];
		reducedXorMask = new int[8];
		otherAndMask = new int[8];

		for (int i = 0; i < 8; i++) {
			reducedAndMask[i] = (reducedAnd & 0x0f) << (7 - i << 2);
			reducedXorMask[i] = (reducedXor & 0x0f) << (7 - i << 2);
			otherAndMask[i] = ~(0x0f << (7 - i << 2));

		}

	}


	@Override
	public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted) {
		surfaceOwner = pDraw.getDDXDrawable();
		try {
			surfaceOwner.acquireDrawingSurface();
			surfaceBuffer = surfaceOwner.getBuffer();
			dstPixelStride = surfaceBuffer.getPixelStride();
			dstride = dstPixelStride;
			dstRawStorage = (int[])surfaceBuffer.getRawStorage();
			Point p = surfaceOwner.convertPointToSurface(new Point());
			xBias = p.x;
			yBias = p.y;

			dirtyX1 = Integer.MAX_VALUE;
			dirtyY1 = Integer.MAX_VALUE;
			dirtyX2 = Integer.MIN_VALUE;
			dirtyY2 = Integer.MIN_VALUE;


			// The iterator is rewound because the pass for the previous box consumed it.
			for (Box box : compositeClip) {
				spanIterator.rewind();
				fillClippedSpans(spanIterator, box);
			}


			//Save dirt
			if (dirtyX1 != Integer.MAX_VALUE) {
				RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
				// The dirty box bounds all spans together, so it is cut back to the clip in
				// surface coordinates.
				dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
				surfaceOwner.dirtyRegion(dirtyArea);
			}
		} finally {
			// This runs in finally so the surface is released even if drawing throws.
			surfaceOwner.releaseDrawingSurface();

		}
	}

	private void fillClippedSpans(SpanIterator spanIterator, Box box) {

		while (spanIterator.isCurrentSpanValid()) {
			int row = spanIterator.getY();

			if (row >= box.getY1() && row < box.getY2()) {
				int x = spanIterator.getX();
				int lastCol = x + spanIterator.getWidth();

				// A span ending exactly at X1 passes this test but clips to zero width, so it
				// writes nothing yet still widens the dirty bounds.
				if (lastCol >= box.getX1() && (x < box.getX2())) {

					//Clip x1 against the clip box
					if (x < box.getX1()) {
						x = box.getX1();
					}

					if (lastCol > box.getX2()) {
						lastCol = box.getX2();
					}


					// Clipping is done in drawable coordinates; the bias then moves the span onto
					// the surface.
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

					// Dirty X2 and Y2 are exclusive, so row y gives y + 1.
					if (dirtyY2 <= row) {
						dirtyY2 = row + 1;
					}

					x = lastCol - col;


				    // pdst indexes pixels, not ints; for example, pixel 19 is in int 2 at slot 3.
				    int pdst = dstPixelStride * row + col;

					while (x-- > 0) {

						// Each int holds eight 4-bit pixels: pick the int and the nibble within it
						int dindex = (pdst >> 3);
						int bindex = (pdst & 7);

						// Apply and/xor to the selected nibble only, leaving the other nibbles untouched
						dstRawStorage[dindex] = ((dstRawStorage[dindex] & (reducedAndMask[bindex] | otherAndMask[bindex])) ^reducedXorMask[bindex]);

						pdst++;
					}
				}
			}
			spanIterator.advanceToNextSpan();
		}
	}

}
