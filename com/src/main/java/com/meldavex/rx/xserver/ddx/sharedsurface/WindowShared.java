/*
 * Gives an X window a drawing surface inside a per-visual surface that it gets from the screen's
 * ScreenSurfaces, and keeps obscured content in a window-relative backing pixmap. saveDoomedAreas
 * copies soon-to-be-hidden pixels into that pixmap and grows it through sizeBacking. restoreAreas
 * and internalRestoreBacking copy pixels back, exposeCopy copies them to a CopyArea destination,
 * and translateBackingStore moves them when the window is reconfigured. An exposed-area region in
 * surface coordinates is cleared when a configuration starts and collects the areas that need
 * repainting. surfaceForVisual is looked up lazily in acquireDrawingSurface, so the buffer and
 * image accessors assert that an acquire has already happened.
 */
package com.meldavex.rx.xserver.ddx.sharedsurface;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.ddx.javami.IGetColorModel;
import com.meldavex.rx.xserver.ddx.javami.SurfaceHelper;
import com.meldavex.rx.xserver.ddx.javami.WindowSurface;
import com.meldavex.rx.xserver.ddx.javami.includeinferiors.ICalcIncludeInferiorsRegion;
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
import com.meldavex.rx.xserver.dix.gc.ValidationAttributes;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.region.RegionUtil;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.screen.DrawGuarantee;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.dix.structures.box.BoxWriter;
import com.meldavex.rx.xserver.dix.window.NullWindowStateListener;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.io.IOException;
import java.io.ObjectInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WindowShared extends WindowSurface
{

	private static final Logger logger = LogManager.getLogger();
	

	


	/**
	 * Registered on the DIX window in the constructor and deregistered in doneWithSurface; it
	 * takes part in equals and hashCode through the window XID it holds.
	 */
	@NotNull
	private final WindowSharedStateListener sharedWindowListener;

	/**
	 * Supplies the per-visual surface and the acquire/release/isLocked lock used around every
	 * drawing access; the annotation keeps it out of equals and hashCode.
	 */
	@OmitFromEqualsAndHashCode
	@NotNull
	private final ScreenSurfaces screenSurfaces;
	/**
	 * Cached from screenSurfaces so equals and hashCode can compare screens without the omitted
	 * screenSurfaces field.
	 */
	private final int screenNumber;
	

	/**
	 * Null until the first acquireDrawingSurface and set back to null after deserialization, so
	 * getBuffer, getImage and similar accessors are only valid inside an acquire/release pair.
	 */
	@OmitFromEqualsAndHashCode@Nullable
	private transient WindowContentShared surfaceForVisual;

	// backing pixmap for obscured content; its clip is in window-relative coords
	private BackingPixmapShared backingStore;


	
	public WindowShared(@NotNull Window dixWindow)
	{
		super(dixWindow, 1);
		
		screenSurfaces = dixWindow.getScreen().getSurfaces();
		screenNumber = screenSurfaces.getMyNum();
		surfaceForVisual = null;
		backingStore = null;
        // The listener carries the window's XID, which becomes its equality key.
        sharedWindowListener = new WindowSharedStateListener(dixWindow.getXID());
        dixWindow.registerWindowStateListener(sharedWindowListener);
	}

    /**
     * Destroys the pixmap and clears the field; calling it with no backing store does nothing.
     */
    private void resetBackingStore()
	{
		if(backingStore != null)
		{
			backingStore.destroy();
			backingStore = null;
		}
	}

	@Override
	public void doneWithSurface()
	{
        // The listener is removed before the superclass tears down, so no state callback reaches a
        // surface that is being disposed.
        dixWindow.deregisterWindowStateListener(sharedWindowListener);
		super.doneWithSurface();
	}

	@Override
	public IDDXDrawable getAsPixmapSurface(Pixmap pixmap)
	{
		throw new IllegalStateException("This operation is not supported for shared surfaces");
	}

	/**
	 * Moves the exposed area by the window's position delta, then clips it to the window's backing
	 * clip converted to surface coordinates. For example, a move from (10,20) to (15,18)
	 * translates it by (5,-2). The configuration is then completed without resizing the
	 * presentation.
	 */
	@Override
	public void ddxMoveChildWindow(int oldX, int oldY)
	{
		if(logger.isDebugEnabled())
			logger.debug(getDixWindow().getXID().toString() + ": ddxMoveChildWindow from " + Box.formatXY(oldX, oldY) + " to " + Box.formatXY(getDixWindow().getX(), getDixWindow().getY()));
		RegionWriter newExposedArea = RegionFactory.getInstance().createRegionWriter(getExposedArea() );
		newExposedArea.translate(getDixWindow().getX() - oldX, getDixWindow().getY() - oldY);

		// internalGetBackingClip returns a fresh writer in absolute coordinates, so translating it
		// here does not affect any stored region.
		RegionWriter validSpace = internalGetBackingClip();
		translateAbsoluteToSurface(validSpace);

		newExposedArea.intersect(validSpace);
		resetExposedArea();
		addExposedArea(newExposedArea);
		
		ddxConfigureComplete(false);
	}

	/**
	 * Records the old clip, shifted to the window's new place, as exposed area, then copies the
	 * old pixels on the root from the old position to the new one. The copy is clipped to that
	 * same shifted region.
	 */
	@Override
	public void ddxCopyWindow(Point gravityShift, Region oldClip, int oldx, int oldy, int oldbw)
	{
		int diffX = getDixWindow().getX() - oldx;
		int diffY = getDixWindow().getY() - oldy;
		if(logger.isDebugEnabled())
			logger.debug(getDixWindow().getXID().toString() + ": ddxCopyWindow " + Box.formatXY(oldx, oldy) + " [bw " + oldbw + "]; " + oldClip + "; delta=(" + diffX + "," + diffY + "); gravityShift=" + Box.formatPoint(gravityShift));

		startConfiguration();

		Point absToSurface = getSurfaceTranslation();
		RegionWriter newClip = RegionFactory.getInstance().createRegionWriter(oldClip );
		// The shift is the surface translation plus the move delta plus the gravity shift. For
		// example, with a zero surface translation and no gravity, a window moved from (10,10) to
		// (30,10) shifts the clip by (20,0).
		newClip.translate(absToSurface.x + diffX + gravityShift.x, absToSurface.y + diffY + gravityShift.y);
		addExposedArea(newClip);
		// If the gravity shift cancels the move, the pixels already sit in place and only the
		// exposure is kept. For example, new x 25 with gravity -5 equals old x 20.
		if(getDixWindow().getX() + gravityShift.x == oldx && getDixWindow().getY() + gravityShift.y == oldy)
			return;
		
		Window root = getDixWindow().getScreen().getRootWindow();
		// The scratch GC is borrowed from the screen and must be handed back in the finally block
		// even if the copy throws.
		GC scratchGC = getDixWindow().getScreen().getScratchGC(root.getDepth());
		try
		{
			Box extents = getDixWindow().getDrawableExtents();
			
			// IncludeInferiors lets the copy carry child windows too. The clip, the settings and
			// the validation attribute must all be set before validateGC, which must come before
			// copyArea.
			scratchGC.changeSubwindowMode(SubwindowMode.IncludeInferiors);
			scratchGC.changeClipMask(newClip);
			scratchGC.disableIISrcEnabled();
			scratchGC.addValidationAttribute(ValidationAttributes.ValidateCopyArea);
			scratchGC.validateGC(root);
			// Source is the old top-left and destination the new top-left plus gravity shift, both
			// offset into surface space; the size is the window's drawable extents.
			scratchGC.copyArea(root, root,
					oldx + absToSurface.x, oldy + absToSurface.y, 
					extents.getWidth(), extents.getHeight(),
					getDixWindow().getX() + absToSurface.x + gravityShift.x, getDixWindow().getY() + absToSurface.y + gravityShift.y);
		}
		finally
		{
			scratchGC.freeScratchGC();
		}
	}

	
	@Override
	public boolean isDDXSingleSurface()
	{
		return true;
	}

	@Override
	public IDDXDrawable getBackingSurface()
	{
		// Null whenever no obscured content is currently held.
		return backingStore;
	}
	
	@Override
	public void ddxNotifyUnmap()
	{
		logger.debug("{}: ddxNotifyUnmap", getDixWindow().getXID());
		// Only the NotUseful and WhenMapped effective modes drop the saved pixels and exposures on
		// unmap; any other value leaves both untouched.
		switch(getDixWindow().getEffectiveBackingStore())
		{
		case NotUseful:
		case WhenMapped:
			resetBackingStore();
			resetExposedArea();
			break;
		}
	}

	@Override
	public void saveDoomedAreas(Region pObscured, Point delta, Point deltaToOldCoords)
	{
		// The third point is ignored; only the obscured region and delta matter here.
		saveDoomedAreas(pObscured, delta);
	}

	@Override
	public void saveDoomedAreas(Region pObscured, Point delta)
	{
		// An empty region returns early, so an empty region never creates or grows the backing
		// pixmap.
		if(pObscured.isEmpty())
			return;
		
		// A null delta means saving into the pre-configuration backing: the whole region is kept
		// and nothing is unexposed.
		int dx = delta == null ? 0 : delta.x;
		int dy = delta == null ? 0 : delta.y;
		
		if(logger.isDebugEnabled())
			logger.debug(getDixWindow().getXID().toString() + ": saveDoomedAreas, old area = " + pObscured + (delta == null ? " (to pre-config backing)" : ", dx=" + dx + ", dy=" + dy));

		if(getDixWindow().hasBackingStore())
		{
            Region obscuredToBacking;
			// Move the region by the delta, clip it to the backing clip, and move it back. For
			// example, obscured (0,0)-(10,10) with delta (5,0) and backing clip (0,0)-(12,10)
			// becomes (5,0)-(12,10), which moves back to (0,0)-(7,10).
			if(delta != null)
			{
				// Keep only the part of the obscured area that stays within the
				// backing clip once translated by the delta.
				
				RegionWriter result = RegionFactory.getInstance().createRegionWriter(pObscured );
				result.translate(dx, dy);
				result.intersect(internalGetBackingClip());
				result.translate(-dx, -dy);
				obscuredToBacking = result;
			}
			else
				obscuredToBacking = pObscured;
			
			if(obscuredToBacking.isNotEmpty())
			{
				RegionWriter obscuredToBackingOnBacking = RegionFactory.getInstance().createRegionWriter(obscuredToBacking );
				// Subtracting the window's position minus the delta, which is its old position,
				// makes the region window-relative. For example, a window now at x=105 with dx=5
				// was at x=100, so absolute x=100 becomes relative x=0.
				obscuredToBackingOnBacking.translate(-(getDixWindow().getX() - dx), -(getDixWindow().getY() - dy));
				
				// Grow the backing pixmap if needed, then blit from surface => backing.
				
				sizeBacking(obscuredToBackingOnBacking);
				backingStore.translateRelativeToSurface(obscuredToBackingOnBacking);
				SurfaceHelper.blit(this, convertBoxToSurface(obscuredToBacking.getExtents() ), backingStore, obscuredToBackingOnBacking, backingColorModelGetter() );

				logger.debug("{}: saveDoomedAreas, saved = {}", getDixWindow().getXID(), obscuredToBacking);
			}
			
			// Any obscured part that did not fit the backing clip after the move is handed to
			// unexposeDoomedArea with the same delta.
			if(delta != null)
			{
				RegionWriter result = RegionFactory.getInstance().createRegionWriter(pObscured );
				result.subtract(obscuredToBacking);
                Region obscuredToUnexposed = result;
				if(obscuredToUnexposed.isNotEmpty())
				{
					unexposeDoomedArea(obscuredToUnexposed, dx, dy);
					
					logger.debug("{}: saveDoomedAreas, lost = {}", getDixWindow().getXID(), obscuredToUnexposed);
				}
			}
		}
		else
		{
			// With no backing store and no delta there is nothing to save and nothing to unexpose.
			if(delta == null)
				return;
			unexposeDoomedArea(pObscured, dx, dy);
			
			logger.debug("{}: saveDoomedAreas, lost (no backing)", getDixWindow().getXID());
		}
	}
	
	// Makes the backing pixmap cover requestedClip (window-relative). If the current
	// pixmap is too small, a larger one is created and the old content copied into it.
	
	protected void sizeBacking(Region requestedClip)
	{
		// An empty request leaves the current pixmap, or its absence, unchanged.
		if(requestedClip.isNotEmpty())
		{
			BackingPixmapShared oldBacking = backingStore;
			Region newBackingClip;
			// With no pixmap yet, the requested clip is the whole new clip; otherwise it is the
			// union with the old clip. If the old pixmap subsumes the union, only the clip is
			// extended. If not, a new pixmap of the union's extents and the window depth replaces
			// it.
			if(oldBacking == null)
				newBackingClip = requestedClip;
			else
				// calc size
				newBackingClip = RegionUtil.union(oldBacking.getClip(), requestedClip );
			
			// does backing pixmap exist && does it encompass the combined clip
			if(oldBacking != null && oldBacking.subsumes(newBackingClip))
			{
				// simply add clip
				backingStore.addClip(requestedClip);
			}
			else
			{
				// create new backing pixmap
				backingStore = new BackingPixmapShared(getDixWindow(), getDixWindow().getScreen().createPixmap(newBackingClip.getExtents().getWidth(), newBackingClip.getExtents().getHeight(), getDixWindow().getDepth(), false), newBackingClip);
				// The same window-relative clip maps to different positions in the old and new
				// pixmaps, so it is converted once for each before the blit. The old pixmap is
				// destroyed only after its pixels are copied.
				if(oldBacking != null)
				{
					// copy old backing pixmap to new backing pixmap with updated surface region
					RegionWriter oldClipOnOldSurface = RegionFactory.getInstance().createRegionWriter(oldBacking.getClip() );
					oldBacking.translateRelativeToSurface(oldClipOnOldSurface);
					RegionWriter oldClipOnNewSurface = RegionFactory.getInstance().createRegionWriter(oldBacking.getClip() );
					backingStore.translateRelativeToSurface(oldClipOnNewSurface);
					SurfaceHelper.blit(oldBacking, oldClipOnOldSurface.getExtents(), backingStore, oldClipOnNewSurface, backingColorModelGetter());
					oldBacking.destroy();
				}
			}
		}
	}

	@Override
	public RegionWriter internalRestoreBacking(Region region)
	{
		// Takes an absolute region and returns the absolute part of it that was restored: empty
		// when there is no backing store or no overlap. The restored area stays in the backing
		// clip; restoreAreas removes it.
		if(backingStore != null)
		{
			// The stored clip is window-relative, so it is made absolute before being intersected
			// with the absolute request.
			RegionWriter backedAbsolute = RegionFactory.getInstance().createRegionWriter(backingStore.getClip() );
			translateRelativeToAbsolute(backedAbsolute);
			RegionWriter areaRestored = RegionUtil.intersect(region, backedAbsolute );
			if(areaRestored.isNotEmpty())
			{
				// The backing pixel is applied to the restored area before the pixmap content is
				// blitted over the window surface.
				getBackingPlanes().applyBackingPixel(areaRestored);
				
				Region onWindowSurface = convertRegionToSurface(areaRestored);
				Region onBackingSurface = backingStore.convertRegionToSurface(areaRestored);
				SurfaceHelper.blit(backingStore, onBackingSurface.getExtents(), this, onWindowSurface, backingColorModelGetter());
			}
			return areaRestored;
		}
		return RegionFactory.getInstance().createRegionWriter();
	}
	
	@Override
	public Region restoreAreas(RegionWriter pExposed)
	{
		logger.debug("{}: restoreAreas, exposed area = {}", getDixWindow().getXID(), pExposed);
		RegionWriter exposedResult; // Actual expose event after backing + bg paint

		// On the first WhenMapped drawing, the pixmap is sized to the window's whole backing clip
		// in relative coordinates. The expose and background paint are then left to
		// firstWhenMappedExposeAndPaint.
		if(isFirstWhenMappedDrawing())
		{
			// First expose. We fill the entire window and move on.
			
			RegionWriter temp = RegionFactory.getInstance().createRegionWriter(getDixWindow().getBackingClip() );
			translateAbsoluteToRelative(temp);
			sizeBacking(temp);
			
			exposedResult = firstWhenMappedExposeAndPaint(pExposed);
		}
		else
		{
			// Only the part of the absolute exposed region outside the window's backing clip is
			// offered to the pixmap for restoring.
			RegionWriter visibleExposed = RegionUtil.subtract(pExposed, getDixWindow().getBackingClip() );
			Region areaRestored = internalRestoreBacking(visibleExposed);

			// The exposed area is kept in surface coordinates, so it is converted to absolute
			// before being combined with the absolute pExposed.
			RegionWriter exposedNow = RegionFactory.getInstance().createRegionWriter(getExposedArea() ); 	// current expose area in absolute coordinates
			translateSurfaceToAbsolute(exposedNow);
			exposedNow.subtract(pExposed, exposedNow);
			exposedResult = exposedNow;
			pExposed.copy(exposedResult);
			
			// Restored pixels are now on the window surface. Their window-relative area is removed
			// from the pixmap's clip and marked dirty so the screen repaints it.
			if(areaRestored.isNotEmpty())
			{
				// The restored part no longer needs to be kept in the backing pixmap.
				
				RegionWriter temp = RegionFactory.getInstance().createRegionWriter(areaRestored);
				translateAbsoluteToRelative(temp);
				backingStore.subtractClip(temp);
				
				// this will cause the screen to update.
				presentation.dirty(temp.getExtents());
			}
		}

		if(logger.isDebugEnabled())
		{
			logger.debug(getDixWindow().getXID().toString() + ": restoreAreas, not restored (background paint) result = " + pExposed);
			logger.debug(getDixWindow().getXID().toString() + ": restoreAreas, expose event result = " + exposedResult);
		}

		return exposedResult;
	}
	
	@Override
	public void exposeCopy(Drawable pDst, GC pGC, RegionWriter prgnExposed, int srcx, int srcy, int dstx, int dsty)
	{
		if(logger.isDebugEnabled())
			logger.debug(getDixWindow().getXID().toString() + ": exposeCopy " + Box.formatXY(srcx, srcy) + " region=" + prgnExposed + " to " + pDst.getXID() + " " + Box.formatXY(dstx, dsty));

		// prgnExposed is window-relative, like the backing clip it is intersected with. It is made
		// absolute only so backing planes and surface conversion can use it.
		RegionWriter rgnExposedOnRasterAbsolute = RegionFactory.getInstance().createRegionWriter(prgnExposed );	// get a copy
		// Without a backing store the intersection is empty, nothing is copied and prgnExposed is
		// left as given.
		rgnExposedOnRasterAbsolute.intersect(backingStore == null ? RegionFactory.getInstance().getEmptyRegion() : backingStore.getClip() );
		translateRelativeToAbsolute(rgnExposedOnRasterAbsolute);

		if(rgnExposedOnRasterAbsolute.isNotEmpty())
		{
			if(getBackingPlanes().isInEffect())
				getBackingPlanes().applyBackingPixel(rgnExposedOnRasterAbsolute);
			
			RegionWriter rgnExposedOnRasterRelative = RegionFactory.getInstance().createRegionWriter(rgnExposedOnRasterAbsolute);
			translateAbsoluteToRelative(rgnExposedOnRasterRelative);
			
			RegionWriter temp = RegionFactory.getInstance().createRegionWriter(rgnExposedOnRasterRelative );
			// Maps source-relative area onto the destination's absolute space. For example,
			// srcx=5, srcy=5 and a destination at (100,200) with dstx=dsty=0 shift the region by
			// (95,195).
			temp.translate(-srcx, -srcy);
			temp.translate(pDst.getX() + dstx, pDst.getY() + dsty);
			
			Region onDestSurface = pDst.getDDXDrawable().convertRegionToSurface(temp);
			assert backingStore != null;
			Region onBackingSurface = backingStore.convertRegionToSurface(rgnExposedOnRasterAbsolute);
			SurfaceHelper.blit(backingStore, onBackingSurface.getExtents(), pDst.getDDXDrawable(), onDestSurface, backingColorModelGetter());

			// Copied pixels need no GraphicsExpose, so only the part the pixmap could not supply
			// stays in prgnExposed.
			prgnExposed.subtract(rgnExposedOnRasterRelative);
		}
		logger.debug("{}: exposeCopy, GraphicsExpose (uncopied) region={}", getDixWindow().getXID(), prgnExposed);
		
	}
	
	@Override
	public RegionWriter translateBackingStore(Point gravityShift, Region oldClip, int oldx, int oldy, int oldbw)
	{
		if(logger.isDebugEnabled())
		{
			StringBuilder builder = new StringBuilder();
			builder.append(getDixWindow().getXID()).append(": translateBackingStore ");
			if(oldClip.isEmpty())
				builder.append("(discard)");
			else
				builder.append(oldClip);
			builder.append("; window was at ").append(Box.formatXY(oldx, oldy)).append(" [bw ").append(oldbw).append("]; gravity=").append(Box.formatPoint(gravityShift)).append("; delta=(").append(getDixWindow().getX() - oldx).append(',').append(getDixWindow().getY() - oldy).append(')');
			logger.debug(builder.toString());
		}
		
		RegionWriter result;
		// Starts as the window's whole absolute backing clip. Each area carried over into the new
		// pixmap is subtracted, so the return value is what still needs exposing.
		result = RegionFactory.getInstance().createRegionWriter(getDixWindow().getBackingClip() );
		startConfiguration();
		
		// get references to backing 
		BackingPixmapShared oldBacking = backingStore;
		
		// An empty old clip discards the pixmap. A null backing store with a non-empty clip leaves
		// everything as is and returns the full backing clip.
		if(oldClip.isEmpty())
			resetBackingStore(); // Nothing to save
		else if(oldBacking != null)
		{
			// Clearing the field before sizeBacking makes it build a fresh pixmap sized only for
			// the moved content. The old pixmap stays as the blit source until it is destroyed
			// below.
			backingStore = null;
			// Only the part of the old clip that was exposed during this configuration is carried;
			// the configuration exposed area is converted to absolute to match oldClip.
			RegionWriter oldClipExposed = RegionFactory.getInstance().createRegionWriter(getConfigExposedArea() );
			translateSurfaceToAbsolute(oldClipExposed);
			oldClipExposed.intersect(oldClip);
			
			if(oldClipExposed.isEmpty())
				logger.debug("{}: translateBackingStore, requested area was not exposed, intersection is NIL", getDixWindow().getXID());
			else
			{
				RegionWriter oldRelativeClip = RegionFactory.getInstance().createRegionWriter(oldClipExposed );
				// Old absolute to old relative, then new relative by adding gravity. For example,
				// oldx=100, oldy=50 and gravity (0,10) map absolute (110,60) to old relative
				// (10,10) and new relative (10,20).
				oldRelativeClip.translate(-oldx, -oldy);
				RegionWriter newRelativeClip = RegionFactory.getInstance().createRegionWriter(oldRelativeClip );
				newRelativeClip.translate(gravityShift.x, gravityShift.y);
				
				sizeBacking(newRelativeClip);
				RegionWriter oldClipOnBacking = RegionFactory.getInstance().createRegionWriter(oldRelativeClip );
				oldBacking.translateRelativeToSurface(oldClipOnBacking);
				RegionWriter newClipOnBacking = RegionFactory.getInstance().createRegionWriter(newRelativeClip );
				backingStore.translateRelativeToSurface(newClipOnBacking);
				SurfaceHelper.blit(oldBacking, oldClipOnBacking.getExtents(), backingStore, newClipOnBacking, backingColorModelGetter());

				// The carried area is made absolute to remove it from the result, then moved to
				// surface coordinates to add it to the exposed area.
				RegionWriter temp = RegionFactory.getInstance().createRegionWriter(newRelativeClip );
				translateRelativeToAbsolute(temp);
				result.subtract(temp);
				translateAbsoluteToSurface(temp);
				addExposedArea(temp);
			}
			// Reached whether or not anything was carried, so the old pixmap is always released on
			// this path.
			oldBacking.destroy();
		}

		logger.debug("{}: translateBackingStore, backing exposures = {}", getDixWindow().getXID(), result);
		return result;
	}
	
	private void startConfiguration()
	{
		// Only the first call of a configuration clears the exposed area; later calls in the same
		// configuration let exposures accumulate.
		if(!isConfigInProcess())
		{
			// Begin a new configuration with an empty exposed area
			setConfigInProgress();
			resetExposedArea();
		}
	}

	private IGetColorModel backingColorModelGetter()
	{
		// Each call builds a new getter that passes null, so the window's default color model is
		// used for every backing blit.
		return new IGetColorModel()
		{
			@Nullable
			@Override
			public ColorModel getColorModel()
			{
				return givenElseDefaultColorModel(null);
			}
		};
	}
	
	@Override
	public void drawGuarantee(GC pGC, DrawGuarantee guarantee)
	{
		// Only logs the guarantee; nothing else is done with it.
		logger.debug("{}: drawGuarantee = {}", getDixWindow().getXID(), guarantee);
	}
	
	@Override
	public void ddxConfigureComplete(boolean resizePresentation)
	{
		logger.debug("{}: ddxConfigureComplete", getDixWindow().getXID());
		// The superclass finishes first; the presentation is resized only when the caller asks for
		// it.
		super.ddxConfigureComplete(resizePresentation);

		if(resizePresentation)
			presentation.resize();
	}

	private RegionWriter internalGetBackingClip()
	{
		// Create a region which contains the rect for the screen
		// intersect with the allocation for this window
		
		RegionWriter result = RegionFactory.getInstance().createRegionWriter(getDixWindow().getScreen().getRootWindow().getDrawableExtents() );
		result.intersect(getDixWindow().getEffectiveClip());
		return result;
	}

	@Override
	public Region ddxGetBackingClip()
	{
		RegionWriter result = internalGetBackingClip();
		logger.debug("{}: ddxGetBackingClip, result = {}", getDixWindow().getXID(), result);
		return result;
	}

	@Override
	public ISurfaceCombiner getCombinerForSource(@NotNull SubwindowMode mode, @NotNull ICalcIncludeInferiorsRegion calcRegion)
	{
		Window srcDrawable = getDixWindow();
		ISurfaceCombiner result;
		// Include-inferiors sources combine child content. A window with backing store combines
		// its saved pixels. Otherwise nothing is combined.
		if(isIncludeInferiorsApplicable(mode, srcDrawable))
			result = new CombineChildrenShared(srcDrawable, calcRegion.getAbsoluteArea());
		else if(srcDrawable.getDrawableType() == DrawableType.DRAWABLE_WINDOW && srcDrawable.hasBackingStore())
			result = new CombineBackingShared(srcDrawable, calcRegion.getAbsoluteArea());
		else
			result = CombineNothing.instance;
		return result;
	}
	
	@Override
	public ISurfaceCombiner getCombinerForDestination(Region compositeClip)
	{
		// Destinations always combine children within the given composite clip, whatever the
		// subwindow mode.
		return new CombineChildrenShared(getDixWindow(), compositeClip);
	}

	@Override
	protected void discardBackingContent(Region backingAreaOnSurface)
	{
		logger.debug("{}: discardBackingStore, areaOnSurface={}", getDixWindow().getXID(), backingAreaOnSurface);
		// The given area is only logged; the whole backing pixmap is dropped.
		resetBackingStore();
	}
	

	@Override
	@NotNull
	public ISurfaceBuffer getBuffer()
	{
		assert surfaceForVisual != null;
		ISurfaceBuffer buffer = surfaceForVisual.getBuffer();
		return buffer;
	}

	@Override
	public Image getImage(@Nullable ColorModel colorModel)
	{
		assert surfaceForVisual != null;
		return surfaceForVisual.getImage(givenElseDefaultColorModel(colorModel));
	}

	@Override
	public BufferedImage getBufferedImage(ColorModel colorModel)
	{
		assert surfaceForVisual != null;
		return surfaceForVisual.getBufferedImage(givenElseDefaultColorModel(colorModel));
	}

	@Override
	public Graphics2D getGraphics2D(@Nullable ColorModel colorModel)
	{
		assert surfaceForVisual != null;
		return surfaceForVisual.getGraphics2D(givenElseDefaultColorModel(colorModel));
	}

	@Override
	public void dirtyArea(short x1, short y1, short x2, short y2)
	{
		// Corners are surface coordinates. The drawn area and the draw tracker get the
		// untranslated box, and the presentation gets it shifted into view space.
		BoxWriter box = new BoxWriter(x1, y1, x2, y2);
		Region boxAsRegion = RegionFactory.getInstance().createRegion(box);

		assert surfaceForVisual != null;

		if(isDrawnAreaApplicable())
			surfaceForVisual.addDrawnArea(boxAsRegion);
		if(drawTracker.isTracking())
			drawTracker.appendRegion(boxAsRegion);
		final Point tran = getSurfaceToViewTranslation();
		box.translate(tran.x, tran.y);
		presentation.dirty(box);
	}

	@Override
	public IOpsDamageTracker getOpsDamageTracker(IDrawContext context)
	{
		Window window = getDixWindow();
		assert window == context.getWindow();
		IOpsDamageTracker result;
		// Include-inferiors drawing gets a tracker for the composite clip. Windows with damage
		// listeners or backing store get a plain window tracker. All others share the no-op
		// tracker.
		if(isIncludeInferiorsApplicable(context.getSubwindowMode(), window))
			result = new WindowOpsIIDamageTrackerShared(window, context.getCompositeClip(), context.isIISrcEnabled());
		else if(window.hasDamageListeners() || window.hasBackingStore())
			result = new WindowOpsDamageTrackerShared(window);
		else
			result = NullOpsDamageTracker.instance;
		return result;
	}

	@Override
	protected Image internalGetImage(@NotNull ColorModel colorModel)
	{
		return getImage(colorModel);
	}

	@Override
	protected boolean internalIsSameModel(IPanelModelAccessor other)
	{
		// Two shared windows share a model only if they resolve to the identical per-visual
		// surface.
		return other instanceof WindowShared && isSameSurface((WindowShared)other);
	}

	@Override
	protected void clearCachesForChangedColormap()
	{
		
	}

	@Override
	protected Region getDrawnSurfaceArea()
	{
		assert surfaceForVisual != null;
		return surfaceForVisual.getDrawnArea();
	}

	@Override
	protected Point getSurfaceToViewTranslation()
	{
		// The negation of pmLocation minus border width minus rootLocation. For example,
		// pmLocation (50,40), border 2 and rootLocation (0,0) give (-48,-38).
		return new Point((pmLocation.x - pmBorderWidth - rootLocation.x) * -1, (pmLocation.y - pmBorderWidth - rootLocation.y) * -1);
	}

	@Override
	protected Point getSurfaceTranslation()
	{
		// Returns a copy so callers can translate it without moving rootLocation.
		return new Point(rootLocation);
	}

	@Override
	public Point pmGetViewOrigin()
	{
		// Views start at the origin; only the size varies.
		return new Point(0,0);
	}
	
	private ColorModel givenElseDefaultColorModel(@Nullable ColorModel colorModel)
	{
		// A null color model falls back to the window's default.
		return defaultNullColorModel(colorModel, getDixWindow());
	}
	
	@Override
	public void repaint()
	{
		// The surface is acquired so surfaceForVisual is set, and the release sits in finally. The
		// whole view is dirtied only when the surface holds data.
		acquireDrawingSurface();
		try
		{
			assert surfaceForVisual != null;
			if(surfaceForVisual.hasDrawableData(isDrawnAreaApplicable()))
			{
				Dimension size = pmGetViewSize();
				presentation.dirty(new Box(0, 0, size.width, size.height));
			}
		}
		finally
		{
			releaseDrawingSurface();
		}
	}

	@Override
	public void acquireDrawingSurface()
	{
		// The screen lock is taken before the lazy lookup, so the per-visual surface is read under
		// it.
		super.acquireDrawingSurface();
		screenSurfaces.acquire();
		if(surfaceForVisual == null)
			surfaceForVisual = screenSurfaces.getSurfaceForVisual(getDixWindow().getVisual());
	}
	
	@Override
	public void releaseDrawingSurface()
	{
		// Releases only the screen surfaces.
		screenSurfaces.release();
	}
	
	@Override
	public Dimension pmGetViewSize()
	{
		// The view covers the window's default border box.
		Box borderBox = getDixWindow().getDefaultBorder();
		return new Dimension(borderBox.getWidth(), borderBox.getHeight());
	}
	
	public boolean isSameSurface(WindowShared other)
	{
		try
		{
			// Both sides are acquired so each surfaceForVisual is resolved. The comparison is by
			// identity.
			acquireDrawingSurface();
			other.acquireDrawingSurface();
			return surfaceForVisual == other.surfaceForVisual;
		}
		finally
		{
			releaseDrawingSurface();
			other.releaseDrawingSurface();
		}
	}


	@Override
	public boolean equals(Object obj)
	{
		if(this == obj)
			return true;
		if(obj == null || getClass() != obj.getClass())
			return false;
		if(!super.equals(obj))
			return false;

		WindowShared that = (WindowShared) obj;

		// screenSurfaces and surfaceForVisual are deliberately absent. Equality rests on the
		// superclass state, screen number, listener XID and backing pixmap.
		if(screenNumber != that.screenNumber)
			return false;
		if(!sharedWindowListener.equals(that.sharedWindowListener))
			return false;
		// True when both backing stores are null or the two are equal.
		return !(backingStore != null ? !backingStore.equals(that.backingStore) : that.backingStore != null);
	}

	@Override
	public int hashCode()
	{
		// Uses the same fields as equals, so equal objects hash alike.
		int result = super.hashCode();
		result = 31 * result + sharedWindowListener.hashCode();
		result = 31 * result + screenNumber;
		result = 31 * result + (backingStore != null ? backingStore.hashCode() : 0);
		return result;
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		// surfaceForVisual is transient and is cleared so the next acquireDrawingSurface looks it
		// up again.
		surfaceForVisual = null;
		
	}

	@Override
	public boolean pmIsLocked()
	{
		return screenSurfaces.isLocked();
	}

	/**
	 * Inner class, so its callbacks reach the outer surface's exposed area and surfaceForVisual.
	 */
	private class WindowSharedStateListener extends NullWindowStateListener
	{
		@NotNull
		private final XID listenerID;

		private WindowSharedStateListener(@NotNull XID listenerID)
		{
			super();
			this.listenerID = listenerID;
		}

		@Override
		public void windowBackgroundNoneChanged(boolean isNone)
		{
			// When the background becomes None, the current exposed area counts as drawn. The
			// update runs inside SurfaceHelper.withLockedSurface, and surfaceForVisual is set only
			// by acquireDrawingSurface.
			if(isNone)
			{
				SurfaceHelper.withLockedSurface(WindowShared.this, new Runnable()
				{
					@Override
					public void run()
					{
						surfaceForVisual.addDrawnArea(getExposedArea());
					}
				});
			}
		}

		@Override
		public boolean equals(Object obj)
		{
			if(this == obj)
				return true;
			if(obj == null || getClass() != obj.getClass())
				return false;
			if(!super.equals(obj))
				return false;

			WindowSharedStateListener that = (WindowSharedStateListener) obj;

			// Listeners are equal when they are the same class, equal in the superclass and bound
			// to the same window XID.
			return listenerID.equals(that.listenerID);

		}

		@Override
		public int hashCode()
		{
			int result = super.hashCode();
			result = 31 * result + listenerID.hashCode();
			return result;
		}
	}
}
