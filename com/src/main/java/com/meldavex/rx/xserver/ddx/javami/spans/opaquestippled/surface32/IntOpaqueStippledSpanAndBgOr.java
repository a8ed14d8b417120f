/*
 * Fills a list of spans on a 32-bit integer surface with an opaque stipple. Pixels under set
 * stipple bits are ANDed with the GC's reduced AND value, and pixels under clear bits are ORed
 * with the reduced background XOR value. validate caches those values, the composite clip and the
 * stipple geometry, and must run before fillSpans. fillSpans locks the stipple and destination
 * surfaces and walks the spans once per clip box through fillClippedSpans, which trims each span
 * and passes it to execute. It then reports the touched area as dirty.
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

public class IntOpaqueStippledSpanAndBgOr implements IGCOpsFillSpans
{
	private IDDXDrawable surfaceOwner;
	private ISurfaceBuffer surfaceBuffer;
	private int dstPixelStride;
	private int[] dstRawStorage;
	protected int[] srcRawStorage;
	private int reducedAnd;
	private int reducedBgXor;
	private int xBias;
	private int yBias;
	/**
	 * Surface-coordinate bounding box of every pixel written during one fillSpans call; X2 and Y2
	 * are exclusive.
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
	 * When non-null, this is read in place of the stipple's own storage, with replicatedStride as
	 * its row length in ints.
	 */
	protected int[] replicatedSrc;
	protected int replicatedStride;

	static final int CHUNK_SIZE = 32;
	static final int HIGH_ORDER_BIT = 0x80000000;

	@Override
	public void validate(GC gc, Set<GCChangeAttributes> stateChanges)
	{
		reducedAnd = gc.getReducedAND();
		reducedBgXor = gc.getReducedBgXOR();
		compositeClip = gc.getBackedCompositeClip();

		// The reduced values and clip above are refreshed on every call, but the stipple geometry
		// and origin are recomputed only on the first call or after the stipple or its origin
		// changed.
		if (surfaceSrc == null || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET))
		{
			replicatedSrc = null;

			Pixmap pixmap = gc.getStipplePixmap();
			assert pixmap != null;
			sw = pixmap.getWidth();
			sh = pixmap.getHeight();
			surfaceSrc = pixmap.getDDXDrawable();
			Point patternShift = getDstOriginToSurfaceOffset(gc);
			// The pattern origin is shifted into surface coordinates, the space execute works in
			// once it has added the biases.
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
			// Shifting right by 2 divides the stride by four, so a stride of 64 gives 16 int words
			// per stipple row.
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

			// The span list is rewound for each clip box, so every span is tested against every
			// box, and a span crossing two boxes is drawn as two clipped pieces.
			for (Box box : compositeClip)
			{
				spanIterator.rewind();
				fillClippedSpans(spanIterator, box);
			}

			// dirtyX1 still at MAX_VALUE means no span reached any box, so nothing is reported.
			// Intersecting with the clip converted to surface coordinates trims the bounding box
			// to the drawable area.
			if (dirtyX1 != Integer.MAX_VALUE)
			{
				RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
				dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
				surfaceOwner.dirtyRegion(dirtyArea);
			}
		}
		finally
		{
			// Both surfaces are released even when drawing throws.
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
				// A span covers [x, lastCol) and is trimmed to the box's [x1, x2). For example, a
				// span at x 5 with width 10 against a box from 8 to 12 draws columns 8 to 11, a
				// width of 4.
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
					// Y bounds are kept exclusive, so a single span on biased row 7 gives dirtyY1
					// 7 and dirtyY2 8.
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
		// The stipple row stays the same for the whole span, and only the column is recomputed on
		// each pass.
		int yOriginInSrc = GC.computeOffset(y, patOriginInSrc.y, sh);

		// Each pass copies up to the end of one stipple repetition.
		while (width > 0)
		{
			int xOriginInSrc = GC.computeOffset(x, patOriginInSrc.x, sw);

			int copyWidth = Math.min(width, sw - xOriginInSrc);
			// dstride is the destination pixel stride, so pdst indexes one int per pixel.
			int pdst = (y * dstride) + x;

			// Stipple rows hold one bit per pixel, 32 per int, most significant bit first. Column
			// c is in word c >> 5, at bit 31 - (c & 31).
			int srcOff = yOriginInSrc * sstride + (xOriginInSrc >> 5);
			int srcBitOff = xOriginInSrc & 31;

			int w = copyWidth;
			// Leading partial word: with srcBitOff 5 the mask starts at bit 26, so at most 27
			// pixels come from this word.
			if (srcBitOff > 0)
			{
				int srcWord = srcRawStorage[srcOff++];
				for (int i = 1 << (31 - srcBitOff); i != 0 && w > 0; i >>>= 1, w--)
				{
					// Set bit is foreground, ANDed with reducedAnd; clear bit is background, ORed
					// with reducedBgXor.
					if ((srcWord & i) != 0)
					{
						dstRawStorage[pdst] &= reducedAnd;
					}
					else
					{
						dstRawStorage[pdst] |= reducedBgXor;
					}
					pdst++;
				}
			}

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
						dstRawStorage[pdst] |= reducedBgXor;
					}
					pdst++;
				}
			}

			if (w > 0)
			{
				// The loop stops at the bit just past the last one wanted. With w 3 the mask is
				// bit 28, so bits 31, 30 and 29 are drawn.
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
						dstRawStorage[pdst] |= reducedBgXor;
					}
					pdst++;
				}
			}

			width -= copyWidth;
			x += copyWidth;
		}
	}
}
