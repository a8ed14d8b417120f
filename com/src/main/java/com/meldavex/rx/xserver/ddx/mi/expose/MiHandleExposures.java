package com.meldavex.rx.xserver.ddx.mi.expose;

import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.DrawableType;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.region.IntersectionResult;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.dix.window.BackgroundState;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeKind;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Handles the exposures caused by a copy between drawables: areas of the source that were obscured are painted with
 * the destination window background and, if the GC asks for graphics exposures, returned to the caller.
 */
public final class MiHandleExposures implements Serializable {
	/**
	 * @param pSrcDrawable	Source of the copy
	 * @param pDstDrawable	Target of the copy
	 * @param pGC		Graphics context used to copy
	 * @param srcx		X-value of the left side of the source
	 * @param srcy		Y-value of the top of the source
	 * @param width	Number of pixels wide.
	 * @param height	Number of pixels high.
	 * @param dstx		X-value of the left side of the destination
	 * @param dsty		Y-value of the top of the destination
	 * @return The exposed region in destination coordinates if the GC has graphics exposures, or null.
	 */
	@Nullable
	public Region miHandleExposures(@NotNull final Drawable pSrcDrawable, @NotNull final Drawable pDstDrawable, final GC pGC, int srcx, int srcy, int width, int height, int dstx, int dsty) {
		// With no graphics exposures, a pixmap destination, and a pixmap source or a window with
		// zero backing planes, there is nothing to report or paint.
		if (!pGC.hasGraphicsExposures() && pDstDrawable.getDrawableType() == DrawableType.PIXMAP && (pSrcDrawable.getDrawableType() == DrawableType.PIXMAP || ((Window) pSrcDrawable).getBackingPlanes() == 0)) {
			return null;
		}

		// Box of the source area...
		final Box srcBox = new Box(srcx, srcy, srcx + width, srcy + height);
		// ... and check the not obscured case.
		final Region srcClipPerDrawable = getClipRegionRelativeDrawable(pSrcDrawable, pGC);
		// A source box wholly inside the source clip means nothing was obscured.
		if (srcClipPerDrawable.rectIn(srcBox) == IntersectionResult.INSIDE) {
			return null;
		}

		// Within one drawable the source clip is reused, so both names refer to the same region.
		final Region dstClipPerDrawable = (pDstDrawable == pSrcDrawable) ? srcClipPerDrawable : getClipRegionRelativeDrawable(pDstDrawable, pGC);

		// Exposed area is the source box minus the visible source, in source drawable coordinates.
		final RegionWriter rgnExposed = RegionFactory.getInstance().createRegionWriter(srcBox);
		rgnExposed.subtract(srcClipPerDrawable);

		// Copy from server backing store if necessary.
		if (pSrcDrawable.getDrawableType().isWindow()) {
			final Window srcWindow = (Window) pSrcDrawable;

			if (srcWindow.hasBackingStore()) {
				srcWindow.getDDXWindow().exposeCopy(pDstDrawable, pGC, rgnExposed, srcx, srcy, dstx, dsty);
			}
		}

		// Move the exposed area to destination coordinates and clip it to the destination.
		rgnExposed.translate(dstx - srcx, dsty - srcy);
		// The shift above is (dstx - srcx, dsty - srcy): copying from (10,10) to (40,5) moves
		// exposures by (30,-5).
		rgnExposed.intersect(dstClipPerDrawable);

		// Replace many exposed rectangles by their extents.
		final boolean exposeExtents = isTooManyExposuresToSend(pGC, rgnExposed, pSrcDrawable, srcBox, pDstDrawable);
		// Only true for a window destination, so the cast below holds.
		if (exposeExtents) {
			final Window pWin = (Window) pDstDrawable;
			final Box exposedExtents = rgnExposed.getExtents();
			rgnExposed.reset(exposedExtents);
			if (pWin.hasBackingStore()) {
				// The whole extents box is cleared in backing store without sending exposures.
				pWin.getDDXWindow().clearBackingStore(exposedExtents.left(), exposedExtents.top(), exposedExtents.getWidth(), exposedExtents.getHeight(), false);
			}
		}

		// Create the region of graphics exposures for the client.
		final Region result = pGC.hasGraphicsExposures() ? RegionFactory.getInstance().createRegion(rgnExposed) : null;

		// Paint the exposed background of the destination window.
		paintExposedBackground(pDstDrawable, rgnExposed, exposeExtents);

		// The result was copied before painting because painting translates rgnExposed to screen
		// coordinates in place; the result stays drawable-relative.
		return result;
	}

	/**
	 * True only with graphics exposures, more than 25 rectangles and a window destination, and
	 * then when the source is a pixmap or a window whose clip shape, else bounding shape, is
	 * absent or wholly contains the source box.
	 */
	private boolean isTooManyExposuresToSend(GC pGC, RegionWriter rgnExposed, Drawable pSrcDrawable, Box srcBox, Drawable pDstDrawable) {
		// Decide if the clients want to deal with N exposures, or if we want to tell them the (single) co-extensive rect.
		boolean result = false;
		if (pGC.hasGraphicsExposures() && rgnExposed.getNumRects() > 25 && pDstDrawable.getDrawableType().isWindow()) {
			if (pSrcDrawable.getDrawableType().isWindow()) {
				final Window pSrcWin = (Window) pSrcDrawable;
				Region region = pSrcWin.getRegion(ShapeKind.CLIP).getShape();
				if (region == null) {
					region = pSrcWin.getRegion(ShapeKind.BOUNDING).getShape();
				}
				if (region == null || region.rectIn(srcBox) == IntersectionResult.INSIDE) {
					result = true;
				}
			} else {
				result = true;
			}
		}
		return result;
	}

	private void paintExposedBackground(Drawable pDstDrawable, RegionWriter rgnExposed, boolean exposeExtents) {
		// Skipped for pixmaps and for windows whose background is none.
		if (pDstDrawable.getDrawableType().isWindow() && ((Window) pDstDrawable).getBackgroundState() != BackgroundState.NONE) {
			final Window pWin = (Window) pDstDrawable;
			// Make the exposed area screen-relative.
			rgnExposed.translate(pDstDrawable.getX(), pDstDrawable.getY());
			// Extents can reach past the visible area, so they are clipped to the clip list first.
			if (exposeExtents) {
				rgnExposed.intersect(pWin.getClipList());
			}
			pWin.getScreen().paintWindowBackground(pWin, rgnExposed);
		}
	}

	/**
	 * Returns the clipping region of the specified source drawable, expressed in the coordinate system of that drawable.
	 * 
	 * @param pSrcDrawable	Source drawable
	 * @param pGC			GC
	 * @return			specified source drawable clipping region
	 */
	private Region getClipRegionRelativeDrawable(Drawable pSrcDrawable, GC pGC) {
		final RegionWriter srcClipPerDrawable;
		if (pSrcDrawable.getDrawableType().isWindow()) {
			// The clip depends on the GC subwindow mode and is screen-relative; for a window at
			// (100,50), screen (110,60) becomes (10,10).
			srcClipPerDrawable = ((Window) pSrcDrawable).getClipForSubWindowMode(pGC.getSubwindowMode());
			srcClipPerDrawable.translate(-pSrcDrawable.getX(), -pSrcDrawable.getY());
		} else {
			// A pixmap is clipped only to its own extents.
			srcClipPerDrawable = RegionFactory.getInstance().createRegionWriter(pSrcDrawable.getDrawableExtents());
		}
		return srcClipPerDrawable;
	}

	@Override
	public boolean equals(Object obj) {
		return (obj != null && this.getClass() == obj.getClass());
	}

	@Override
	public int hashCode() {
		// Sufficient, we have no other fields.
		return 0;
	}
}
