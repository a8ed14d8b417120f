/*
 * Sends each drawing request for a graphics context to a per-operation implementation, bracketing
 * the call with damage tracking and a surface lock. validate must run first. It picks the damage
 * tracker from the GC's drawable. It then either builds and validates every operation or, when the
 * GC lists validation attributes, rebuilds only the listed ones. Most drawing methods pack their
 * work into a Runnable that starts tracking, delegates and stops tracking, then pass it to
 * SurfaceHelper with the DDX drawable or drawables involved; results come back through small
 * holder objects. While tracking is active, validation refuses to change the drawable or the
 * subwindow mode.
 */
package com.meldavex.rx.xserver.dix.gc.ops;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawSEGMENT;
import com.meldavex.rx.xserver.ddx.IDDXFactory;
import com.meldavex.rx.xserver.ddx.java2d.ops.GCOpsPolyTextJ2D;
import com.meldavex.rx.xserver.ddx.javami.SurfaceHelper;
import com.meldavex.rx.xserver.ddx.javami.ops.GCOpsCopyArea;
import com.meldavex.rx.xserver.ddx.javami.ops.GCOpsPolyRectangle;
import com.meldavex.rx.xserver.ddx.javami.ops.GCOpsPutImage;
import com.meldavex.rx.xserver.ddx.javami.spans.MiFillSpans;
import com.meldavex.rx.xserver.ddx.mi.ops.MiCopyPlane;
import com.meldavex.rx.xserver.ddx.mi.ops.MiFillPolygon;
import com.meldavex.rx.xserver.ddx.mi.ops.MiImageText;
import com.meldavex.rx.xserver.ddx.mi.ops.MiPolyArc;
import com.meldavex.rx.xserver.ddx.mi.ops.MiPolyFillArc;
import com.meldavex.rx.xserver.ddx.mi.ops.MiPolyPoint;
import com.meldavex.rx.xserver.ddx.mi.ops.MiPolySegment;
import com.meldavex.rx.xserver.ddx.mi.spans.SpanIterator;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.damage.IOpsDamageTracker;
import com.meldavex.rx.xserver.dix.drawable.IDrawable;
import com.meldavex.rx.xserver.dix.font.CharInfo;
import com.meldavex.rx.xserver.dix.gc.GCChangeAttributes;
import com.meldavex.rx.xserver.dix.gc.ValidationAttributes;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.structures.CoordinateMode;
import com.meldavex.rx.xserver.dix.structures.Imaging;
import com.meldavex.rx.xserver.dix.structures.Shape;
import com.meldavex.rx.xserver.dix.structures.X_Arc;
import com.meldavex.rx.xserver.protocol.datatypes.LISTofPOINT;
import com.meldavex.rx.xserver.protocol.datatypes.RectangleIterator;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GCOps implements IGCOps {

	/***** FIELDS *****/
	//Is the window manager operating in SINGLEWINDOW mode, as opposed to an independent window scheme?
	//Used to construct implementations of IGCOpsCopyArea
	private final boolean inSingleWindowMode;
	/**
	 * Source of the polyFillRectangle and polyLine implementations for both init and
	 * selectivelyValidate, so it must be assigned before init runs.
	 */
	private final IDDXFactory ddxFactory;

	//Drawable the ops were last validated against; switching to another one while
	//a drawing op is being tracked is an error
	@Nullable private IDrawable lastValidatedDrawable;

	/**
	 * Set by validate and read through getDrawingDamageTracker; it stays null until the first
	 * validate, so every tracked drawing op requires a prior validate.
	 */
	@Nullable
	protected IOpsDamageTracker damageTracker;

	/*
	Per-operation implementations
	 */
	private IGCOpsCopyArea copyArea;
	private IGCOpsCopyPlane copyPlane;
	private IGCOpsFillPolygon fillPolygon;
	private IGCOpsFillSpans fillSpans;
	private IGCOpsImageText imageText;
	private IGCOpsPolyArc polyArc;
	private IGCOpsPolyFillArc polyFillArc;
	private IGCOpsPolyFillRectangle polyFillRectangle;
	private IGCOpsPolyLine polyLine;
	private IGCOpsPolyPoint polyPoint;
	private IGCOpsPolyRectangle polyRectangle;
	private IGCOpsPolySegment polySegment;
	private IGCOpsPolyText polyText;
	private IGCOpsPutImage putImage;

	/**
	 * Starts with no validated drawable and no tracker, then builds all fourteen operation
	 * implementations; ddxFactory is assigned before init because init asks it for two of them.
	 */
	public GCOps(final IDDXFactory factory, final boolean inSingleWindowMode) {
		ddxFactory = factory;
		this.inSingleWindowMode = inSingleWindowMode;

		lastValidatedDrawable = null;
		damageTracker = null;

		init();
	}

	/**
	 * Creates only the implementations that are currently null, so ones already built and
	 * validated are kept; copyArea gets the window-mode flag, polyFillRectangle and polyLine come
	 * from the DDX factory, and the rest are fixed classes.
	 */
	private void init() {
		if (copyArea == null) {
			copyArea = new GCOpsCopyArea(inSingleWindowMode);
		}
		if (copyPlane == null)
			copyPlane = new MiCopyPlane();
		if (fillPolygon == null)
			fillPolygon = new MiFillPolygon();
		if (fillSpans == null)
			fillSpans = new MiFillSpans();
		if (imageText == null)
			imageText = new MiImageText();
		if (polyArc == null)
			polyArc = new MiPolyArc();
		if (polyFillArc == null)
			polyFillArc = new MiPolyFillArc();
		if (polyFillRectangle == null)
			polyFillRectangle = ddxFactory.createPolyFillRectangle();
		if (polyLine == null)
			polyLine = ddxFactory.createPolyLine();
		if (polyPoint == null)
			polyPoint = new MiPolyPoint();
		if (polyRectangle == null)
			polyRectangle = new GCOpsPolyRectangle();
		if (polySegment == null)
			polySegment = new MiPolySegment();
		if (polyText == null)
			polyText = new GCOpsPolyTextJ2D();
		if (putImage == null)
			putImage = new GCOpsPutImage();
	}

	/**
	 * Drops every implementation so selectivelyValidate can rebuild just the requested ones; a
	 * dropped op stays unusable until init or a matching selective validation fills it again.
	 */
	private void reset() {
		copyArea = null;
		copyPlane = null;
		fillPolygon = null;
		fillSpans = null;
		imageText = null;
		polyArc = null;
		polyFillArc = null;
		polyFillRectangle = null;
		polyLine = null;
		polyPoint = null;
		polyRectangle = null;
		polySegment = null;
		polyText = null;
		putImage = null;
	}

	/**
	 * Requires that validate has already stored a tracker; the check only runs when assertions are
	 * enabled.
	 */
	@NotNull
	IOpsDamageTracker getDrawingDamageTracker() {
		assert damageTracker != null;
		return damageTracker;
	}

	/**
	 * Mutable holder that lets the anonymous Runnable hand its Region back, since locals captured
	 * by an inner class must be effectively final; result stays null if the Runnable is never run.
	 */
	private static class RegionParm {
		protected Region result;

		public RegionParm() {
			result = null;
		}
	}

	/**
	 * Same holder role for the int results of the text ops; 0 comes back when the drawing actions
	 * are not run, as in imageText on an empty drawable.
	 */
	private static class IntegerParm {
		protected int result;

		public IntegerParm() {
			result = 0;
		}
	}

	/**
	 * Runs the copy between start and stop of ops tracking, handing both source and destination
	 * DDX drawables to SurfaceHelper.withLockedSurfaces; the Region from the implementation is
	 * read from the holder only after that call returns.
	 */
	@Override
	@Nullable
	public Region copyArea(final Drawable pSrc, final Drawable pDst, final GC pGC,
						   final int srcx, final int srcy, final int w, final int h,
						   final int dstx, final int dsty) {
		final RegionParm parm = new RegionParm();
		Runnable drawActions = new Runnable() {
			@Override
			public void run() {
				// While tracking is on, validate keeps the current tracker and throws if the
				// drawable or subwindow mode would change.
				getDrawingDamageTracker().isStartOpsTracking();
				parm.result = copyArea.copyArea(pSrc, pDst, pGC, srcx, srcy, w, h, dstx, dsty);
				getDrawingDamageTracker().stopOpsTracking();
			}
		};
		SurfaceHelper.withLockedSurfaces(pSrc.getDDXDrawable(), pDst.getDDXDrawable(), drawActions);
		return parm.result;
	}

	/**
	 * Same pattern as copyArea, forwarding bitPlane to the implementation and passing both source
	 * and destination surfaces to the lock helper.
	 */
	@Override
	@Nullable
	public Region copyPlane(final Drawable pSrcDrawable, final Drawable pDstDrawable, final GC pGC,
							final int srcx, final int srcy,
							final int width, final int height,
							final int dstx, final int dsty,
							final int bitPlane) {
		final RegionParm parm = new RegionParm();
		Runnable drawActions = new Runnable() {
			@Override
			public void run() {
				getDrawingDamageTracker().isStartOpsTracking();
				parm.result = copyPlane.copyPlane(pSrcDrawable, pDstDrawable, pGC, srcx, srcy, width, height, dstx, dsty, bitPlane);
				getDrawingDamageTracker().stopOpsTracking();
			}
		};
		SurfaceHelper.withLockedSurfaces(pSrcDrawable.getDDXDrawable(), pDstDrawable.getDDXDrawable(), drawActions);
		return parm.result;
	}

	/**
	 * Single-surface form: only the target's DDX drawable goes to withLockedSurface, with the
	 * polygon drawn between start and stop of tracking.
	 */
	@Override
	public void fillPolygon(final Drawable pDrawable, final GC pGC, final Shape shape,
							final CoordinateMode mode, final LISTofPOINT pPts) {

		Runnable drawActions = new Runnable() {
			@Override
			public void run() {
				getDrawingDamageTracker().isStartOpsTracking();
				fillPolygon.fillPolygon(pDrawable, pGC, shape, mode, pPts);
				getDrawingDamageTracker().stopOpsTracking();
			}
		};
		SurfaceHelper.withLockedSurface(pDrawable.getDDXDrawable(), drawActions);

	}

	/**
	 * Delegates directly, with no surface lock and no start or stop of tracking around the call,
	 * unlike the other drawing methods here.
	 */
	@Override
	public void fillSpans(final Drawable pDraw, final SpanIterator spanIterator, final boolean fSorted) {
		fillSpans.fillSpans(pDraw, spanIterator, fSorted);
	}

	/**
	 * Returns the implementation's int, or 0 when the drawable has zero width or height. For
	 * example, with a 0x10 drawable the size test fails, the Runnable is never handed on, and the
	 * holder keeps its initial 0.
	 */
	@Override
	public int imageText(final Drawable pDraw, final GC pGC, final int x, final int y, final List<CharInfo> chars) {
		final IntegerParm parm = new IntegerParm();

		Runnable drawActions = new Runnable() {
			@Override
			public void run() {
				getDrawingDamageTracker().isStartOpsTracking();
				parm.result = imageText.imageText(pDraw, pGC, x, y, chars);
				getDrawingDamageTracker().stopOpsTracking();
			}
		};

		// Size comes from the IDrawable behind the DDX drawable; both dimensions must be positive
		// before anything is locked or drawn.
		IDrawable drawable = pDraw.getDDXDrawable().getDrawable();
		if (drawable.getWidth() > 0 && drawable.getHeight() > 0) {
			SurfaceHelper.withLockedSurface(pDraw.getDDXDrawable(), drawActions);
		}
		return parm.result;
	}

	/**
	 * Draws the arc array inside tracking and a single-surface lock, like fillPolygon.
	 */
	@Override
	public void polyArc(final Drawable pDraw, final GC pGC, final X_Arc[] arcs) {
		Runnable drawActions = new Runnable() {
			@Override
			public void run() {
				getDrawingDamageTracker().isStartOpsTracking();
				polyArc.polyArc(pDraw, pGC, arcs);
				getDrawingDamageTracker().stopOpsTracking();
			}
		};
		SurfaceHelper.withLockedSurface(pDraw.getDDXDrawable(), drawActions);
	}

	/**
	 * Filled-arc counterpart of polyArc, with the same tracking and locking.
	 */
	@Override
	public void polyFillArc(final Drawable pDrawable, final GC pGC, final X_Arc[] parcs) {
		Runnable drawActions = new Runnable() {
			@Override
			public void run() {
				getDrawingDamageTracker().isStartOpsTracking();
				polyFillArc.polyFillArc(pDrawable, pGC, parcs);
				getDrawingDamageTracker().stopOpsTracking();
			}
		};
		SurfaceHelper.withLockedSurface(pDrawable.getDDXDrawable(), drawActions);
	}

	/**
	 * Passes the RectangleIterator through unchanged; the implementation came from the DDX
	 * factory.
	 */
	@Override
	public void polyFillRectangle(final Drawable pDrawable, final GC pGC, final RectangleIterator rects) {
		Runnable drawActions = new Runnable() {
			@Override
			public void run() {
				getDrawingDamageTracker().isStartOpsTracking();
				polyFillRectangle.polyFillRectangle(pDrawable, pGC, rects);
				getDrawingDamageTracker().stopOpsTracking();
			}
		};
		SurfaceHelper.withLockedSurface(pDrawable.getDDXDrawable(), drawActions);
	}

	/**
	 * The line implementation also comes from the DDX factory; mode tells it how to read the point
	 * list.
	 */
	@Override
	public void polyLine(final Drawable pDraw, final GC pGC, final CoordinateMode mode, final LISTofPOINT pptInit) {
		Runnable drawActions = new Runnable() {
			@Override
			public void run() {
				getDrawingDamageTracker().isStartOpsTracking();
				polyLine.polyLine(pDraw, pGC, mode, pptInit);
				getDrawingDamageTracker().stopOpsTracking();
			}
		};
		SurfaceHelper.withLockedSurface(pDraw.getDDXDrawable(), drawActions);
	}

	/**
	 * Points are passed through with their CoordinateMode inside the usual tracking and lock.
	 */
	@Override
	public void polyPoint(final Drawable pDrawable, final GC pGC, final CoordinateMode mode, final LISTofPOINT pptInit) {
		Runnable drawActions = new Runnable() {
			@Override
			public void run() {
				getDrawingDamageTracker().isStartOpsTracking();
				polyPoint.polyPoint(pDrawable, pGC, mode, pptInit);
				getDrawingDamageTracker().stopOpsTracking();
			}
		};
		SurfaceHelper.withLockedSurface(pDrawable.getDDXDrawable(), drawActions);
	}

	/**
	 * Outlined rectangles go through the same wrapping as filled ones, but with a fixed
	 * implementation class.
	 */
	@Override
	public void polyRectangle(final Drawable pDraw, final GC pGC, final RectangleIterator iterator) {
		Runnable drawActions = new Runnable() {
			@Override
			public void run() {
				getDrawingDamageTracker().isStartOpsTracking();
				polyRectangle.polyRectangle(pDraw, pGC, iterator);
				getDrawingDamageTracker().stopOpsTracking();
			}
		};
		SurfaceHelper.withLockedSurface(pDraw.getDDXDrawable(), drawActions);
	}

	/**
	 * The segment array is handed through unchanged inside tracking and a single-surface lock.
	 */
	@Override
	public void polySegment(final Drawable pDraw, final GC pGC, final RawSEGMENT[] pSeg) {
		Runnable drawActions = new Runnable() {
			@Override
			public void run() {
				getDrawingDamageTracker().isStartOpsTracking();
				polySegment.polySegment(pDraw, pGC, pSeg);
				getDrawingDamageTracker().stopOpsTracking();
			}
		};
		SurfaceHelper.withLockedSurface(pDraw.getDDXDrawable(), drawActions);
	}

	/**
	 * Returns the text implementation's int via IntegerParm; unlike imageText, no size check comes
	 * before locking.
	 */
	@Override
	public int polyText(final Drawable pDraw, final GC pGC, final int x, final int y, final List<CharInfo> ppci) {
		final IntegerParm parm = new IntegerParm();

		Runnable drawActions = new Runnable() {
			@Override
			public void run() {

				getDrawingDamageTracker().isStartOpsTracking();
				parm.result = polyText.polyText(pDraw, pGC, x, y, ppci);
				getDrawingDamageTracker().stopOpsTracking();
			}
		};
		SurfaceHelper.withLockedSurface(pDraw.getDDXDrawable(), drawActions);
		return parm.result;
	}

	/**
	 * Byte-array form: pBits, soff, lPad and format reach the implementation unchanged.
	 */
	@Override
	public void putImage(final Drawable pDraw, final GC pGC, final int x, final int y,
						 final int w, final int h, final int lPad, final Imaging format,
						 final byte[] pBits, final int soff) {
		Runnable drawActions = new Runnable() {
			@Override
			public void run() {
				getDrawingDamageTracker().isStartOpsTracking();
				putImage.putImage(pDraw, pGC, x, y, w, h, lPad, format, pBits, soff);
				getDrawingDamageTracker().stopOpsTracking();
			}
		};
		SurfaceHelper.withLockedSurface(pDraw.getDDXDrawable(), drawActions);
	}

	/**
	 * ByteBuffer form of putImage, which also passes bufferSize; the wrapping is otherwise
	 * identical.
	 */
	@Override
	public void putImage(final Drawable pDraw, final GC pGC, final int x, final int y,
						 final int w, final int h, final int leftPad, final Imaging format,
						 final ByteBuffer buffer, final int soff, final int bufferSize) {
		Runnable drawActions = new Runnable() {
			@Override
			public void run() {
				getDrawingDamageTracker().isStartOpsTracking();
				putImage.putImage(pDraw, pGC, x, y, w, h, leftPad, format, buffer, soff, bufferSize);
				getDrawingDamageTracker().stopOpsTracking();
			}
		};
		SurfaceHelper.withLockedSurface(pDraw.getDDXDrawable(), drawActions);
	}

	/**
	 * A new tracker is fetched from the GC's drawable only when there is none or the current one
	 * is not tracking. During tracking the existing one is kept, and the call throws
	 * IllegalStateException if the GC targets a drawable other than the last one validated, or if
	 * stateChanges includes GCSubwindowMode.
	 */
	@Override
	public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
		final boolean isNotCurrentlyTracking = (damageTracker == null || !damageTracker.isOpsTracking());
		if (isNotCurrentlyTracking) {
			damageTracker = gc.getDrawable().getDDXDrawable().getOpsDamageTracker(gc);
		} else {
			//We're in the middle of an ops operation; changing the drawable or the
			//subwindow mode now would invalidate the damage tracking.
			if (isValidatingNewDrawable(gc)) {
				throw new IllegalStateException(
						"Validating a GC to a different drawable while uber-drawing op is still in progress");

			} else if (stateChanges.contains(GCChangeAttributes.GCSubwindowMode)) {
				throw new IllegalStateException(
						"changing SubwindowMode during a drawing request not allowed; damage tracking invalidated");
			}
		}

		// Recorded only after the checks, so the next validate compares against this drawable; a
		// throw above leaves the previous value in place.
		lastValidatedDrawable = gc.getDrawable();

		// An empty attribute set means validate every operation; otherwise only the listed ones
		// are rebuilt and all others are left null.
		if (gc.getValidationAttributes().isEmpty()) {
			//Recreate any ops dropped by a previous selective validation
			init();

			// All fourteen receive the same gc and stateChanges, in a fixed order.
			copyArea.validate(gc, stateChanges);
			copyPlane.validate(gc, stateChanges);
			fillPolygon.validate(gc, stateChanges);
			fillSpans.validate(gc, stateChanges);
			imageText.validate(gc, stateChanges);
			polyArc.validate(gc, stateChanges);
			polyFillArc.validate(gc, stateChanges);
			polyFillRectangle.validate(gc, stateChanges);
			polyLine.validate(gc, stateChanges);
			polyPoint.validate(gc, stateChanges);
			polyRectangle.validate(gc, stateChanges);
			polySegment.validate(gc, stateChanges);
			polyText.validate(gc, stateChanges);
			putImage.validate(gc, stateChanges);
		} else {
			selectivelyValidate(gc, stateChanges);
		}
	}

	/**
	 * Clears every operation, then, for each ValidationAttributes value on the GC, builds a fresh
	 * implementation and validates it. Example: the attributes ValidatePolyLine and
	 * ValidatePutImage leave only polyLine, from the factory, and putImage set. A repeated
	 * attribute just rebuilds that op again, and unlike init nothing built earlier survives.
	 */
	private void selectivelyValidate(GC gc, Set<GCChangeAttributes> stateChanges) {
		reset();
		for (ValidationAttributes attribute : gc.getValidationAttributes()) {
			switch (attribute) {
				case ValidateCopyArea:
					copyArea = new GCOpsCopyArea(inSingleWindowMode);
					copyArea.validate(gc, stateChanges);
					break;
				case ValidateCopyPlane:
					copyPlane = new MiCopyPlane();
					copyPlane.validate(gc, stateChanges);
					break;
				case ValidateFillPolygon:
					fillPolygon = new MiFillPolygon();
					fillPolygon.validate(gc, stateChanges);
					break;
				case ValidateImageText:
					imageText = new MiImageText();
					imageText.validate(gc, stateChanges);
					break;
				case ValidateFillSpans:
					fillSpans = new MiFillSpans();
					fillSpans.validate(gc, stateChanges);
					break;
				case ValidatePolyArc:
					polyArc = new MiPolyArc();
					polyArc.validate(gc, stateChanges);
					break;
				case ValidatePolyFillArc:
					polyFillArc = new MiPolyFillArc();
					polyFillArc.validate(gc, stateChanges);
					break;
				case ValidatePolyLine:
					polyLine = ddxFactory.createPolyLine();
					polyLine.validate(gc, stateChanges);
					break;
				case ValidatePolyPoint:
					polyPoint = new MiPolyPoint();
					polyPoint.validate(gc, stateChanges);
					break;
				case ValidatePolyRectangle:
					polyRectangle = new GCOpsPolyRectangle();
					polyRectangle.validate(gc, stateChanges);
					break;
				case ValidatePolySegment:
					polySegment = new MiPolySegment();
					polySegment.validate(gc, stateChanges);
					break;
				case ValidatePolyText:
					polyText = new GCOpsPolyTextJ2D();
					polyText.validate(gc, stateChanges);
					break;
				case ValidatePolyFillRectangle:
					polyFillRectangle = ddxFactory.createPolyFillRectangle();
					polyFillRectangle.validate(gc, stateChanges);
					break;
				case ValidatePutImage:
					putImage = new GCOpsPutImage();
					putImage.validate(gc, stateChanges);
					break;
			}
		}
	}

	/**
	 * True only when a drawable was validated before and the GC now refers to a different object,
	 * compared by reference; the first validation never counts as a switch.
	 */
	private boolean isValidatingNewDrawable(GC gc) {
		return (lastValidatedDrawable != null && lastValidatedDrawable != gc.getDrawable());
	}

}
