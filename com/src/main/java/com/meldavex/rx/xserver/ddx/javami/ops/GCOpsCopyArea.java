/*
 * Carries out a copy-area request for a GC: copyArea turns the request's relative coordinates into
 * absolute ones, then builds the destination region from the clipped source rectangle, the source
 * window's clip or backing area and the cached composite clip. doCopy then runs the box-by-box
 * copy inside an include-inferiors combiner and computes the graphics-exposure region before or
 * after the copy. validate must run before copyArea, because it caches the composite clip and
 * exposure flag that copyArea reads and prepares the shared copier.
 */
package com.meldavex.rx.xserver.ddx.javami.ops;

import com.meldavex.rx.xserver.ddx.javami.graphics.copyarea.CopyArea;
import com.meldavex.rx.xserver.ddx.javami.includeinferiors.ICalcIncludeInferiorsRegion;
import com.meldavex.rx.xserver.ddx.javami.surface.combiner.CombineNothing;
import com.meldavex.rx.xserver.ddx.javami.surface.combiner.ISurfaceCombiner;
import com.meldavex.rx.xserver.ddx.mi.expose.MiHandleExposures;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.DrawableType;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.gc.GCChangeAttributes;
import com.meldavex.rx.xserver.dix.gc.SubwindowMode;
import com.meldavex.rx.xserver.dix.gc.ops.IGCOpsCopyArea;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.structures.XRectangle;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.dix.structures.box.BoxWriter;

import java.awt.Point;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GCOpsCopyArea implements IGCOpsCopyArea {
	/**
	 * When set, a root source window in IncludeInferiors mode does not take the fast clip path.
	 */
	private final boolean inSingleWindowMode;
	private boolean graphicsExposures;
	@Nullable
	private Region compositeClip;
	@NotNull
	private final CopyArea copyAreaObj;

	public GCOpsCopyArea(boolean isSingleWindowMode) {
		inSingleWindowMode = isSingleWindowMode;
		graphicsExposures = false;
		compositeClip = null;
		copyAreaObj = new CopyArea();
	}

	@Nullable
	private Region doCopy(final Drawable pSrc, Drawable pDst, GC pGC, Region reg, int dx, int dy, final XRectangle origSrcRelative, final Point origDstRelative, boolean fastExpose) {
		final ISurfaceCombiner srcInferiorsSupport;
		if (pGC.isIISrcEnabled()) {
			ICalcIncludeInferiorsRegion functor = new ICalcIncludeInferiorsRegion() {
				@Override
				public Region getAbsoluteArea() {
					RegionWriter result = RegionFactory.getInstance().createRegionWriter(new Box(origSrcRelative));
					result.translate(pSrc.getX(), pSrc.getY());
					if (pSrc == pDst)
						result.subtract(pGC.getBackedCompositeClip());
					return result;
				}

			};
			srcInferiorsSupport = pSrc.getDDXDrawable().getCombinerForSource(pGC.getSubwindowMode(), functor);
		} else {
			srcInferiorsSupport = CombineNothing.instance;
		}
		// For a window source with more than one surface, exposures are computed before the copy;
		// for any other source they are computed after it.
		boolean exposeBackingFirst = (pSrc.getDrawableType() == DrawableType.DRAWABLE_WINDOW) && !((Window) pSrc).getDDXWindow().isDDXSingleSurface();
		Region result;
		if (exposeBackingFirst) {
			result = exposeBackedArea(fastExpose, pSrc, pDst, pGC, origSrcRelative, origDstRelative);
			doCopyWithII(pSrc, pDst, reg, dx, dy, srcInferiorsSupport);
		} else {
			doCopyWithII(pSrc, pDst, reg, dx, dy, srcInferiorsSupport);
			result = exposeBackedArea(fastExpose, pSrc, pDst, pGC, origSrcRelative, origDstRelative);
		}
		return result;
	}

	private void doCopyWithII(Drawable pSrc, Drawable pDst, Region reg, int dx, int dy, ISurfaceCombiner srcInferiorsSupport) {
		srcInferiorsSupport.beforeDrawing();
		copyRegion(reg, pSrc, pDst, dx, dy);
		srcInferiorsSupport.afterDrawing();
	}

	private void copyRegion(Region reg, Drawable pSrc, Drawable pDst, int dx, int dy) {
		int numRects = reg.getNumRects();
		// An empty region skips both init and cleanup of the copier.
		if (numRects <= 0)
			return;

		copyAreaObj.init(pSrc.getDDXDrawable(), pDst.getDDXDrawable());

		try {
			doCopyArea(reg, dx, dy, numRects);
		} finally {
			copyAreaObj.cleanup();
		}
	}

	private void doCopyArea(Region reg, int dx, int dy, int numRects) {
		// Boxes are copied in an order that keeps overlapping source and destination areas intact.
		@SuppressWarnings("SuspiciousNameCombination") Point sOrg = new Point(0, 0);
		@SuppressWarnings("SuspiciousNameCombination") Point dOrg = new Point(0, 0);
		// Region boxes are in destination coordinates, so the destination origin stays zero and
		// the source origin is the offset: a box at x 50 with dx -20 reads from x 30.
		sOrg.x += dx;
		sOrg.y += dy;
		// dx and dy are source minus destination, so with dy >= 0 walking bands top-down reads
		// each source row before it is overwritten; the sign of dx sets the order within a band
		// the same way.
		if (dy >= 0) {
			if (dx >= 0) {
				for (final Box box : reg)
					copyThisBox(box, sOrg, dOrg);
			} else { // dy >= 0, dx < 0
				Box[] pbox = reg.asBoxes();
				// Walks bands top to bottom, relying on boxes grouped by equal y1: xMax marks a
				// band's first box, the inner loop finds the band's end, and the band is copied
				// backwards, so y1 values 0, 0, 5 copy box 1, box 0, then box 2.
				for (int j, i = 0, xMax = 0; i < numRects; xMax = i) {
					int yMax = pbox[i].getY1();
					for (j = xMax + 1; j < numRects; j++)
						if (pbox[j].getY1() != yMax)
							break;
					for (j--; j >= xMax; j--, i++)
						copyThisBox(pbox[j], sOrg, dOrg);
				}
			}
		} else if (dx > 0) { // dy < 0, dx > 0
			Box[] pbox = reg.asBoxes();
			// Mirror of the loop above: bands from the bottom up, yMin marking a band's last box,
			// each band copied forwards, so y1 values 0, 0, 5 copy box 2, then box 0, box 1.
			for (int j, i = numRects - 1, yMin = i; i >= 0; yMin = i) {
				int yMax = pbox[i].getY1();
				for (j = yMin - 1; j >= 0; j--)
					if (pbox[j].getY1() != yMax)
						break;
				for (j++; j <= yMin; j++, i--)
					copyThisBox(pbox[j], sOrg, dOrg);
			}
		} else { // dy < 0, dx <= 0
			Box[] pbox = reg.asBoxes();
			// Source lies above and not to the right, so all boxes are copied in reverse order.
			for (int j = numRects - 1; j >= 0; j--)
				copyThisBox(pbox[j], sOrg, dOrg);
		}
	}

	@Nullable
	private Region exposeBackedArea(boolean fastExpose, Drawable pSrc, Drawable pDst, GC pGC, XRectangle origSrcRelative, Point origDstRelative) {
		Region prgnExposed;
		// No exposure region when the GC has exposures off or the source covered the whole
		// unclipped request.
		if (fastExpose || !graphicsExposures) {
			prgnExposed = null;
		} else {
			prgnExposed =
				new MiHandleExposures().miHandleExposures(
					pSrc,
					pDst,
					pGC,
					origSrcRelative.getX(),
					origSrcRelative.getY(),
					origSrcRelative.getWidth(),
					origSrcRelative.getHeight(),
					origDstRelative.x,
					origDstRelative.y
				);
		}
		return prgnExposed;

	}

	private void copyThisBox(Box box, Point sourceOrigin, Point destOrigin) {
		// Width and height come from the box itself, so source and destination areas always match
		// in size.
		final int destinationX1 = destOrigin.x + box.getX1();
		final int destinationY1 = destOrigin.y + box.getY1();
		final int srcX1 = sourceOrigin.x + box.getX1();
		final int srcY1 = sourceOrigin.y + box.getY1();

		copyAreaObj.copyBox(destinationX1, destinationY1, box.getWidth(), box.getHeight(), srcX1, srcY1);

	}

	@Override
	@Nullable
	public Region copyArea(Drawable pSrc, Drawable pDst, GC pGC, int srcx, int srcy, int w, int h, int dstx, int dsty) {
		// Null here means no exposure region.
		if (w <= 0 || h <= 0 || pGC.getPlanemask() == 0)
			return null;

		XRectangle origSrcRelative = new XRectangle(srcx, srcy, w, h);
		final Point origDstRelative = new Point(dstx, dsty);
		// From here the four coordinates are absolute. Example: source (10, 20) and destination
		// (30, 20) in one window at (100, 50) give dx -20, dy 0.
		srcx += pSrc.getX();
		srcy += pSrc.getY();

		dstx += pDst.getX();
		dsty += pDst.getY();

		int dx = srcx - dstx;
		int dy = srcy - dsty;

		// copying a drawable onto itself without offset changes nothing
		if (pDst == pSrc && dx == 0 && dy == 0)
			return null;
		// srcSubsumesBox records, before clipping, whether the absolute source rectangle lay
		// wholly inside the source drawable.
		BoxWriter fastBox = new BoxWriter(srcx, srcy, srcx + w, srcy + h);
		boolean srcSubsumesBox = pSrc.getDrawableExtents().subsumes(fastBox);

		// ** source clip to drawables dimensions. ** \\
		fastBox.intersect(pSrc.getDrawableExtents());

		RegionWriter prgnSrcClip = null;
		boolean fastClip = false;
		// A pixmap needs no source clip; it takes the fast path unless copied onto itself with no
		// GC clip mask, which uses the general path with no source clip.
		if (pSrc.getDrawableType() == DrawableType.PIXMAP) {
			if (pSrc != pDst || !pGC.isNoClipMask())
				fastClip = true;
		} else {
			Window srcWindow = (Window)pSrc;
			// prgnSrcClip - region of source Window left un-obscured
			// If GC subwindow mode is IncludeInferiors...
			if (pGC.getSubwindowMode() == SubwindowMode.IncludeInferiors) {
				if (srcWindow.isRoot() && !inSingleWindowMode)
					// Top-level, and we are not in a single-window mode, in which case the origin isn't the root.
					fastClip = true;
				else if (pSrc != pDst || !pGC.isNoClipMask()) {
					prgnSrcClip = srcWindow.notClippedByChildren();
					appendSrcBackingIfAvailable(pSrc, pDst, prgnSrcClip, srcWindow);
				}
			} else { // Clip Child mode.
				prgnSrcClip = RegionFactory.getInstance().createRegionWriter(srcWindow.getClipList());
				appendSrcBackingIfAvailable(pSrc, pDst, prgnSrcClip, srcWindow);
			}
			// A fully obscured source still goes through doCopy with an empty region, so nothing
			// is copied but exposures are still computed.
			if (prgnSrcClip != null && prgnSrcClip.isEmpty())
				return doCopy(pSrc, pDst, pGC, RegionFactory.getInstance().createRegionWriter(), dx, dy, origSrcRelative, origDstRelative, false);
		}

		boolean fastExpose;
		RegionWriter rgnDst;
		if (fastClip) {
			fastExpose = srcSubsumesBox; // if fastBox is unclipped, the src is the only thing that matters for exposures
			fastBox.intersect(pSrc.getDrawableExtents());
			// Moves the box to destination coordinates; the fast path survives only when the
			// composite clip is one rectangle, otherwise the full intersect below runs.
			fastBox.translate(-dx, -dy);

			assert(compositeClip != null);

			if (compositeClip.getNumRects() == 1)
				fastBox.intersect(compositeClip.getExtents());
			else
				fastClip = false;
			rgnDst = RegionFactory.getInstance().createRegionWriter(fastBox);
		} else {
			fastExpose = false;
			rgnDst = RegionFactory.getInstance().createRegionWriter(fastBox);
			// The source clip is applied in source coordinates, before translating to the
			// destination.
			if (prgnSrcClip != null)
				rgnDst.intersect(prgnSrcClip);
			rgnDst.translate(-dx, -dy);
		}

		if (!fastClip)
			rgnDst.intersect(compositeClip);
		return doCopy(pSrc, pDst, pGC, rgnDst, dx, dy, origSrcRelative, origDstRelative, fastExpose);
	}

	private void appendSrcBackingIfAvailable(Drawable pSrc, Drawable pDst, RegionWriter prgnSrcClip, Window srcWindow) {
		// Backing is added when copying within one drawable or when the source window has more
		// than one surface.
		if (pSrc == pDst || !srcWindow.getDDXWindow().isDDXSingleSurface()) {
			// the window's backing area is also a valid copy source
			prgnSrcClip.union(srcWindow.getBackingClip());
		}
	}

	@Override
	public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
		// Caches what copyArea and exposeBackedArea read, then lets the copier update itself for
		// the changed attributes.
		compositeClip = gc.getBackedCompositeClip();
		graphicsExposures = gc.hasGraphicsExposures();
		copyAreaObj.validate(gc, stateChanges);
	}
}
