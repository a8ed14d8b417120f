/*
 * Fills spans on a surface with one byte per pixel using a stipple, where both set and clear
 * stipple bits change the pixel. validate caches the GC's reduced AND byte, background AND and XOR
 * bytes, composite clip and stipple geometry, and must run before fillSpans, which dereferences
 * them. fillSpans walks every span once per clip box through fillClippedSpans, which clips each
 * span and passes it to execute. A set stipple bit ANDs the pixel with reducedAnd, and a clear bit
 * applies the background AND and then XOR. The bounding box of painted spans, cut back to the
 * clip, is reported dirty on the destination.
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

public class ByteOpaqueStippledSpanAndBgSet implements IGCOpsFillSpans {
	private IDDXDrawable surfaceOwner;
	private ISurfaceBuffer surfaceBuffer;
	private int dstPixelStride;
	private byte[] dstRawStorage;
	private int[] srcRawStorage;

	/**
	 * Operands read from the GC in validate, truncated to a byte because each destination pixel is
	 * one byte.
	 */
	private byte reducedAnd;
	private byte reducedBgAnd;
	private byte reducedBgXor;

	/**
	 * Drawable-to-surface offset, refreshed on each fillSpans call and added to span coordinates
	 * in execute.
	 */
	private int xBias, yBias;
	/**
	 * Painted-span bounds in surface coordinates, with X2 and Y2 exclusive; X1 left at
	 * Integer.MAX_VALUE means nothing was clipped in.
	 */
	private int dirtyX1, dirtyX2, dirtyY1, dirtyY2;

	private Region compositeClip;

	/**
	 * Changes to any of these attributes make validate reload the stipple and pattern origin.
	 */
	private static final Set<GCChangeAttributes> STIPPLE_FILL_SET = EnumSet.of(
			GCChangeAttributes.GCStipple, GCChangeAttributes.GCTileStipXOrigin, GCChangeAttributes.GCTileStipYOrigin);

	public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
		reducedAnd = (byte) gc.getReducedAND();
		reducedBgAnd = (byte) gc.getReducedBgAND();
		reducedBgXor = (byte) gc.getReducedBgXOR();

		compositeClip = gc.getBackedCompositeClip();

		// The cached stipple is reused unless one of the stipple attributes changed, while the
		// operand bytes and clip above are refreshed on every call.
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

		// The tile-stipple origin is moved into surface coordinates so that it lines up with the
		// biased coordinates used in execute.
		patOriginInSrc = new Point(gc.getTileStippleOrigin().x + patternShift.x, gc.getTileStippleOrigin().y
				+ patternShift.y);
	}

	/**
	 * Converting an empty rectangle at the drawable origin yields that origin's surface position.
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
			// The stride is in bytes; shifting right by 2 turns it into int words for the int[]
			// stipple data.
			sstride = src.getStride() >> 2;
			// A replicated stipple, when set, is used in place of the raw buffer, together with
			// replicatedStride.
			srcRawStorage = (replicatedSrc == null) ? (int[]) src.getRawStorage() : replicatedSrc;

			if (replicatedSrc != null) {
				sstride = replicatedStride;
			}

			// Prepare destination buffer
			surfaceOwner.acquireDrawingSurface();
			surfaceBuffer = surfaceOwner.getBuffer();
			dstPixelStride = surfaceBuffer.getPixelStride();
			// With one byte per pixel, the pixel stride is also the array distance between rows.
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

			// The iterator is rewound for each clip box because the previous box ran it to the
			// end.
			for (Box box : compositeClip) {
				spanIterator.rewind();
				fillClippedSpans(spanIterator, box);
			}

			if (dirtyX1 != Integer.MAX_VALUE) {
				RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(
						new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
				// The bounding box can include area between clip boxes that was never painted, so
				// it is intersected with the clip first.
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

				// A span ending exactly at X1 is accepted with width 0, and execute then writes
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

					// Y2 is kept exclusive, so painting row r raises it to r + 1.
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

		// GC.computeOffset gives the stipple row for this span from the biased row, the pattern
		// origin and the stipple height; it stays fixed for the whole span.
		int yOriginInSrc = GC.computeOffset(y, patOriginInSrc.y, sh);

		while (width > 0) {

			int xOriginInSrc = GC.computeOffset(x, patOriginInSrc.x, sw);
			// A pass stops at the end of the stipple row; e.g. sw = 16, xOriginInSrc = 10 and
			// width = 20 give copyWidth 6, and the remaining 14 pixels go to later passes.
			int copyWidth = Math.min(width, sw - xOriginInSrc);

			int pdst = y * dstride + x;
			// The word index is xOriginInSrc >> 5 and the bit within it is the low five bits; e.g.
			// 37 gives word 1, bit 5.
			int srcOff = yOriginInSrc * sstride + (xOriginInSrc >> 5);
			int srcBitOff = xOriginInSrc & (CHUNK_SIZE - 1);
			int i, srcWord;

			int maxBitThreshold = 0;

			// Partial left side
			int width1 = copyWidth;
			if (srcBitOff > 0) {
				// Start on the middle of the word
				srcWord = srcRawStorage[srcOff++];
				// Bit n of a word sits at mask 1 << (31 - n), so reading starts there and stops
				// once the mask shifts out to 0 or width1 is used up.
				i = (1 << (31 - srcBitOff));

				for (; i != maxBitThreshold && width1 > 0; i >>>= 1, width1--) {
					if ((srcWord & i) != 0) {
						dstRawStorage[pdst] &= reducedAnd;
					} else {
						// Java binds & tighter than ^, so this is (pixel & reducedBgAnd) ^
						// reducedBgXor; e.g. pixel 0x5A, AND 0x0F and XOR 0x03 give 0x0A ^ 0x03 =
						// 0x09.
						dstRawStorage[pdst] = (byte) (dstRawStorage[pdst] & reducedBgAnd ^ reducedBgXor);
					}
					pdst++;
				}
			}

			// Full words along
			while (width1 >= CHUNK_SIZE) {
				// Consume full word
				width1 -= CHUNK_SIZE;

				srcWord = srcRawStorage[srcOff++];
				// The mask starts at the sign bit, and the unsigned >>> lets it reach 0 after
				// exactly 32 pixels.
				i = HIGH_ORDER_BIT;
				for (; i != maxBitThreshold; i >>>= 1) {
					if ((srcWord & i) != 0) {
						dstRawStorage[pdst] &= reducedAnd;
					} else {
						dstRawStorage[pdst] = (byte) (dstRawStorage[pdst] & reducedBgAnd ^ reducedBgXor);
					}
					pdst++;
				}
			}

			// Partial right segment
			if (width1 > 0) {
				// The mask stops at this value, after exactly width1 pixels; e.g. width1 = 31
				// gives 1, so masks 1 << 31 down to 1 << 1 are used.
				maxBitThreshold = 1 << (CHUNK_SIZE - width1 - 1);
				// srcOff was already advanced past the previous word, so this reads the next one
				// without incrementing.
				srcWord = srcRawStorage[srcOff];
				i = HIGH_ORDER_BIT;
				for (; i != maxBitThreshold; i >>>= 1) {
					if ((srcWord & i) != 0) {
						dstRawStorage[pdst] &= reducedAnd;
					} else {
						dstRawStorage[pdst] = (byte) (dstRawStorage[pdst] & reducedBgAnd ^ reducedBgXor);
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
