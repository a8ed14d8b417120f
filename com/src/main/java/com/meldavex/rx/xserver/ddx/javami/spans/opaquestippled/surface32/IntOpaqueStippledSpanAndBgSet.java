/*
 * Fills spans on a 32-bit integer surface with an opaque stipple. Pixels under set stipple bits
 * are ANDed with the GC's reduced AND value, and pixels under clear bits become (pixel AND reduced
 * background AND) XOR reduced background XOR. validate takes those three values, the composite
 * clip and the stipple geometry from the GC, and must precede fillSpans. fillSpans holds both
 * surfaces while it runs the spans once per clip box. fillClippedSpans trims each span, widens a
 * dirty bounding box and calls execute, and the box, cut to the clip, is marked dirty at the end.
 */
package com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface32;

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

public class IntOpaqueStippledSpanAndBgSet implements IGCOpsFillSpans
{
	private IDDXDrawable surfaceOwner;
	private ISurfaceBuffer surfaceBuffer;
	private int dstPixelStride;
	private int[] dstRawStorage;
	protected int[] srcRawStorage;
	private int reducedAnd;
	private int reducedBgAnd;
	private int reducedBgXor;
	private int xBias;
	private int yBias;
	/**
	 * Running surface-space bounds of the pixels written by the current fillSpans call; the right
	 * and bottom edges are exclusive.
	 */
	private int dirtyX1;
	private int dirtyX2;
	private int dirtyY1;
	private int dirtyY2;
	private Region compositeClip;

	private static final Set<GCChangeAttributes> STIPPLE_FILL_SET = EnumSet.of(GCChangeAttributes.GCStipple, GCChangeAttributes.GCTileStipXOrigin, GCChangeAttributes.GCTileStipYOrigin);

	protected ISurfaceBuffer src;
	protected int sstride;
	protected int dstride;

	// src is arbitrarily a stipple.
	protected IHasSurface surfaceSrc;
	protected int sw;
	protected int sh;
	protected Point patOriginInSrc;
	/**
	 * Used instead of the stipple buffer's storage when non-null, with replicatedStride giving its
	 * ints per row.
	 */
	protected int[] replicatedSrc;
	protected int replicatedStride;

	static final int CHUNK_SIZE = 32;
	static final int HIGH_ORDER_BIT = 0x80000000;

	@Override
	public void validate(GC gc, Set<GCChangeAttributes> stateChanges)
	{
		reducedAnd = gc.getReducedAND();
		reducedBgAnd = gc.getReducedBgAND();
		reducedBgXor = gc.getReducedBgXOR();
		compositeClip = gc.getBackedCompositeClip();

		// Stipple size, surface and origin are reloaded only at first use or when the stipple or
		// its origin changed, while the reduced values and clip are re-read on every call.
		if (surfaceSrc == null || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET))
		{
			replicatedSrc = null;

			Pixmap pixmap = gc.getStipplePixmap();
			assert pixmap != null;
			sw = pixmap.getWidth();
			sh = pixmap.getHeight();
			surfaceSrc = pixmap.getDDXDrawable();
			Point patternShift = getDstOriginToSurfaceOffset(gc);
			// Adding the drawable's surface offset puts the pattern origin in the same coordinates
			// as the biased x and y used by execute.
			patOriginInSrc = new Point(gc.getTileStippleOrigin().x + patternShift.x, gc.getTileStippleOrigin().y + patternShift.y);
		}
	}

	private Point getDstOriginToSurfaceOffset(GC gc)
	{
		XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface(new XRectangle(0, 0, 0, 0), gc);
		return new Point(dstBorderOffset.getX(), dstBorderOffset.getY());
	}

	@Override
	public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted)
	{
		surfaceOwner = pDraw.getDDXDrawable();
		try
		{
			surfaceSrc.acquireDrawingSurface();
			src = surfaceSrc.getBuffer();
			// The stride is divided by four to count int words per stipple row, so 128 becomes 32.
			sstride = src.getStride() >> 2;
			srcRawStorage = replicatedSrc == null ? (int[])src.getRawStorage() : replicatedSrc;
			if (replicatedSrc != null)
			{
				sstride = replicatedStride;
			}

			surfaceOwner.acquireDrawingSurface();
			surfaceBuffer = surfaceOwner.getBuffer();

			dstPixelStride = surfaceBuffer.getPixelStride();

			dstride = dstPixelStride;
			dstRawStorage = (int[])surfaceBuffer.getRawStorage();
			Point p = surfaceOwner.convertPointToSurface(new Point());
			xBias = p.x;
			yBias = p.y;

			dirtyX1 =  Integer.MAX_VALUE;
			dirtyY1 =  Integer.MAX_VALUE;
			dirtyX2 =  Integer.MIN_VALUE;
			dirtyY2 =  Integer.MIN_VALUE;

			// Rewinding before each box lets every span be clipped against every box in turn.
			for (Box box : compositeClip)
			{
				spanIterator.rewind();
				fillClippedSpans(spanIterator, box);
			}

			// If no span met any box, dirtyX1 keeps MAX_VALUE and no dirty region is sent.
			// Otherwise the bounding box is cut to the clip in surface coordinates.
			if (dirtyX1 != Integer.MAX_VALUE)
			{
				RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
				dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
				surfaceOwner.dirtyRegion(dirtyArea);
			}
		}
		finally
		{
			// The stipple and destination surfaces are released whether drawing finishes or
			// throws.
			surfaceSrc.releaseDrawingSurface();
			surfaceOwner.releaseDrawingSurface();
		}
	}

	private void fillClippedSpans(SpanIterator spanIterator, Box box)
	{
		while (spanIterator.isCurrentSpanValid())
		{
			int y = spanIterator.getY();
			if (y >= box.getY1() && y < box.getY2())
			{
				int x = spanIterator.getX();
				int lastCol = x + spanIterator.getWidth();
				// The span [x, lastCol) is clipped to [x1, x2). For example, width 6 at x 10
				// against a box from 0 to 13 keeps columns 10 to 12.
				if (lastCol >= box.getX1() && x < box.getX2())
				{
					if (x < box.getX1())
					{
						x = box.getX1();
					}
					if (lastCol > box.getX2())
					{
						lastCol = box.getX2();
					}

					int yBiased = y + yBias;
					int xBiased = x + xBias;
					int xPlusWidthBiased = lastCol + xBias;
					if (dirtyX1 > xBiased)
					{
						dirtyX1 = xBiased;
					}
					if (dirtyX2 < xPlusWidthBiased)
					{
						dirtyX2 = xPlusWidthBiased;
					}
					if (dirtyY1 > yBiased)
					{
						dirtyY1 = yBiased;
					}
					// Storing yBiased + 1 keeps the bottom edge exclusive, matching the exclusive
					// right edge.
					if (dirtyY2 <= yBiased)
					{
						dirtyY2 = yBiased + 1;
					}

					int width = lastCol - x;
					execute(x, y, width);
				}
			}
			spanIterator.advanceToNextSpan();
		}
	}

	public void execute(int x, int y, int width)
	{
		x += xBias;
		y += yBias;
		// One stipple row serves the whole span, because every pixel of a span shares its y.
		int yOriginInSrc = GC.computeOffset(y, patOriginInSrc.y, sh);

		// Each pass copies up to the end of one stipple repetition.
		while (width > 0)
		{
			int xOriginInSrc = GC.computeOffset(x, patOriginInSrc.x, sw);

			int copyWidth = Math.min(width, sw - xOriginInSrc);
			// The destination holds one int per pixel, with dstride pixels per row in biased
			// surface coordinates.
			int pdst = (y * dstride) + x;

			// Stipple bits are packed 32 per int, highest bit first, so pattern column 37 is bit
			// 26 of word 1 in its row.
			int srcOff = yOriginInSrc * sstride + (xOriginInSrc >> 5);
			int srcBitOff = xOriginInSrc & 31;

			int w = copyWidth;
			// Partial first word: the mask begins at bit 31 - srcBitOff and stops when the word or
			// the run ends.
			if (srcBitOff > 0)
			{
				int srcWord = srcRawStorage[srcOff++];
				for (int i = 1 << (31 - srcBitOff); i != 0 && w > 0; i >>>= 1, w--)
				{
					if ((srcWord & i) != 0)
					{
						dstRawStorage[pdst] &= reducedAnd;
					}
					else
					{
						// A background pixel gets the full AND-then-XOR reduction. For example,
						// with reducedBgAnd 0 the pixel becomes reducedBgXor whatever it held.
						dstRawStorage[pdst] = (dstRawStorage[pdst] & reducedBgAnd) ^ reducedBgXor;
					}
					pdst++;
				}
			}

			// Each full word supplies exactly 32 pixels, bit 31 down to bit 0.
			while (w >= CHUNK_SIZE)
			{
				w -= CHUNK_SIZE;
				int srcWord = srcRawStorage[srcOff++];
				for (int i = HIGH_ORDER_BIT; i != 0; i >>>= 1)
				{
					if ((srcWord & i) != 0)
					{
						dstRawStorage[pdst] &= reducedAnd;
					}
					else
					{
						dstRawStorage[pdst] = (dstRawStorage[pdst] & reducedBgAnd) ^ reducedBgXor;
					}
					pdst++;
				}
			}

			if (w > 0)
			{
				// lastChunkMask is the first bit not drawn. With w 5 it is bit 26, so bits 31 to
				// 27 are drawn.
				int lastChunkMask = 1 << (CHUNK_SIZE - w - 1);
				int srcWord = srcRawStorage[srcOff];
				for (int i = HIGH_ORDER_BIT; i != lastChunkMask; i >>>= 1)
				{
					if ((srcWord & i) != 0)
					{
						dstRawStorage[pdst] &= reducedAnd;
					}
					else
					{
						dstRawStorage[pdst] = (dstRawStorage[pdst] & reducedBgAnd) ^ reducedBgXor;
					}
					pdst++;
				}
			}

			// The next pass recomputes the pattern column for the advanced x.
			width -= copyWidth;
			x += copyWidth;
		}
	}
}
