package com.meldavex.rx.xserver.ddx.sharedunique;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.ddx.javami.DrawTracker;
import com.meldavex.rx.xserver.ddx.javami.SurfaceHelper;
import com.meldavex.rx.xserver.ddx.javami.WindowContent;
import com.meldavex.rx.xserver.ddx.javami.WindowSurface;
import com.meldavex.rx.xserver.ddx.javami.includeinferiors.ICalcIncludeInferiorsRegion;
import com.meldavex.rx.xserver.ddx.javami.pixmap.PixmapSurfaceForWindow;
import com.meldavex.rx.xserver.ddx.javami.presentation.IPanelModelAccessor;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.ddx.javami.surface.combiner.CombineBackingShared;
import com.meldavex.rx.xserver.ddx.javami.surface.combiner.CombineChildrenShared;
import com.meldavex.rx.xserver.ddx.javami.surface.combiner.CombineNothing;
import com.meldavex.rx.xserver.ddx.javami.surface.combiner.ISurfaceCombiner;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.DrawableType;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.Pixmap;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.damage.IOpsDamageTracker;
import com.meldavex.rx.xserver.dix.damage.NullOpsDamageTracker;
import com.meldavex.rx.xserver.dix.damage.WindowOpsDamageTrackerShared;
import com.meldavex.rx.xserver.dix.damage.WindowOpsIIDamageTrackerShared;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.gc.IDrawContext;
import com.meldavex.rx.xserver.dix.gc.SubwindowMode;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.region.RegionUtil;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.screen.DrawGuarantee;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.dix.structures.box.BoxWriter;
import com.meldavex.rx.xserver.dix.window.NullWindowStateListener;
import com.meldavex.rx.xserver.extensions.composite.CompositeExtension;

import java.awt.AlphaComposite;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.io.IOException;
import java.io.ObjectInputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A surface for a window.  The window content is held in a surface obtained from the screen's unique surfaces for
 * the owner window, so windows with the same owner draw into the same surface.
 */
@SuppressWarnings({"unused", "RedundantSuppression"})
public class WindowSharedUnique extends WindowSurface {
	private class WindowSharedStateListener extends NullWindowStateListener {
		/**
		 * What this listener listens upon.
		 */
		@NotNull
		private final XID listenerID;

		private WindowSharedStateListener(@NotNull final XID listenerID) {
			super();
			this.listenerID = listenerID;
		}

		@Override
		public void windowBackgroundNoneChanged(final boolean isNone) {
			// Only the change to None is handled; the exposed area is then marked drawn under the
			// surface lock.
			if (isNone) {
				SurfaceHelper.withLockedSurface(WindowSharedUnique.this, new Runnable() {
					@Override
					public void run() {
						activeSurface.addDrawnArea(getExposedArea());
					}
				});
			}
		}

		@Override
		public boolean equals(final Object object) {
			if (this == object) {
				return true;
			}
			if (object == null || getClass() != object.getClass()) {
				return false;
			}
			if (!super.equals(object)) {
				return false;
			}
			final WindowSharedStateListener that = (WindowSharedStateListener) object;
			// Listeners for different windows must not compare equal, so the listened-to XID is
			// part of equality.
			return listenerID.equals(that.listenerID);
		}

		@Override
		public int hashCode() {
			int result = super.hashCode();
			result = 31 * result + listenerID.hashCode();
			return result;
		}
	}

	/**
	 * The unique surfaces used in this surface.
	 */
	@OmitFromEqualsAndHashCode
	@NotNull
	private final ScreenSurfacesUnique uniqueScreenSurfaces;

	/**
	 * The surface currently holding the window content.
	 */
	@OmitFromEqualsAndHashCode
	@Nullable
	private WindowContentSharedUnique activeSurface;

	/**
	 * The window whose surface this window draws into.
	 */
	@NotNull
	private final Window ownerWindow;

	@NotNull
	private final WindowSharedStateListener sharedWindowListener;

	/**
	 * The location of the owner window, kept in step with the owner location of the {@link #activeSurface}.
	 */
	@NotNull
	private Point ownerLocation;

	/*
		The following hold the state of a window configuration in
		progress; see ddxCopyWindow and ddxMoveChildWindow.  They are
		reset when the configuration completes and after deserialization.
	 */

	/**
	 * The surface that was active when the configuration started; the source of the old content.
	 * <p>
	 * The value is set when a config starts and is nulled when the config ends.
	 */
	@OmitFromEqualsAndHashCode
	@Nullable
	private transient WindowContentSharedUnique configOldSurface;

	/**
	 * Tracks the area drawn while a new surface is being configured, so that it can be presented once the
	 * configuration completes.
	 * <p>
	 * The value is set when a new surface is created for a config and is nulled when the config ends.
	 */
	@OmitFromEqualsAndHashCode
	@Nullable
	private transient DrawTracker configRepaintTracker;

	/**
	 * The x/y shift from window position between the old and new windows.
	 */
	@OmitFromEqualsAndHashCode
	@Nullable
	private transient Point configGravityShift;

	/**
	 * The old border width.
	 */
	@OmitFromEqualsAndHashCode
	private transient int configOldBW;

	/**
	 * the old x attribute
	 */
	@OmitFromEqualsAndHashCode
	private transient int configOldX;

	/**
	 * The old y attribute.
	 */
	@OmitFromEqualsAndHashCode
	private transient int configOldY;

	/**
	 * Creates an instance, defines its surface and registers its listener on the window.
	 *
	 * @param ownerWindow the window whose surface is used; never <code>null</code>
	 * @param dixWindow the surface window in which the drawing is being done; never <code>null</code>
	 */
	public WindowSharedUnique(
			@NotNull final Window ownerWindow,
			@NotNull final Window dixWindow) {
		// The unique surfaces and the owner window must be set before defineActiveSurface, and the
		// listener is registered only once the surface exists.
		super(dixWindow, 3);
		this.ownerWindow = ownerWindow;
		this.ownerLocation = new Point(ownerWindow.getX(), ownerWindow.getY());
		uniqueScreenSurfaces = dixWindow.getScreen().getUniqueSurfaces();
		defineActiveSurface();
		resetOverallConfiguration();
		resetSurfaceConfiguration();
		sharedWindowListener = new WindowSharedStateListener(dixWindow.getXID());
		dixWindow.registerWindowStateListener(sharedWindowListener);
	}

	public boolean isOwnerWindow() {
		return ownerWindow == dixWindow;
	}

	private void resetOverallConfiguration() {
		configGravityShift = null;
		configOldBW = 0;
		configOldX = 0;
		configOldY = 0;
	}

	private void resetSurfaceConfiguration() {
		configOldSurface = null;
		configRepaintTracker = null;
	}

	@Override
	public void doneWithSurface() {
		doneWithSurface(true);
	}

	private void doneWithSurface(final boolean deregister) {
		// Only the owner window gives the shared surface back; other windows of the same owner
		// keep using it.
		if (dixWindow.getXID().equals(ownerWindow.getXID())) {
			uniqueScreenSurfaces.doneWithSurface(activeSurface);
		}
		// With false, the listener stays registered and the instance stays usable; the next
		// acquireDrawingSurface defines a new surface.
		if (deregister) {
			dixWindow.deregisterWindowStateListener(sharedWindowListener);
			super.doneWithSurface();
		}
	}

	@Override
	public IDDXDrawable getAsPixmapSurface(final Pixmap pixmap) {
		assert !isSurfaceDone();
		try {
			acquireDrawingSurface();
			return new PixmapSurfaceForWindow(pixmap, dixWindow.getDDXDrawable(), activeSurface);
		} finally {
			releaseDrawingSurface();
		}
	}

	@Override
	protected void setPmLocation(final int x, final int y, final int borderWidth) {
		SurfaceHelper.withLockedSurface(this, new Runnable() {
			@Override
			public void run() {
				pmLocation = new Point(x, y);
				pmBorderWidth = borderWidth;
				if (dixWindow.equals(ownerWindow)) {
					// The owner location and the surface's owner location are changed together
					// under the lock, which keeps them in step.
					ownerLocation = pmLocation;
					activeSurface.setOwnerLocation(ownerLocation);
				}
			}
		});
	}

	@Override
	public void ddxRealizeWindow(final boolean isPresentationChange) {
		if (isOwnerWindow()) {
			ownerWindow.updateExtents();
			// The clip list and border clip are set to the whole border before the visible content
			// is copied into this surface.
			ownerWindow.setClipList(ownerWindow.getBorderSize());
			ownerWindow.setBorderClip(ownerWindow.getBorderSize());
			CompositeExtension.copySurfaceContent(dixWindow, dixWindow.getVisibleSurface(), this, false);
		}
	}

	@Override
	public void ddxUnrealizeWindow() {
	}

	private boolean isHugeWindow() {
		final Box borderBox = dixWindow.getDefaultBorder();
		final Box surfaceBox = activeSurface.getExtentsBox();
		return surfaceBox.getWidth() != borderBox.getWidth() || surfaceBox.getHeight() != borderBox.getHeight();
	}

	@Override
	public void ddxMoveChildWindow(final int oldX, final int oldY) {
		acquireDrawingSurface();
		try {
			if (isConfigInProcess()) {
				throw new IllegalStateException("This window should not already be undergoing configuration");
			}
			// Only a window whose shared surface differs in size from its own border box gets a
			// copy, treated as a move with no gravity shift from its old position.
			if (isHugeWindow()) {
				getBuffer();
				final RegionWriter oldExposedArea = RegionFactory.getInstance().createRegionWriter(getExposedArea());
				translateSurfaceToAbsolute(oldExposedArea, internalSurfaceTranslation(oldX, oldY, dixWindow.getBorderWidth(), activeSurface.getOrigin()));
				ddxCopyWindow(new Point(0, 0), oldExposedArea, oldX, oldY, dixWindow.getBorderWidth());
			}
		} finally {
			releaseDrawingSurface();
		}
		// This runs after the lock is released because ddxConfigureComplete acquires the surface
		// itself.
		ddxConfigureComplete(true);
	}

	@Override
	public void ddxCopyWindow(
			final Point gravityShift,
			final Region oldClip,
			final int oldx,
			final int oldy,
			final int oldbw) {
		acquireDrawingSurface();
		try {
			startConfiguration(oldbw, oldx, oldy, gravityShift);
			doConfigurationCopy(oldClip);
		} finally {
			releaseDrawingSurface();
		}
	}

	private void retainOldExposure(final Region oldClip) {
		// Translate the old clip to the surface, keep it exposed and mark its drawn part as drawn
		final RegionWriter areaToSave = RegionFactory.getInstance().createRegionWriter(oldClip);
		// The same raster is kept, so the old clip is mapped back using the old position and
		// border but the current origin.
		translateAbsoluteToSurface(areaToSave, internalSurfaceTranslation(configOldX, configOldY, configOldBW, activeSurface.getOrigin()));
		addExposedArea(areaToSave);
		assert configOldSurface != null; // Set by startConfiguration
		// Only the part the old surface had actually drawn is marked drawn again; the rest stays
		// exposed but undrawn.
		areaToSave.intersect(configOldSurface.getDrawnArea());
		activeSurface.addDrawnArea(areaToSave);
	}

	private void rasterCopyCopy(final Region oldClip) {
		assert configGravityShift != null;
		assert configOldSurface != null;
		// The offset maps old-surface coordinates to new-surface coordinates: the border width
		// change plus the gravity shift, less the move of the surface origin. For example, a
		// border growing from 1 to 3 with gravity shift (4, 4) and both origins at (0, 0) gives
		// (6, 6), so a pixel at (10, 10) on the old surface lands at (16, 16).
		final Point surfaceDiff
				= new Point(
				dixWindow.getBorderWidth() - configOldBW + configGravityShift.x
						- (activeSurface.getOrigin().x - configOldSurface.getOrigin().x),
				dixWindow.getBorderWidth() - configOldBW + configGravityShift.y
						- (activeSurface.getOrigin().y - configOldSurface.getOrigin().y));
		final Box newSurfaceExtents = activeSurface.getExtentsBox();
		final Box oldSurfaceExtents = configOldSurface.getExtentsBox();
		final RegionWriter oldSurfaceRegion = RegionFactory.getInstance().createRegionWriter(oldClip);
		translateAbsoluteToSurface(oldSurfaceRegion, internalSurfaceTranslation(configOldX, configOldY, configOldBW, configOldSurface.getOrigin()));
		configOldSurface.acquireDrawingSurface();
		try {
			final Image oldImage = configOldSurface.getImage(null);
			final Graphics2D activeG2D = activeSurface.getGraphics2D(null);
			// Src makes the copied pixels, alpha included, replace the destination instead of
			// blending with it.
			activeG2D.setComposite(AlphaComposite.Src);
			activeG2D.setClip(null);
			for (final Box box : oldSurfaceRegion) {
				// The box is first clipped to the old surface, and the drawn-area region is made
				// from it before the translation, so that region starts in old-surface
				// coordinates.
				final BoxWriter newSurfaceBox = new BoxWriter(box);
				newSurfaceBox.intersect(oldSurfaceExtents);
				final RegionWriter newSurfaceDrawn = RegionFactory.getInstance().createRegionWriter(newSurfaceBox);
				newSurfaceBox.translate(surfaceDiff.x, surfaceDiff.y);
				// The translated box is clipped to the new surface; what falls outside it is
				// dropped.
				newSurfaceBox.intersect(newSurfaceExtents);
				// The attempt may be made to copy an area that is "lost off the canvas".
				if (newSurfaceBox.isEmpty()) {
					continue;
				}
				// The destination is the clipped box; the source is the same box moved back by the
				// offset into old-surface coordinates.
				activeG2D.drawImage(
						oldImage,
						newSurfaceBox.getX1(), newSurfaceBox.getY1(),
						newSurfaceBox.getX2(), newSurfaceBox.getY2(),
						newSurfaceBox.getX1() - surfaceDiff.x, newSurfaceBox.getY1() - surfaceDiff.y,
						newSurfaceBox.getX2() - surfaceDiff.x, newSurfaceBox.getY2() - surfaceDiff.y,
						null);
				addExposedArea(RegionFactory.getInstance().createRegion(newSurfaceBox));
				newSurfaceDrawn.intersect(configOldSurface.getDrawnArea());
				// The drawn part is moved into new-surface coordinates here, after it has been
				// limited to what the old surface had drawn.
				newSurfaceDrawn.translate(surfaceDiff.x, surfaceDiff.y);
				newSurfaceDrawn.intersect(RegionFactory.getInstance().createRegion(newSurfaceExtents));
				dirtyRegion(newSurfaceDrawn);
			}
		} finally {
			configOldSurface.releaseDrawingSurface();
		}
	}

	@Override
	public boolean isDDXSingleSurface() {
		return true;
	}

	@Override
	public IDDXDrawable getBackingSurface() {
		return this;
	}

	@Override
	public void ddxNotifyUnmap() {
		// Only when composite does not redirect the window is the surface given up; the listener
		// stays registered.
		if (!dixWindow.isCompositeSubWindowRedirected()) {
			doneWithSurface(false);
			acquireDrawingSurface();
			try {
				resetExposedArea();
			} finally {
				releaseDrawingSurface();
			}
		}
	}

	/**
	 * Saves nothing; see {@link #saveDoomedAreas(Region, Point, Point)}.
	 *
	 * @param pObscured the region that will be obscured
	 * @param delta the offset of the change
	 */
	@Override
	public void saveDoomedAreas(final Region pObscured, final Point delta) {
		saveDoomedAreas(pObscured, delta, null);
	}

	@Override
	public void saveDoomedAreas(final Region pObscured, final Point delta, final Point deltaToOldCoords) {
		/* Nothing is saved; the content is carried across configurations by ddxCopyWindow(). */
	}

	/**
	 * Restores nothing from backing; the whole region is returned as still needing exposure.
	 *
	 * @param region the region to restore.
	 * @return a copy of the region.
	 */
	@Override
	public RegionWriter internalRestoreBacking(final Region region) {
		return RegionFactory.getInstance().createRegionWriter(region);
	}

	/**
	 * Returns the area that still needs exposing; on the first drawing after mapping it is exposed and painted.
	 *
	 * @param pExposed - region needing repair
	 */
	@Override
	public Region restoreAreas(final RegionWriter pExposed) {
		final RegionWriter exposedResult;
		if (isFirstWhenMappedDrawing()) {
			exposedResult = firstWhenMappedExposeAndPaint(pExposed);
		} else {
			exposedResult = RegionFactory.getInstance().createRegionWriter(pExposed);
			pExposed.copy(exposedResult);
		}
		return exposedResult;
	}

	/**
	 * Removes from the exposed region the part that lies on this surface, applying the backing pixel to it when
	 * backing planes are in effect.
	 */
	@Override
	public void exposeCopy(final Drawable pDst, final GC pGC, final RegionWriter prgnExposed, final int srcx, final int srcy, final int dstx, final int dsty) {
		// Temporarily needs to be written in absolute coordinates.
		final RegionWriter rgnExposedOnRasterAbsolute = RegionFactory.getInstance().createRegionWriter(prgnExposed);
		// The exposed region is handled in absolute coordinates for the backing pixel and then
		// taken back to relative coordinates.
		translateRelativeToAbsolute(rgnExposedOnRasterAbsolute);
		// Only the part drawn on this surface is handled here.
		final RegionWriter drawnOnRasterAbsolute = RegionFactory.getInstance().createRegionWriter(activeSurface.getDrawnArea());
		translateSurfaceToAbsolute(drawnOnRasterAbsolute, getSurfaceTranslation());
		rgnExposedOnRasterAbsolute.intersect(drawnOnRasterAbsolute);
		if (rgnExposedOnRasterAbsolute.isNotEmpty()) {
			// Apply the backing pixel when the backing planes feature is in effect
			if (getBackingPlanes().isInEffect()) {
				getBackingPlanes().applyBackingPixel(rgnExposedOnRasterAbsolute);
			}
			// Remove the area on the surface from @prgnExposed
			final RegionWriter rgnExposedOnRasterRelative = RegionFactory.getInstance().createRegionWriter(rgnExposedOnRasterAbsolute);
			translateAbsoluteToRelative(rgnExposedOnRasterRelative);
			// The part on this surface is taken out of prgnExposed so the caller does not expose
			// it again.
			prgnExposed.subtract(rgnExposedOnRasterRelative);
		}
	}

	/**
	 * Carries the content over by {@link #ddxCopyWindow}; nothing is left to expose from backing store.
	 */
	@Override
	public RegionWriter translateBackingStore(
			final Point gravityShift,
			final Region oldClip,
			final int oldx,
			final int oldy,
			final int oldbw) {
		ddxCopyWindow(gravityShift, oldClip, oldx, oldy, oldbw);
		// The content has already been carried over by ddxCopyWindow, so an empty region is
		// returned.
		return RegionFactory.getInstance().createRegionWriter();
	}

	private void startConfiguration(final int oldbw, final int oldx, final int oldy, final Point gravityShift) {
		// Only the first call of a configuration records the parameters and swaps surfaces; later
		// calls with the same parameters only copy more of the old clip.
		if (isStartConfiguration(gravityShift, oldbw, oldx, oldy)) {
			configOldSurface = activeSurface;
			// Only the owner window replaces or resets the shared surface; other windows keep
			// drawing into it and only record it as the copy source.
			if (dixWindow.equals(ownerWindow)) {
				if (isNewRasterNeeded()) {
					// The surface is handed back while the listener stays registered, and
					// configOldSurface still refers to it so its content can be copied into the
					// new one.
					doneWithSurface(false);
					defineActiveSurface();
					// While this tracker exists, dirty areas are collected here instead of being
					// presented, and the old surface stays the model.
					configRepaintTracker = new DrawTracker();
					configRepaintTracker.isStart();
				} else {
					// The surface is kept; only its drawn and exposed areas are reset.
					activeSurface.resetDrawnArea();
					resetExposedArea();
				}
			}
		}
	}

	private boolean isNewRasterNeeded() {
		assert configGravityShift != null;
		final Box newBox = calcSurfaceForWindow(dixWindow);
		final Point translation = internalSurfaceTranslation(dixWindow.getX(), dixWindow.getY(), dixWindow.getBorderWidth(), new Point(0, 0));
		final Point newOrigin = new Point(newBox.left() + translation.x, newBox.top() + translation.y);
		final Point surfaceDiff
				= new Point(
				dixWindow.getBorderWidth() - configOldBW + configGravityShift.x,
				dixWindow.getBorderWidth() - configOldBW + configGravityShift.y);
		// A new raster is needed when the size or origin would change, or when the content would
		// have to shift inside the raster. For example, a border going from 1 to 2 with zero
		// gravity gives a shift of (1, 1), which forces a new raster even if the size is
		// unchanged.
		return (activeSurface.getWidth() != newBox.getWidth()) || (activeSurface.getHeight() != newBox.getHeight()) || !activeSurface.getOrigin().equals(newOrigin) || surfaceDiff.x != 0 || surfaceDiff.y != 0;
	}

	private boolean isRasterUnderConfiguration() {
		return configRepaintTracker != null;
	}

	/**
	 * Copies the old clip while the window is under configuration.  This is invoked only while surface acquisition is
	 * taking place.
	 * @param oldClip the old clip extents
	 */
	private void doConfigurationCopy(final Region oldClip) {
		assert configOldSurface != null; // Invariant - must be scoped appropriately
		// Get the old saved area and the old content as the total that must be copied
		final RegionWriter oldClipExposed = RegionUtil.union(configOldSurface.getDrawnArea(), getConfigExposedArea());
		translateSurfaceToAbsolute(oldClipExposed, internalSurfaceTranslation(configOldX, configOldY, configOldBW, configOldSurface.getOrigin()));
		oldClipExposed.intersect(oldClip);
		if (oldClipExposed.isNotEmpty()) {
			// With a new raster the pixels must be copied across; with the same raster they stay
			// in place and only their exposure and drawn state are restored.
			if (isRasterUnderConfiguration()) {
				rasterCopyCopy(oldClipExposed);
			} else {
				retainOldExposure(oldClipExposed);
			}
		}
	}

	@Override
	public void drawGuarantee(final GC pGC, final DrawGuarantee guarantee) {
	}

	@Override
	public void ddxConfigureComplete(final boolean resizePresentation) {
		super.ddxConfigureComplete(resizePresentation);
		if (dixWindow.equals(ownerWindow)) {
			acquireDrawingSurface();
			try {
				if (isRasterUnderConfiguration()) {
					// The area drawn during the configuration is presented as one box, its
					// extents, once the configuration ends.
					final Box dirtyBox = configRepaintTracker.stop().getExtents();
					// This is cleared before presenting, so from here on the model surface is the
					// new one.
					resetSurfaceConfiguration();
					presentation.dirty(dirtyBox);
				} else {
					resetSurfaceConfiguration();
				}
			} finally {
				releaseDrawingSurface();
			}
			// Only the owner window clears the overall parameters here.
			resetOverallConfiguration();
		}
	}

	private RegionWriter internalGetBackingClip() {
		final RegionWriter result = RegionFactory.getInstance().createRegionWriter(ownerWindow.getDrawableExtents());
		result.intersect(dixWindow.getEffectiveClip());
		return result;
	}

	@Override
	public Region ddxGetBackingClip() {
		return internalGetBackingClip();
	}

	@Override
	public ISurfaceCombiner getCombinerForSource(@NotNull final SubwindowMode mode, @NotNull final ICalcIncludeInferiorsRegion calcRegion)
	{
		final Window srcDrawable = getDixWindow();
		final ISurfaceCombiner result;
		// Include-inferiors takes precedence; a window with backing store comes next; otherwise
		// nothing is combined.
		if (isIncludeInferiorsApplicable(mode, srcDrawable)) {
			result = new CombineChildrenShared(srcDrawable, calcRegion.getAbsoluteArea());
		} else if (srcDrawable.getDrawableType() == DrawableType.DRAWABLE_WINDOW && srcDrawable.hasBackingStore()) {
			result = new CombineBackingShared(srcDrawable, calcRegion.getAbsoluteArea());
		} else {
			result = CombineNothing.instance;
		}
		return result;
	}

	@Override
	public ISurfaceCombiner getCombinerForDestination(final Region compositeClip) {
		return new CombineChildrenShared(getDixWindow(), compositeClip);
	}

	@Override
	@SuppressWarnings("MethodDoesntCallSuperMethod")
	protected void discardBackingContent(final Region backingAreaOnSurface) {
		// The region's content is marked lost on the shared surface; the base behaviour is not
		// used.
		activeSurface.lostDrawnArea(backingAreaOnSurface);
	}

	@Override
	@NotNull
	public ISurfaceBuffer getBuffer() {
		assert activeSurface != null;
		return activeSurface.getBuffer();
	}

	@Override
	public Image getImage(@Nullable final ColorModel colorModel) {
		assert activeSurface != null;
		return activeSurface.getImage(givenElseDefaultColorModel(colorModel));
	}

	@Override
	public BufferedImage getBufferedImage(final ColorModel colorModel) {
		assert activeSurface != null;
		return activeSurface.getBufferedImage(givenElseDefaultColorModel(colorModel));
	}

	@Override
	public Graphics2D getGraphics2D(@Nullable final ColorModel colorModel) {
		assert activeSurface != null;
		return activeSurface.getGraphics2D(givenElseDefaultColorModel(colorModel));
	}

	@Override
	public void dirtyArea(final short x1, final short y1, final short x2, final short y2) {
		final Box box = new Box(x1, y1, x2, y2);
		final Region boxAsRegion = RegionFactory.getInstance().createRegion(box);
		if (isDrawnAreaApplicable()) {
			activeSurface.addDrawnArea(boxAsRegion);
		}
		drawTracker.appendRegion(boxAsRegion);
		// Outside a raster change the box is presented at once; during one it is held until
		// ddxConfigureComplete.
		if (!isRasterUnderConfiguration()) {
			presentation.dirty(box);
		} else {
			assert configRepaintTracker != null;
			configRepaintTracker.appendRegion(boxAsRegion);
		}
	}

	@Override
	public IOpsDamageTracker getOpsDamageTracker(final IDrawContext context) {
		final Window window = getDixWindow();
		assert window == context.getWindow();
		final IOpsDamageTracker result;
		// The same order as for combiners: include-inferiors, then damage listeners or backing
		// store, else a tracker that does nothing.
		if (isIncludeInferiorsApplicable(context.getSubwindowMode(), window)) {
			result = new WindowOpsIIDamageTrackerShared(
					window,
					context.getCompositeClip(),
					context.isIISrcEnabled());
		} else if (window.hasDamageListeners() || window.hasBackingStore()) {
			result = new WindowOpsDamageTrackerShared(window);
		} else {
			result = NullOpsDamageTracker.instance;
		}
		return result;
	}

	@Override
	protected Image internalGetImage(@NotNull final ColorModel colorModel) {
		return getModelSurface().getImage(colorModel);
	}

	@Override
	protected boolean internalIsSameModel(final IPanelModelAccessor other) {
		return other instanceof WindowSharedUnique && isSameSurface((WindowSharedUnique) other);
	}

	@Override
	protected void clearCachesForChangedColormap() {
	}

	@Override
	protected Region getDrawnSurfaceArea() {
		return getModelSurface().getDrawnArea();
	}

	private int getPmBorderWidth() {
		return ownerWindow.getBorderWidth();
	}

	// The view translation is the negated offset. For example, pmLocation.x = 50, border 2 and
	// origin 0 give -48.
	@Override
	protected Point getSurfaceToViewTranslation() {
		//Surface coordinates are observed from a view. The View translation is the opposite of the
		//left corner deltas.
		return new Point(
				(pmLocation.x - getPmBorderWidth() - activeSurface.getOrigin().x) * -1,
				(pmLocation.y - getPmBorderWidth() - activeSurface.getOrigin().y) * -1);
	}

	@NotNull
	private WindowContent getModelSurface() {
		// While a new surface is being configured, the old surface still holds the model.
		final WindowContent result = isRasterUnderConfiguration()?configOldSurface:activeSurface;
		assert result != null;
		return result;
	}

	/**
	 * Calculates the surface box for the given window from its default border; an empty border gives a 1x1 box.
	 * @param window the window to have a surface
	 * @return the surface box for the window
	 */
	private static Box calcSurfaceForWindow(final Window window) {
		final BoxWriter result = new BoxWriter(window.getDefaultBorder());
		// An empty border gives a surface of at least 1x1, so a surface always exists.
		if (result.isEmpty()) {
			result.setWidth(1);
			result.setHeight(1);
		}
		return result;
	}

	@Override
	protected Point getSurfaceTranslation() {
		final Point ownerLoc = activeSurface.getOwnerLocation();
		final int borderSize = ownerWindow.getBorderWidth();
		return internalSurfaceTranslation(ownerLoc.x, ownerLoc.y, borderSize, activeSurface.getOrigin());
	}

	/**
	 * Calculates a translation of the (X1, Y1) origin offset of an X11 window.
	 *
	 * @param x x attribute of the X11 window
	 * @param y y attribute of the X11 window
	 * @param bw border width attribute of the X11 window
	 * @param rasterAt the origin of the raster
	 * @return the translation between the window and the raster
	 */
	private Point internalSurfaceTranslation(
			final int x,
			final int y,
			final int bw,
			final Point rasterAt)
	{
		// The result is rasterAt + bw - x on each axis. For example, x = 100, bw = 2 and a raster
		// at (0, 0) give -98, so absolute x 100 maps to surface x 2, just inside the border.
		final int adjx = -(x - rasterAt.x - bw);
		final int adjy = -(y - rasterAt.y - bw);
		return new Point(adjx, adjy);
	}

	/**
	 * Saves the configuration parameters when no configuration is in process; otherwise checks that they match the
	 * saved ones.
	 * @param gravityShift the gravity shift
	 * @param oldbw the old border width
	 * @param oldx the old x attribute
	 * @param oldy the old y attribute
	 * @return <code>true</code> if a configuration was started by this call
	 * @throws IllegalStateException if the parameters differ from those of the configuration in process
	 */
	private boolean isStartConfiguration(final Point gravityShift, final int oldbw, final int oldx, final int oldy) {
		final boolean result;
		if (!isConfigInProcess()) {
			setConfigInProgress();
			configGravityShift = new Point(gravityShift);
			configOldBW = oldbw;
			configOldX = oldx;
			configOldY = oldy;
			result = true;
		} else {
			// A repeated call within one configuration must carry the same parameters; mixing two
			// configurations would copy from the wrong offsets.
			result = false;
			if (!configGravityShift.equals(gravityShift)
					|| configOldBW != oldbw
					|| configOldX != oldx
					|| configOldY != oldy)
			{
				throw new IllegalStateException("Configuration parameters are not consistent; started with " + configGravityShift + ' ' + configOldBW + " (" + configOldX + ',' + configOldY + ')'
						+ ", then was passed " + gravityShift + ' ' + oldbw + " (" + oldx + ',' + oldy + ')');
			}
		}
		return result;
	}

	@Override
	public Point pmGetViewOrigin() {
		return new Point(0, 0);
	}

	private ColorModel givenElseDefaultColorModel(@Nullable final ColorModel colorModel) {
		return defaultNullColorModel(colorModel, dixWindow);
	}

	@Override
	public void repaint() {
		acquireDrawingSurface();
		try {
			assert activeSurface != null;
			// The whole view is marked dirty only when the surface holds drawable data.
			if (activeSurface.hasDrawableData(isDrawnAreaApplicable())) {
				final Dimension size = pmGetViewSize();
				presentation.dirty(new Box(0, 0, size.width, size.height));
			}
		} finally {
			releaseDrawingSurface();
		}
	}

	private void defineActiveSurface() {
		uniqueScreenSurfaces.acquire();
		// The surface is sized from the owner window, while the translation comes from this
		// window's own position and border.
		final Box box = calcSurfaceForWindow(ownerWindow);
		final Point translation= internalSurfaceTranslation(dixWindow.getX(), dixWindow.getY(), dixWindow.getBorderWidth(), new Point(0,0));
		activeSurface = uniqueScreenSurfaces.getSurfaceForVisual(ownerWindow, box, translation);
		// A new surface starts with nothing exposed.
		resetExposedArea();
		uniqueScreenSurfaces.release();
	}

	@Override
	public boolean isSurfaceDone() {
		return activeSurface.isDone();
	}

	@Override
	public void acquireDrawingSurface() {
		super.acquireDrawingSurface();
		uniqueScreenSurfaces.acquire();
		// A surface handed back by doneWithSurface is replaced here, so callers always get a live
		// surface while locked.
		if (activeSurface.isDone()) {
			// The surface was released; obtain a new one.
			defineActiveSurface();
		}
	}

	@Override
	public void releaseDrawingSurface() {
		uniqueScreenSurfaces.release();
	}

	@Override
	public Dimension pmGetViewSize() {
		final Box borderBox = dixWindow.getDefaultBorder();
		return new Dimension(borderBox.getWidth(), borderBox.getHeight());
	}

	private boolean isSameSurface(final WindowSharedUnique other) {
		try {
			acquireDrawingSurface();
			other.acquireDrawingSurface();
			// Windows with the same owner share one surface object, so identity is the test, made
			// with both surfaces locked.
			return activeSurface == other.activeSurface;
		} finally {
			releaseDrawingSurface();
			other.releaseDrawingSurface();
		}
	}

	@Override
	@SuppressWarnings("SuspiciousMethodCalls")
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		final WindowSharedUnique that = (WindowSharedUnique) o;

		// The surface itself is left out, so equality and the hash survive a change of active
		// surface.
		if (!sharedWindowListener.equals(that.sharedWindowListener)) return false;
		if (!ownerWindow.getXID().equals(that.ownerWindow.getXID()))
			return false;
		return ownerLocation.equals(that.ownerLocation);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + sharedWindowListener.hashCode();
		result = 31 * result + ownerWindow.getXID().hashCode();
		result = 31 * result + ownerLocation.hashCode();
		return result;
	}

	private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// Make sure the transient members are defined properly.
		resetOverallConfiguration();
		resetSurfaceConfiguration();
	}

	@Override
	public boolean pmIsLocked() {
		return uniqueScreenSurfaces.isLocked();
	}
}
