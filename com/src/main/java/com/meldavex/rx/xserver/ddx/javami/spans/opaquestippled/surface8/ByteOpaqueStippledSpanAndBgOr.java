/*
 * Fills spans on a surface with one byte per pixel using a stipple, where both set and clear
 * stipple bits change the pixel. validate caches the GC's reduced raster-op bytes, its composite
 * clip and the stipple geometry, and must run before fillSpans, which dereferences them. fillSpans
 * walks every span once per clip box through fillClippedSpans, which clips each span and passes it
 * to execute. execute reads stipple words most-significant bit first: a set bit ANDs the pixel
 * with reducedAnd and a clear bit ORs it with reducedBgXor. The bounding box of painted spans, cut
 * back to the clip, is then reported dirty on the destination.
 */
package com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface8;

import com.meldavex.rx.xserver.ddx.javami.IHasSurface;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.ddx.mi.spans.SpanIterator;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.Pixmap;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.gc.GCChangeAttributes;
import com.meldavex.rx.xserver.dix.gc.ops.IGCOpsFillSpans;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.structures.XRectangle;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.protocol.Enumerations;

import java.awt.Point;
import java.util.EnumSet;
import java.util.Set;

public class ByteOpaqueStippledSpanAndBgOr implements IGCOpsFillSpans {
	private IDDXDrawable surfaceOwner;
	private ISurfaceBuffer surfaceBuffer;
	private int dstPixelStride;
	private byte[] dstRawStorage;
	private int[] srcRawStorage;

	/**
	 * Operands taken from the GC in validate, truncated to one byte to match the destination
	 * pixels.
	 */
	private byte reducedAnd;
	private byte reducedBgXor;

	/**
	 * Offset from drawable to surface coordinates, set in each fillSpans call and added to every
	 * span in execute.
	 */
	private int xBias, yBias;
	/**
	 * Bounding box of painted spans in surface coordinates, with X2 and Y2 exclusive; X1 still at
	 * Integer.MAX_VALUE means no span was clipped in.
	 */
	private int dirtyX1, dirtyX2, dirtyY1, dirtyY2;

	private Region compositeClip;

	/**
	 * Only changes to these attributes make validate reload the stipple source and pattern origin.
	 */
	private static final Set<GCChangeAttributes> STIPPLE_FILL_SET = EnumSet.of(
			GCChangeAttributes.GCStipple, GCChangeAttributes.GCTileStipXOrigin, GCChangeAttributes.GCTileStipYOrigin);

	public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
		reducedAnd = (byte) gc.getReducedAND();
		reducedBgXor = (byte) gc.getReducedBgXOR();

		compositeClip = gc.getBackedCompositeClip();

		// The stipple is kept when one is cached and neither it nor its origin changed; the
		// raster-op bytes and clip above are refreshed on every call.
		if (surfaceSrc != null && !Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET)) {
			return;
		}
		replicatedSrc = null;

		Pixmap pixmap = gc.getStipplePixmap();
		assert pixmap != null;
		sw = pixmap.getWidth();
		sh = pixmap.getHeight();
		surfaceSrc = pixmap.getDDXDrawable();
		Point patternShift = getDstOriginToSurfaceOffset(gc);

		// The GC's tile-stipple origin is shifted into surface coordinates so execute can compare
		// it with biased destination coordinates.
		patOriginInSrc = new Point(gc.getTileStippleOrigin().x + patternShift.x, gc.getTileStippleOrigin().y
				+ patternShift.y);
	}

	/**
	 * Converting an empty rectangle at the drawable origin gives where that origin lies on the
	 * surface.
	 */
	private Point getDstOriginToSurfaceOffset(GC gc) {
		// Offset from markDraw origin (inside border) to surface 0,0 coord
		XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface(new XRectangle(0, 0, 0, 0), gc);
		return new Point(dstBorderOffset.getX(), dstBorderOffset.getY());
	}

	public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted) {
		surfaceOwner = pDraw.getDDXDrawable();

		try {
			// Prepare source buffer
			surfaceSrc.acquireDrawingSurface();
			this.src = surfaceSrc.getBuffer();
			// The byte stride divided by 4 gives the row length in int words, matching the int[]
			// stipple storage.
			sstride = src.getStride() >> 2;
			// When a replicated stipple is set, it replaces the raw buffer and brings its own
			// stride.
			srcRawStorage = (replicatedSrc == null) ? (int[]) src.getRawStorage() : replicatedSrc;

			if (replicatedSrc != null) {
				sstride = replicatedStride;
			}

			// Prepare destination buffer
			surfaceOwner.acquireDrawingSurface();
			surfaceBuffer = surfaceOwner.getBuffer();
			dstPixelStride = surfaceBuffer.getPixelStride();
			// Each pixel is one byte, so the pixel stride is also the array step between rows.
			dstride = dstPixelStride;

			dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();

			// Obtain destination offset
			Point p = surfaceOwner.convertPointToSurface(new Point());
			xBias = p.x;
			yBias = p.y;

			dirtyX1 = Integer.MAX_VALUE;
			dirtyY1 = Integer.MAX_VALUE;
			dirtyX2 = Integer.MIN_VALUE;
			dirtyY2 = Integer.MIN_VALUE;

			// Every clip box walks all spans from the start, so the iterator must be rewound after
			// the previous box consumed it.
			for (Box box : compositeClip) {
				spanIterator.rewind();
				fillClippedSpans(spanIterator, box);
			}

			if (dirtyX1 != Integer.MAX_VALUE) {
				RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(
						new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
				// The bounding box can span gaps between clip boxes that were never painted, so it
				// is cut back to the clip.
				dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
				surfaceOwner.dirtyRegion(dirtyArea);
			}
		} finally {
			surfaceSrc.releaseDrawingSurface();
			surfaceOwner.releaseDrawingSurface();
		}
	}

	private void fillClippedSpans(SpanIterator spanIterator, Box box) {
		while (spanIterator.isCurrentSpanValid()) {
			int row = spanIterator.getY();

			if (row >= box.getY1() && row < box.getY2()) {
				int x = spanIterator.getX();
				int lastCol = x + spanIterator.getWidth();

				// A span ending exactly at X1 passes with width 0, and execute then writes
				// nothing.
				if (lastCol >= box.getX1() && x < box.getX2()) {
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

					// Y2 is exclusive, so row r extends it to r + 1.
					if (dirtyY2 <= biasRow) {
						dirtyY2 = biasRow + 1;
					}

					int width = lastCol - x;
					execute(x, row, width);
				}
			}
			spanIterator.advanceToNextSpan();
		}
	}

	protected ISurfaceBuffer src;
	protected int sstride;
	protected int dstride;
	protected IHasSurface surfaceSrc;
	protected int sw, sh;
	protected Point patOriginInSrc;
	protected int[] replicatedSrc;
	protected int replicatedStride;

	public void execute(int x, int y, int width) {
		x += xBias;
		y += yBias;

		// The stipple row used for the whole span, computed by GC.computeOffset from the biased
		// row, the pattern origin and the stipple height.
		int yOriginInSrc = GC.computeOffset(y, patOriginInSrc.y, sh);

		while (width > 0) {

			int xOriginInSrc = GC.computeOffset(x, patOriginInSrc.x, sw);
			// Each pass covers at most the rest of one stipple row; e.g. sw = 40, xOriginInSrc =
			// 30 and width = 100 give copyWidth 10, and x then advances by 10.
			int copyWidth = Math.min(width, sw - xOriginInSrc);

			int pdst = y * dstride + x;
			// There are 32 stipple bits per int, so xOriginInSrc >> 5 picks the word and the low
			// five bits pick the bit within it; e.g. 37 gives word 1, bit 5.
			int srcOff = yOriginInSrc * sstride + (xOriginInSrc >> 5);
			int srcBitOff = xOriginInSrc & (CHUNK_SIZE - 1);
			int i, srcWord;

			int maxBitThreshold = 0;

			// Partial left side
			int width1 = copyWidth;
			if (srcBitOff > 0) {
				// Start on the middle of the word
				srcWord = srcRawStorage[srcOff++];
				// Bits are read most-significant first, so bit 5 maps to mask 1 << 26; the loop
				// ends when the mask shifts to 0 or the width runs out.
				i = (1 << (31 - srcBitOff));

				for (; i != maxBitThreshold && width1 > 0; i >>>= 1, width1--) {
					if ((srcWord & i) != 0) {
						dstRawStorage[pdst] &= reducedAnd;
					} else {
						dstRawStorage[pdst] |= reducedBgXor;
					}
					pdst++;
				}
			}

			// Full words along
			while (width1 >= CHUNK_SIZE) {
				// Consume full word
				width1 -= CHUNK_SIZE;

				srcWord = srcRawStorage[srcOff++];
				// HIGH_ORDER_BIT is negative, so the unsigned >>> is what lets the mask reach 0
				// after exactly 32 pixels.
				i = HIGH_ORDER_BIT;
				for (; i != maxBitThreshold; i >>>= 1) {
					if ((srcWord & i) != 0) {
						dstRawStorage[pdst] &= reducedAnd;
					} else {
						dstRawStorage[pdst] |= reducedBgXor;
					}
					pdst++;
				}
			}

			// Partial right segment
			if (width1 > 0) {
				// The loop stops when the mask equals this value, after exactly width1 pixels;
				// e.g. width1 = 3 gives 1 << 28, after masks 1 << 31, 30 and 29.
				maxBitThreshold = 1 << (CHUNK_SIZE - width1 - 1);
				// srcOff already points past the last word consumed, so it is read without
				// advancing.
				srcWord = srcRawStorage[srcOff];
				i = HIGH_ORDER_BIT;
				for (; i != maxBitThreshold; i >>>= 1) {
					if ((srcWord & i) != 0) {
						dstRawStorage[pdst] &= reducedAnd;
					} else {
						dstRawStorage[pdst] |= reducedBgXor;
					}

					pdst++;
				}
			}
			width -= copyWidth;
			x += copyWidth;
		}
	}

	static final int CHUNK_SIZE = 32;
	static final int HIGH_ORDER_BIT = 0x80000000;



}
