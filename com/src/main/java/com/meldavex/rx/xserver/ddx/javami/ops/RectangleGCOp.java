/*
 * Applies an IRectangleGCOp to each rectangle from an iterator, clipped to the GC's composite
 * clip, on the drawable's acquired drawing surface. The functor gets init once, execute for every
 * visible box in surface coordinates, and cleanup in a finally block before the surface is
 * released. Before drawing, shouldDirtyIndividualRects walks the iterator and chooses how damage
 * is reported: each drawn box or region, or a single union box. Because of that first walk the
 * iterator is rewound before drawing.
 */
package com.meldavex.rx.xserver.ddx.javami.ops;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.IntersectionResult;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.dix.structures.box.BoxWriter;
import com.meldavex.rx.xserver.protocol.datatypes.RectangleIterator;

import org.jetbrains.annotations.NotNull;

/**
 * Extracts surfaces for a set of rectangles from the managed window, so that a specific operation
 * may be applied.
 */
public class RectangleGCOp {
	private final Drawable drawable;
	private final GC gc;
	private final RectangleIterator iterator;
	/**
	 * Union of the rectangles in drawable coordinates, built by shouldDirtyIndividualRects and
	 * used only when damage is reported as one area.
	 */
	private final BoxWriter dirtyBox = new BoxWriter();

	public RectangleGCOp(Drawable drawable, GC pGC, RectangleIterator iterator)  {
		this.drawable = drawable;
		gc = pGC;
		this.iterator = iterator;
	}

	public void execute(@NotNull IRectangleGCOp functor) {
		// Returning here means the surface is never acquired and init or cleanup are never called.
		if(!iterator.isCurrentRectangleValid()) {
			return;
		}
		Region compositeClip = gc.getBackedCompositeClip();
		if (compositeClip.isEmpty()) {
			return;
		}
		IDDXDrawable surfaceOwner = drawable.getDDXDrawable();
		// With mi translation the rectangles are relative to the drawable and are offset by its
		// position; otherwise they are used unchanged.
		final int drawX = gc.isMiTranslate() ? (int) drawable.getX() : 0;
		final int drawY = gc.isMiTranslate() ? (int) drawable.getY() : 0;
		final boolean dirtyIndividualRects = shouldDirtyIndividualRects(compositeClip);

		surfaceOwner.acquireDrawingSurface();
		try {
			final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
			functor.init(surfaceBuffer);

			// Converting a box at the origin yields the offset from clip coordinates to surface
			// coordinates.
			final Box surfaceTranslation = surfaceOwner.convertBoxToSurface(new Box());
			final int translateX = surfaceTranslation.getX1();
			final int translateY = surfaceTranslation.getY1();
			if (!dirtyIndividualRects) {
				// dirtyBox holds raw iterator coordinates, so it needs both the drawable offset
				// and the surface offset.
				dirtyBox.translate(drawX + translateX, drawY + translateY);
			}

			int x, y;		// Reusable
			// Rewound because shouldDirtyIndividualRects has already consumed the iterator.
			iterator.rewind();
			while(iterator.isCurrentRectangleValid()) {
				x = iterator.getX() + drawX;
				y = iterator.getY() + drawY;
				BoxWriter box = new BoxWriter(
												x,
												y,
												x + iterator.getWidth(),
												y + iterator.getHeight()
											);
				// INSIDE draws the translated box once. PART intersects it with the clip, converts
				// the result to the surface and draws each piece. OUTSIDE draws nothing.
				IntersectionResult clip = compositeClip.rectIn(box);
				switch(clip) {
					case INSIDE:
						//	Rectangle All In
						box.translate(translateX, translateY);
						functor.execute(box);
						if (dirtyIndividualRects) surfaceOwner.dirtyBox(box);
						break;
					case PART:
						//	Rectangle Partly in
						final RegionWriter pRgn = RegionFactory.getInstance().createRegionWriter(box);
						pRgn.intersect(compositeClip);
						Region surfaceRegion = surfaceOwner.convertRegionToSurface(pRgn);
						for (Box pBox : surfaceRegion) {
							functor.execute(pBox);
						}
						if (dirtyIndividualRects) surfaceOwner.dirtyRegion(surfaceRegion);
						break;
					case OUTSIDE:
						//do nothing
						break;
				}
				iterator.advanceToNextRectangle();
			}

			if (!dirtyIndividualRects) {
				if (!dirtyBox.isEmpty()) {
					surfaceOwner.dirtyArea(dirtyBox.getX1(), dirtyBox.getY1(), dirtyBox.getX2(), dirtyBox.getY2());
				}
			}
		} finally {
			functor.cleanup();
			surfaceOwner.releaseDrawingSurface();
		}
	}

	/**
	 * Returns true, which means dirty each drawn area, when the clip has rectangles, when exactly
	 * one rectangle is known, or when any rectangle leaves the clip extents or wraps past 16 bits.
	 * Otherwise it returns true only for fewer than 20 rectangles whose union box is at least
	 * twice their summed area. For example, 10x10 squares at x = 0 and x = 90 give a 1000 union
	 * against 400 (true), and at x = 0 and x = 10 give 200 against 400 (false).
	 */
	private boolean shouldDirtyIndividualRects(Region compositeClip) {
		dirtyBox.empty();
		if (compositeClip.hasRects()) return true;
		final int nKnownRects = iterator.knownSize();
		if(nKnownRects == 1) return true;
		int rectAreaCovered = 0;
		int nRects = 0;
		final Box compositeClipBox = compositeClip.getExtents();
		while(iterator.isCurrentRectangleValid()) {
			nRects += 1;
			final short x = iterator.getX();
			final short y = iterator.getY();
			final int width = iterator.getWidth();
			final int height = iterator.getHeight();
			// Truncation to short wraps on overflow: x = 32000 with width 1000 becomes negative,
			// so x2 < x catches it.
			final short x2 = (short)(x + width);
			final short y2 = (short)(y + height);
			// if rect outside clip, or int16 overflow in rectangle then we do not know
			if (x < compositeClipBox.getX1() || y < compositeClipBox.getY1() || x2 > compositeClipBox.getX2() || y2 > compositeClipBox.getY2()
				|| x2 < x || y2 < y) {
				return true;
			}
			dirtyBox.extend(x, y, x2, y2);
			rectAreaCovered += width * height;
			iterator.advanceToNextRectangle();
		}
		return nRects < 20 && (dirtyBox.isEmpty() || dirtyBox.getWidth() * dirtyBox.getHeight() >= 2*rectAreaCovered);
	}
}
