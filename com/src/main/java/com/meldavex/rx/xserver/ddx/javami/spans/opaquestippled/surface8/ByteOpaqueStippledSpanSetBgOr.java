/*
 * Fills spans on an 8-bit byte surface with an opaque stipple. A set stipple bit applies the GC's
 * reduced AND then XOR to the destination byte, and a clear bit ORs the reduced background value
 * into it. validate caches the reduced values and the composite clip, and reloads the stipple
 * geometry, surface and surface-relative pattern origin on the first call or after a stipple or
 * origin change. fillSpans locks the stipple and then the destination surface, replays all spans
 * once per clip box, clips and draws each span, and marks a clip-trimmed dirty rectangle before
 * both surfaces are released in finally.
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

/**
 * Opaque stippled span fill for 8 bit surfaces; background pixels are
 * or'ed with the reduced background value.
 */
public class ByteOpaqueStippledSpanSetBgOr implements IGCOpsFillSpans {
	private IDDXDrawable surfaceOwner;
	private ISurfaceBuffer surfaceBuffer;

	private int dstPixelStride;
	private byte[] dstRawStorage;
	private int[] srcRawStorage;

	private byte reducedAnd;
	private byte reducedXor;
	private byte reducedBgXor;

	private int xBias;
	private int yBias;
	private int dirtyX1;
	private int dirtyX2;
	private int dirtyY1;
	private int dirtyY2;
	private Region compositeClip;

	private static final Set<GCChangeAttributes> STIPPLE_FILL_SET = EnumSet.of(
			GCChangeAttributes.GCStipple, GCChangeAttributes.GCTileStipXOrigin,
			GCChangeAttributes.GCTileStipYOrigin);

	// Surface info
	protected ISurfaceBuffer src;
	protected int sstride;
	protected int dstride;
	protected IHasSurface surfaceSrc;
	protected int sw;
	protected int sh;
	protected Point patOriginInSrc;
	protected int[] replicatedSrc;
	protected int replicatedStride;

	static final int CHUNK_SIZE = 32;
	static final int HIGH_ORDER_BIT = 0x80000000;

	@Override
	public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
		reducedAnd = (byte) gc.getReducedAND();
		reducedXor = (byte) gc.getReducedXOR();
		reducedBgXor = (byte) gc.getReducedBgXOR();
		compositeClip = gc.getBackedCompositeClip();
		// Only the first validate, or a change to the stipple pixmap or its origin, reloads
		// stipple data. Nulling replicatedSrc directs fillSpans to the pixmap's storage.
		if (surfaceSrc == null || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET)) {
			replicatedSrc = null;
			Pixmap pixmap = gc.getStipplePixmap();
			assert pixmap != null;
			sw = pixmap.getWidth();
			sh = pixmap.getHeight();
			surfaceSrc = pixmap.getDDXDrawable();
			
			// Adding the drawable's surface offset puts the pattern origin in the same coordinates
			// that execute uses.
			Point patternShift = getDstOriginToSurfaceOffset(gc);
			patOriginInSrc = new Point((gc.getTileStippleOrigin().x + patternShift.x),
					(gc.getTileStippleOrigin().y + patternShift.y));
		}
	}

	/**
	 * The drawable origin, translated into its surface, gives the offset of the drawable in that
	 * surface.
	 */
	private Point getDstOriginToSurfaceOffset(GC gc) {
		XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface(
				new XRectangle(0, 0, 0, 0), gc);
		return new Point(dstBorderOffset.getX(), dstBorderOffset.getY());
	}

	@Override
	public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted) {
		surfaceOwner = pDraw.getDDXDrawable();
		try {
			// Acquire the source before the destination surface
			surfaceSrc.acquireDrawingSurface();
			src = surfaceSrc.getBuffer();
			// The stride is divided by four because stipple rows are read as int words of 32 bits
			// each.
			sstride = src.getStride() >> 2;
			srcRawStorage = replicatedSrc == null ?
					(int[]) src.getRawStorage() : replicatedSrc;
			if (replicatedSrc != null) {
				sstride = replicatedStride;
			}

			/* XXX check for solid fg/bg, and avoid drawing the tile */

			/* XXX check for solid planemask */

			surfaceOwner.acquireDrawingSurface();
			surfaceBuffer = surfaceOwner.getBuffer();
			// With one byte per pixel, this stride indexes destination rows in the byte array
			// directly.
			dstPixelStride = surfaceBuffer.getPixelStride(); // shift already encoded in byte data
			dstride = dstPixelStride;
			dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();

			Point p = surfaceOwner.convertPointToSurface(new Point());
			xBias = p.x;
			yBias = p.y;

			// The bounds are inverted until a span is drawn. An unchanged dirtyX1 means no pixels
			// were touched, so no region is reported.
			dirtyX1 = Integer.MAX_VALUE;
			dirtyY1 = Integer.MAX_VALUE;
			dirtyX2 = Integer.MIN_VALUE;
			dirtyY2 = Integer.MIN_VALUE;

			// The iterator restarts for every box, so each span is clipped against every box in
			// turn.
			for (Box box : compositeClip) {
				spanIterator.rewind();

				while (spanIterator.isCurrentSpanValid()) {
					fillClippedSpans(spanIterator, box);
				}
			}
			if (dirtyX1 != Integer.MAX_VALUE) {
				RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(
						dirtyX1, dirtyY1, dirtyX2, dirtyY2));
				// Intersecting with the clip removes the parts of the bounding rectangle that lie
				// between clip boxes.
				dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
				surfaceOwner.dirtyRegion(dirtyArea);
			}
		} finally {
			surfaceSrc.releaseDrawingSurface();
			surfaceOwner.releaseDrawingSurface();
		}
	}

	/**
	 * The iterator is advanced on every path. Span ends are exclusive.
	 */
	private void fillClippedSpans(final SpanIterator spanIterator, final Box box) {
		int row = spanIterator.getY();
		if (row < box.getY1() || row >= box.getY2()) {
			spanIterator.advanceToNextSpan();
			return;
		}

		int x = spanIterator.getX();
		int len = spanIterator.getWidth();
		int lastCol = x + len;

		if (lastCol < box.getX1() || x >= box.getX2()) {
			spanIterator.advanceToNextSpan();
			return;
		}

		// A span with x=2 and len=8, in a box from 4 to 7, is cut to x=4 and lastCol=7, giving a
		// length of 3.
		if (x < box.getX1()) {
			x = box.getX1();
		}
		if (lastCol > box.getX2()) {
			lastCol = box.getX2();
		}

		int biasRow = row + yBias;
		int biasCol = x + xBias;
		int biasLastCol = lastCol + xBias;

		/* Grow the dirty area in surface coordinates */
		if (dirtyX1 > biasCol)
			dirtyX1 = biasCol;
		if (dirtyX2 < biasLastCol)
			dirtyX2 = biasLastCol;
		if (dirtyY1 > biasRow)
			dirtyY1 = biasRow;
		// dirtyY2 is exclusive, so one drawn row extends it to that row plus one.
		if (dirtyY2 <= biasRow)
			dirtyY2 = biasRow + 1;

		len = lastCol - x;
		execute(x, row, len);

		spanIterator.advanceToNextSpan();
	}

	public void execute(int x, int y, int width) {
		int pdst;
		int srcOff;
		x += xBias;
		y += yBias;
		int h = sh;
		int w = sw;

		// The stipple row depends only on y, so it is found once per span.
		int yOriginInSrc = GC.computeOffset(y, patOriginInSrc.y, h);
		while (width > 0) {
			int xOriginInSrc = GC.computeOffset(x, patOriginInSrc.x, w);
			// The stipple wraps at width w, so a span is drawn in passes that each stop at the end
			// of the stipple row.
			int widthToDraw = Math.min(width, w - xOriginInSrc);
			pdst = y * dstride + x;
			// A stipple column of 40 gives word 1, bit offset 8, and a starting mask of 1<<23,
			// reading bits from the most significant end.
			srcOff = yOriginInSrc * (sstride) + (xOriginInSrc >> 5);
			int srcBitOff = xOriginInSrc & 0x1F;
			int width1 = widthToDraw;

			if (srcBitOff > 0) {
				int srcWord = srcRawStorage[srcOff++];
				// finish off left oriented bits at < 32
				for (int mask = 1 << (31 - srcBitOff); (mask != 0) && (width1 > 0); mask >>>= 1, width1--) {
					if ((srcWord & mask) != 0) {
						dstRawStorage[pdst] = (byte) ((dstRawStorage[pdst] & reducedAnd) ^ reducedXor);
					} else {
						// A background pixel keeps its existing bits and gains those of the
						// background value. For example, 0x0F OR 0x30 gives 0x3F.
						dstRawStorage[pdst] |= reducedBgXor;
					}
					pdst++;
				}
			}
			// Whole words cover 32 pixels each, from bit 31 down to bit 0.
			while (width1 >= 32) { // remaining full chunks
				width1 -= CHUNK_SIZE;
				int srcWord = srcRawStorage[srcOff++];
				for (int mask = HIGH_ORDER_BIT; mask != 0; mask >>>= 1) {
					if ((srcWord & mask) != 0) {
						dstRawStorage[pdst] = (byte) ((dstRawStorage[pdst] & reducedAnd) ^ reducedXor);
					} else {
						dstRawStorage[pdst] |= reducedBgXor;
					}
					pdst++;
				}
			}
			if (width1 > 0) { // finish off right oriented bits at < 32
				// The loop stops at the bit after the last needed one. For width1=5 this is 1<<26,
				// which leaves bits 31 through 27.
				int lastChunkMask = 1 << (CHUNK_SIZE - width1 - 1);
				int srcWord = srcRawStorage[srcOff];
				for (int mask = HIGH_ORDER_BIT; mask != lastChunkMask; mask >>>= 1) {
					if ((srcWord & mask) != 0) {
						dstRawStorage[pdst] = (byte) ((dstRawStorage[pdst] & reducedAnd) ^ reducedXor);
					} else {
						dstRawStorage[pdst] |= reducedBgXor;
					}
					pdst++;
				}
			}
			width -= widthToDraw;
			x += widthToDraw;
		}
	}
}
