/*
 * Keeps a window's pixels in a private Java2D raster, the active surface, which is guarded by a
 * fair reentrant lock taken in acquireDrawingSurface and released in releaseDrawingSurface.
 * Drawing reports areas through dirtyArea, which records them as drawn, feeds the draw tracker and
 * then either dirties the presentation or, while a new raster is being configured, collects them
 * in configRepaintTracker. A geometry change runs as a configuration epoch: ddxCopyWindow records
 * the old position, border width and gravity shift, may swap in a fresh raster and carries the old
 * exposed content over, and ddxConfigureComplete flushes the collected damage and clears the epoch
 * state. While a new raster is under configuration, the presentation model reads from the old
 * surface. Surfaces of non-root windows whose area exceeds the root's are cropped to the root.
 */
package com.meldavex.rx.xserver.ddx.java2d;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.ddx.javami.DrawTracker;
import com.meldavex.rx.xserver.ddx.javami.SurfaceHelper;
import com.meldavex.rx.xserver.ddx.javami.WindowContent;
import com.meldavex.rx.xserver.ddx.javami.WindowSurface;
import com.meldavex.rx.xserver.ddx.javami.graphics.images.ImageBuffer;
import com.meldavex.rx.xserver.ddx.javami.graphics.images.ImageBufferZPixmap;
import com.meldavex.rx.xserver.ddx.javami.graphics.images.get.GetImage;
import com.meldavex.rx.xserver.ddx.javami.includeinferiors.ICalcIncludeInferiorsRegion;
import com.meldavex.rx.xserver.ddx.javami.pixmap.PixmapSurfaceForWindow;
import com.meldavex.rx.xserver.ddx.javami.presentation.IPanelModelAccessor;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.ddx.javami.surface.combiner.CombineChildrenUnique;
import com.meldavex.rx.xserver.ddx.javami.surface.combiner.CombineNothing;
import com.meldavex.rx.xserver.ddx.javami.surface.combiner.ISurfaceCombiner;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.Pixmap;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.damage.IOpsDamageTracker;
import com.meldavex.rx.xserver.dix.damage.NullOpsDamageTracker;
import com.meldavex.rx.xserver.dix.damage.WindowOpsDamageTracker;
import com.meldavex.rx.xserver.dix.damage.WindowOpsIIDamageTracker;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.gc.IDrawContext;
import com.meldavex.rx.xserver.dix.gc.SubwindowMode;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.region.RegionUtil;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.screen.DrawGuarantee;
import com.meldavex.rx.xserver.dix.structures.Imaging;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.dix.structures.box.BoxWriter;
import com.meldavex.rx.xserver.dix.window.BackingStoreHint;
import com.meldavex.rx.xserver.dix.window.NullWindowStateListener;

import java.awt.AlphaComposite;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Java2D window surface that draws into own raster.
 */
public class WindowSurfaceJ2D extends WindowSurface
{

  // Marks the exposed area as drawn when the window background becomes None
  private class WindowUniqueStateListener extends NullWindowStateListener
  {
    /**
     * Identity of the listener, taken from the window's XID; equals and hashCode rely on it.
     */
    @NotNull private final XID listenerID;

    private WindowUniqueStateListener(@NotNull XID listenerID)
    {
      this.listenerID = listenerID;
    }

    /**
     * When the background becomes None, the whole exposed area of the active surface counts as
     * drawn, so it is not treated as undrawn later; this runs under the surface lock through
     * SurfaceHelper. A change back to a real background changes nothing here.
     */
    @Override
    public void windowBackgroundNoneChanged(final boolean isNone)
    {
      if (isNone)
        SurfaceHelper.withLockedSurface(
            WindowSurfaceJ2D.this,
            new Runnable()
            {
              @Override
              public void run()
              {
                activeSurface.addDrawnArea(getExposedArea());
              }
            }
        );
    }

    @Override
    public boolean equals(Object o)
    {
      if (this == o)
        return true;
      if (o == null || getClass() != o.getClass())
        return false;
      if (!super.equals(o))
        return false;

      // Listeners are equal when the superclass agrees and both carry the same window XID.
      WindowUniqueStateListener that = (WindowUniqueStateListener) o;

      return (listenerID.equals(that.listenerID));
    }

    @Override
    public int hashCode()
    {
      int result = super.hashCode();
      // Mixes the XID hash in the same way equals compares it, keeping the two consistent.
      result = 31 * result + listenerID.hashCode();
      return result;
    }
  }

  // Surface coordinates map onto view coordinates without offset
  @NotNull
  private static final Point SURFACE_TO_VIEW_POINT = new Point(0, 0);

  /**
   * The exact instance registered in the constructor, so that doneWithSurface can deregister it.
   */
  @NotNull
  private final WindowUniqueStateListener uniqueWindowListener;

  // Guards the active surface while it is being drawn
  @OmitFromEqualsAndHashCode @NotNull protected final ReentrantLock imageLock = new ReentrantLock(true);

  // Image that will be used for the actual painting
  @NotNull protected WindowContentUnique activeSurface;

  // (if not null) Surface that was active prior to last ddxCopyWindow (which can trigger
  // configuration epoch)
  @OmitFromEqualsAndHashCode @Nullable protected transient WindowContentUnique configOldSurface;

  // (if not null) tracks where the active surface was dirtied while a new raster is under configuration
  @OmitFromEqualsAndHashCode @Nullable protected transient DrawTracker configRepaintTracker;

  // Gravity shift of configuration epoch
  @OmitFromEqualsAndHashCode @Nullable protected transient Point configGravityShift;

  // Border width that existed before configuration epoch
  @OmitFromEqualsAndHashCode protected transient int configOldBW;

  // x position of window's origin prior to 1st configuration within the epoch
  @OmitFromEqualsAndHashCode protected transient int configOldX;

  // y position of window's origin prior to 1st configuration within the epoch
  @OmitFromEqualsAndHashCode protected transient int configOldY;


  /**
   * The order matters: defineActiveSurface must create activeSurface before the listener is
   * registered, because the listener's callback writes into activeSurface. The configuration
   * fields start out cleared, meaning no epoch is open.
   */
  public WindowSurfaceJ2D(Window dixWindow)
  {
    super(dixWindow, 2);
    defineActiveSurface();
    resetOverallConfiguration();
    resetSurfaceConfiguration();
    uniqueWindowListener = new WindowUniqueStateListener(dixWindow.getXID());
    dixWindow.registerWindowStateListener(uniqueWindowListener);
  }

  /**
   * Builds a fresh raster from the possibly cropped surface box. Its origin is the box's top-left
   * plus the translation for the window's current position with a zero raster origin: for x=100,
   * y=50, bw=2 the translation is (-98,-48), so a box at (98,48) gives origin (0,0). A new raster
   * has nothing exposed, so the exposed area is reset to match.
   */
  private void defineActiveSurface()
  {
    final Box box = calcSurfaceForWindow(dixWindow);
    Point translation =
        internalSurfaceTranslation(dixWindow.getX(), dixWindow.getY(), dixWindow.getBorderWidth(), new Point(0, 0));
    Point origin = new Point(box.left() + translation.x, box.top() + translation.y);
    activeSurface = new WindowContentUnique(new WindowSurfaceFactoryJ2D(dixWindow) , dixWindow, origin, box.getWidth(), box.getHeight());
    resetExposedArea();
  }

  /**
   * Clears the recorded epoch parameters; called at the end of ddxConfigureComplete and after
   * deserialization.
   */
  private void resetOverallConfiguration()
  {
    configGravityShift = null;
    configOldBW = 0;
    configOldX = 0;
    configOldY = 0;
  }

  /**
   * Dropping configRepaintTracker makes isRasterUnderConfiguration false, so dirtyArea again
   * dirties the presentation directly and getModelSurface returns activeSurface.
   */
  private void resetSurfaceConfiguration()
  {
    configOldSurface = null;
    configRepaintTracker = null;
  }

  @Override
  public void doneWithSurface()
  {
    // Deregisters the same instance the constructor registered, before the superclass releases the
    // surface.
    dixWindow.deregisterWindowStateListener(uniqueWindowListener);
    super.doneWithSurface();
  }

  @Override
  public IDDXDrawable getAsPixmapSurface(Pixmap pixmap)
  {
    return new PixmapSurfaceForWindow(pixmap, dixWindow.getDDXDrawable(), activeSurface);
  }

  /**
   * Takes the superclass hook, then imageLock, then the active surface's own acquire. The lock is
   * reentrant, so nested acquires such as ddxMoveChildWindow calling ddxCopyWindow work, and it is
   * fair, so waiting threads get it in arrival order.
   */
  @Override
  public void acquireDrawingSurface()
  {
    super.acquireDrawingSurface();
    imageLock.lock();
    activeSurface.acquireDrawingSurface();
  }

  @Override
  @NotNull
  public ISurfaceBuffer getBuffer()
  {
    final ISurfaceBuffer buffer = activeSurface.getBuffer();
    return buffer;
  }

  @Override
  public void releaseDrawingSurface()
  {
    // Releases in reverse order. It must run on the thread that locked, since ReentrantLock.unlock
    // throws IllegalMonitorStateException otherwise.
    activeSurface.releaseDrawingSurface();
    imageLock.unlock();
  }

  @Override
  public void dirtyArea(short x1, short y1, short x2, short y2)
  {
    // Builds a single-box region from the corners and reuses it for every bookkeeping step below.
    Box box = new Box(x1, y1, x2, y2);
    final Region boxAsRegion = RegionFactory.getInstance().createRegion(box);

    // Dirty in-window content first
    if (isDrawnAreaApplicable())
      activeSurface.addDrawnArea(boxAsRegion);
    // The general draw tracker gets the area whether or not a configuration epoch is open.
    drawTracker.appendRegion(boxAsRegion);

    // Fire damage
    if (!isRasterUnderConfiguration())
      presentation.dirty(box);
    else
    {
      // isRasterUnderConfiguration is defined as the tracker being non-null, so the tracker is
      // present here. Damage is held back until ddxConfigureComplete dirties the combined extents.
      assert configRepaintTracker != null;
      configRepaintTracker.appendRegion(boxAsRegion);
    }
  }

  @Override
  public IOpsDamageTracker getOpsDamageTracker(IDrawContext context)
  {
    // The context must belong to this window; the tracker is chosen from it.
    final Window window = getDixWindow();
    assert window == context.getWindow();

    final IOpsDamageTracker result;
    // Include-inferiors drawing gets a tracker limited to the composite clip, a window with damage
    // listeners gets a plain window tracker, and otherwise the shared null tracker avoids tracking
    // work.
    if (isIncludeInferiorsApplicable(context.getSubwindowMode(), window))
      result = new WindowOpsIIDamageTracker(window, context.getCompositeClip());
    else if (window.hasDamageListeners())
      result = new WindowOpsDamageTracker(window);
    else
      result = NullOpsDamageTracker.instance;
    return result;
  }

  @Override
  public void ddxRealizeWindow(boolean isPresentationChange)
  {
    // The screen background is scraped before realizing and pasted over the undrawn area afterwards
    final Region backgroundArea = getBackgroundArea(isPresentationChange);
    // An empty area gives null, which skips both the scraping and the paste.
    final ImageBuffer[] backgroundImages = backgroundArea.isEmpty() ? null : scrapeScreenBackground(backgroundArea);

    super.ddxRealizeWindow(isPresentationChange);

    if (backgroundImages != null)
      dixWindow.pasteBackground(backgroundArea, backgroundImages);
  }

  @Override
  public void repaint()
  {
    // Under the lock, the whole extents box is dirtied, but only when the surface has something to
    // show.
    acquireDrawingSurface();
    try
    {
      if (activeSurface.hasDrawableData(isDrawnAreaApplicable()))
        presentation.dirty(activeSurface.getExtentsBox());
    }
    finally
    {
      releaseDrawingSurface();
    }
  }

  @Override
  public RegionWriter internalRestoreBacking(Region region)
  {
    // Unique surfaces keep their content in the raster itself, so this call always throws.
    throw new IllegalStateException("This operation is not supported for unique surfaces");
  }

  private Region getBackgroundArea(boolean isPresentationChange)
  {
    final Region result;
    // Only an input-output window whose background is None and that is not being realized for a
    // presentation change has background to carry over. Any other case returns the empty region,
    // which turns the scrape off.
    if (dixWindow.isIOWindow() && dixWindow.isBackgroundNone() && !isPresentationChange)
    {
      // Visible area of the window that is not yet exposed on the surface, in absolute coordinates
      final RegionWriter resultWriter =
          RegionFactory.getInstance().createRegionWriter(dixWindow.getScreen().getRootWindow().getDrawableExtents());
      // The root extents are cut down to the window's effective clip, and the already exposed part
      // is then removed, leaving the visible area that still has no content.
      resultWriter.intersect(dixWindow.getEffectiveClip());
      final RegionWriter drawn = RegionFactory.getInstance().createRegionWriter(getExposedArea());
      translateSurfaceToAbsolute(drawn);
      resultWriter.subtract(drawn);
      result = resultWriter;
    }
    else
      result = RegionFactory.getInstance().getEmptyRegion();
    return result;
  }

  @Override
  public void ddxMoveChildWindow(int oldX, int oldY)
  {
    acquireDrawingSurface();
    try
    {
      // A move must not start inside an open epoch, because the copy below opens one of its own.
      if (isConfigInProcess())
        throw new IllegalStateException("This window should not already be undergoing configuration");

      // A surface cropped to the root size has to be recomputed on move
      if (isHugeWindow())
      {
        getBuffer();
        // The exposed area is mapped to absolute coordinates using the old position with the
        // current raster origin, which is where it really was before the move.
        final RegionWriter oldExposedArea = RegionFactory.getInstance().createRegionWriter(getExposedArea());
        translateSurfaceToAbsolute(
            oldExposedArea,
            internalSurfaceTranslation(oldX, oldY, dixWindow.getBorderWidth(), activeSurface.getOrigin())
        );
        // A zero gravity shift and the current border width act as a plain move. The new raster is
        // recomputed for the new position and the old exposed content is copied across.
        ddxCopyWindow(new Point(0, 0), oldExposedArea, oldX, oldY, dixWindow.getBorderWidth());
      }
    }
    finally
    {
      releaseDrawingSurface();
    }
    // Runs after the lock is released and also for windows that are not cropped, closing whatever
    // epoch the copy opened.
    ddxConfigureComplete(true);
  }

  private boolean isHugeWindow()
  {
    // True when the surface size differs from the border box, which calcSurfaceForWindow produces
    // by cropping to the root or by forcing a 1x1 surface.
    final Box borderBox = dixWindow.getDefaultBorder();
    final Box surfaceBox = activeSurface.getExtentsBox();
    return surfaceBox.getWidth() != borderBox.getWidth() || surfaceBox.getHeight() != borderBox.getHeight();
  }

  // Returns images containing contents of the specified root areas as they appear with this window removed,
  // converted to the window's depth
  private ImageBuffer[] scrapeScreenBackground(Region rootArea)
  {
    // One image per box of the region, in its iteration order; pasteBackground receives the same
    // region together with these images.
    List<ImageBuffer> imageList = new ArrayList<ImageBuffer>();

    final Window rootWin = dixWindow.getScreen().getRootWindow();

    // Temporarily remove the window, then re-insert it at its previous place in the stack
    final Window prevParent = dixWindow.getParent();
    final Window prevSib = dixWindow.getPrevSib();

    // With the window removed, root reads return what lies behind it.
    dixWindow.remove();
    try
    {
      for (Box box : rootArea)
      {
        // Box coordinates are absolute, so they are made relative to the root origin before
        // reading.
        final ImageBufferZPixmap imageAtRootDepth =
            (ImageBufferZPixmap) rootWin.getImage(
                box.left() - rootWin.getX(), box.top() - rootWin.getY(), box.getWidth(), box.getHeight(), Imaging.ZPixmap, -1
            );
        final ImageBuffer convertedToOurDepth = GetImage.convertBetweenDepths(imageAtRootDepth, dixWindow.getDepth());
        imageList.add(convertedToOurDepth);
      }
    }
    finally
    {
      // Runs even when a read throws. The window goes back below its previous sibling or, if it
      // had none, on top of its previous parent's children, which restores its stacking position.
      if (prevSib != null)
        dixWindow.addBelowSibling(prevSib);
      else
      {
        assert prevParent != null;
        dixWindow.addTopChild(prevParent);
      }
    }

    return imageList.toArray(new ImageBuffer[imageList.size()]);
  }


  @Override
  public void ddxCopyWindow(Point gravityShift, Region oldClip, int oldx, int oldy, int oldbw)
  {
    // The lock is held across both steps so that no drawing can slip in between swapping the
    // surface and copying.
    acquireDrawingSurface();
    try
    {
      // Initial hook
      startConfiguration(oldbw, oldx, oldy, gravityShift);

      // Carry over what was exposed on the old surface
      doConfigurationCopy(oldClip);
    }
    finally
    {
      releaseDrawingSurface();
    }
  }

  private void startConfiguration(int oldbw, int oldx, int oldy, Point gravityShift)
  {
    // On the first call of a configuration epoch, remember the old surface and set up the new one
    if (isStartConfiguration(gravityShift, oldbw, oldx, oldy))
    {
      // The outgoing surface stays reachable for copying and, during a raster change, for
      // presentation.
      configOldSurface = activeSurface;
      if (isNewRasterNeeded())
      {
        // The fresh raster starts with nothing exposed; the copy step fills in what survives.
        defineActiveSurface();

        // Track drawing done while the new raster is under configuration
        configRepaintTracker = new DrawTracker();
        configRepaintTracker.isStart();
      }
      else
      {
        // Same geometry: keep using a copy of the old content
        activeSurface = new WindowContentUnique(configOldSurface);
        resetExposedArea();
      }
    }
  }

  private boolean isNewRasterNeeded()
  {
    // Called before defineActiveSurface, so activeSurface still has the old geometry. A new raster
    // is needed when size or origin differ, or when the border width change plus the gravity shift
    // is non-zero on either axis: bw going 2→4 with zero gravity gives (2,2), and an unchanged bw
    // with gravity (-3,0) gives (-3,0).
    assert configGravityShift != null;
    final Box newBox = calcSurfaceForWindow(dixWindow);
    final Point translation =
        internalSurfaceTranslation(dixWindow.getX(), dixWindow.getY(), dixWindow.getBorderWidth(), new Point(0, 0));
    final Point newOrigin = new Point(newBox.left() + translation.x, newBox.top() + translation.y);
    final Point surfaceDiff =
        new Point(
            dixWindow.getBorderWidth() - configOldBW + configGravityShift.x,
            dixWindow.getBorderWidth() - configOldBW + configGravityShift.y
        );
    return
        activeSurface.getWidth() != newBox.getWidth()
        || activeSurface.getHeight() != newBox.getHeight()
        || !activeSurface.getOrigin().equals(newOrigin)
        || surfaceDiff.x != 0
        || surfaceDiff.y != 0;
  }

  private boolean isRasterUnderConfiguration()
  {
    // True only between startConfiguration creating the tracker and resetSurfaceConfiguration
    // clearing it.
    return configRepaintTracker != null;
  }

  private void doConfigurationCopy(Region oldClip)
  {
    // Drawn and exposed area of the old surface, limited to the old clip
    assert configOldSurface != null;
    // Combines the old surface's drawn area with the epoch's exposed area, then maps it to
    // absolute coordinates using the old position, old border width and old raster origin.
    final RegionWriter oldClipExposed = RegionUtil.union(configOldSurface.getDrawnArea(), getConfigExposedArea());

    // Translate from old surface coordinates into absolute coordinates
    translateSurfaceToAbsolute(
        oldClipExposed,
        internalSurfaceTranslation(configOldX, configOldY, configOldBW, configOldSurface.getOrigin())
    );
    // Only content inside the old clip is carried over; if nothing remains, the new surface keeps
    // its empty state.
    oldClipExposed.intersect(oldClip);

    if (oldClipExposed.isNotEmpty())
    {
      if (isRasterUnderConfiguration())
        rasterCopyCopy(oldClipExposed);
      else
        retainOldExposure(oldClipExposed);
    }
  }

  private void retainOldExposure(Region oldClip)
  {
    // Retain old exposed area; the raster is unchanged so only the bookkeeping is carried over
    final RegionWriter areaToSave = RegionFactory.getInstance().createRegionWriter(oldClip);
    // Maps back with the old position but the active origin; this path only runs when the geometry
    // did not change.
    translateAbsoluteToSurface(
        areaToSave,
        internalSurfaceTranslation(configOldX, configOldY, configOldBW, activeSurface.getOrigin())
    );
    addExposedArea(areaToSave);

    // Keep the part that was drawn on the old surface as drawn
    assert configOldSurface != null;
    // Exposure is restored for the whole area, but only the part drawn on the old surface is
    // marked drawn again.
    areaToSave.intersect(configOldSurface.getDrawnArea());
    activeSurface.addDrawnArea(areaToSave);
  }

  private void rasterCopyCopy(Region oldClip)
  {
    assert configGravityShift != null;
    assert configOldSurface != null;

    // Offset from old surface coordinates to new surface coordinates
    final Point surfaceDiff =
        new Point(
            dixWindow.getBorderWidth() - configOldBW + configGravityShift.x -
                (activeSurface.getOrigin().x - configOldSurface.getOrigin().x),
            dixWindow.getBorderWidth() - configOldBW + configGravityShift.y -
                (activeSurface.getOrigin().y - configOldSurface.getOrigin().y)
        );

    final Box newSurfaceExtents = activeSurface.getExtentsBox();
    final Box oldSurfaceExtents = configOldSurface.getExtentsBox();

    final RegionWriter oldSurfaceRegion = RegionFactory.getInstance().createRegionWriter(oldClip);
    translateAbsoluteToSurface(
        oldSurfaceRegion,
        internalSurfaceTranslation(configOldX, configOldY, configOldBW, configOldSurface.getOrigin())
    );

    // Copy the old raster content box by box into the new raster
    configOldSurface.acquireDrawingSurface();
    try
    {
      // Gonna use the Image as it is
      Image oldImage = configOldSurface.getImage(null);

      final Graphics2D activeG2D = activeSurface.getGraphics2D(null);
      // Src replaces destination pixels, alpha included, instead of blending; the null clip lets
      // the whole raster be written.
      activeG2D.setComposite(AlphaComposite.Src);
      activeG2D.setClip(null);

      for (Box box : oldSurfaceRegion)
      {
        // Box that was on oldSurface + surfaceDiff, intersected with the new one; copy it (or its portion) back
        final BoxWriter newSurfaceBox = new BoxWriter(box);
        newSurfaceBox.intersect(oldSurfaceExtents);
        final RegionWriter newSurfaceDrawn = RegionFactory.getInstance().createRegionWriter(newSurfaceBox);

        newSurfaceBox.translate(surfaceDiff.x, surfaceDiff.y);
        newSurfaceBox.intersect(newSurfaceExtents);
        if (newSurfaceBox.isEmpty())
          continue;

        // Source and destination rectangles are the same size, so the draw is an unscaled copy;
        // the source is the destination minus the offset.
        activeG2D.drawImage(
            oldImage, newSurfaceBox.getX1(), newSurfaceBox.getY1(), newSurfaceBox.getX2(), newSurfaceBox.getY2(),
            newSurfaceBox.getX1() - surfaceDiff.x, newSurfaceBox.getY1() - surfaceDiff.y,
            newSurfaceBox.getX2() - surfaceDiff.x, newSurfaceBox.getY2() - surfaceDiff.y,
            null
        );

        // Mark the copied box exposed and dirty what had been drawn there
        addExposedArea(RegionFactory.getInstance().createRegion(newSurfaceBox));
        newSurfaceDrawn.intersect(configOldSurface.getDrawnArea());
        newSurfaceDrawn.translate(surfaceDiff.x, surfaceDiff.y);
        newSurfaceDrawn.intersect(RegionFactory.getInstance().createRegion(newSurfaceExtents));
        dirtyRegion(newSurfaceDrawn);
      }
    }
    finally
    {
      configOldSurface.releaseDrawingSurface();
    }
  }

  @Override
  public boolean isDDXSingleSurface()
  {
    // Each window keeps its own raster instead of sharing one surface.
    return false;
  }


  @Override
  public IDDXDrawable getBackingSurface()
  {
    // The raster doubles as the backing store, so the surface is its own backing surface.
    return this;
  }

  @Override
  public void ddxNotifyUnmap()
  {
    // Unless backing store is Always, unmapping replaces the raster with an empty one, dropping
    // its content and exposure.
    if (dixWindow.getEffectiveBackingStore() != BackingStoreHint.Always)
    {
      acquireDrawingSurface();
      try
      {
        defineActiveSurface();
      }
      finally
      {
        releaseDrawingSurface();
      }
    }
  }

  @Override
  public void saveDoomedAreas(
      Region pObscured, Point delta, Point deltaToOldCoords
  )
  {
    // The coordinate delta to the old origin is not used.
    saveDoomedAreas(pObscured, delta);
  }

  @Override
  public void saveDoomedAreas(
      Region pObscured, Point delta
  )
  {
    // An empty obscured region changes nothing. With backing store the content is kept, and
    // without a delta nothing is discarded.
    if (pObscured.isEmpty())
      return;

    if (!dixWindow.hasBackingStore())
    {
      if (delta == null)
        return;

      // Without backing store the obscured area is no longer drawn
      final Region obscuredOnSurface = unexposeDoomedArea(pObscured, delta.x, delta.y);
      activeSurface.lostDrawnArea(obscuredOnSurface);
    }
  }

  @Override
  public Region restoreAreas(RegionWriter pExposed)
  {
    final RegionWriter exposedResult;

    // The first draw after mapping is handled separately.
    if (isFirstWhenMappedDrawing())
      exposedResult = firstWhenMappedExposeAndPaint(pExposed);
    else
    {
      // Get all that had been exposed, only mess with concrete exposed window
      exposedResult = RegionFactory.getInstance().createRegionWriter(getExposedArea());
      translateSurfaceToAbsolute(exposedResult);

      // Only the requested parts that are still exposed on the raster can be restored; they get
      // the backing pixel and are dirtied in surface coordinates.
      final RegionWriter areaRestored = RegionUtil.intersect(pExposed, exposedResult);
      getBackingPlanes().applyBackingPixel(areaRestored);
      translateAbsoluteToSurface(areaRestored);
      presentation.dirty(areaRestored.getExtents());

      // What remains exposed is what could not be restored
      exposedResult.subtract(pExposed, exposedResult);
      // pExposed is overwritten so the caller sees only the parts that still need expose events,
      // and the same region is returned.
      pExposed.copy(exposedResult);
    }

    return exposedResult;
  }

  @Override
  public void exposeCopy(
      Drawable pDst,
      GC pGC,
      RegionWriter prgnExposed,
      int srcx,
      int srcy,
      int dstx,
      int dsty
  )
  {
    // Find the portion of prgnExposed that lies on our exposed area
    final RegionWriter rgnExposedOnRasterAbsolute = RegionFactory.getInstance().createRegionWriter(prgnExposed);
    // Maps the region from window-relative to absolute to surface coordinates, keeps what lies on
    // the exposed area, and returns it to absolute for applying the backing pixel.
    translateRelativeToAbsolute(rgnExposedOnRasterAbsolute);
    translateAbsoluteToSurface(rgnExposedOnRasterAbsolute);
    rgnExposedOnRasterAbsolute.intersect(getExposedArea());
    translateSurfaceToAbsolute(rgnExposedOnRasterAbsolute);

    // That portion holds valid content, so it is removed from prgnExposed
    final RegionWriter rgnExposedOnRasterRelative = RegionFactory.getInstance().createRegionWriter(rgnExposedOnRasterAbsolute);
    translateAbsoluteToRelative(rgnExposedOnRasterRelative);

    if (getBackingPlanes().isInEffect())
      getBackingPlanes().applyBackingPixel(rgnExposedOnRasterAbsolute);

    // Parts with valid raster content are removed, so only areas without content remain to be
    // exposed.
    prgnExposed.subtract(prgnExposed, rgnExposedOnRasterRelative);
  }

  @Override
  public RegionWriter translateBackingStore(
      Point gravityShift,
      Region oldClip,
      int oldx,
      int oldy,
      int oldbw
  )
  {
    // Opens or continues a configuration epoch; ddxConfigureComplete closes it.
    ddxCopyWindow(gravityShift, oldClip, oldx, oldy, oldbw);

    // Backing clip minus the exposed area, in absolute coordinates
    final RegionWriter exposedAbsolute = RegionFactory.getInstance().createRegionWriter(getExposedArea());
    translateSurfaceToAbsolute(exposedAbsolute);
    // Returns the backing clip minus what the raster already holds, in absolute coordinates: the
    // areas still lacking content.
    exposedAbsolute.subtract(dixWindow.getBackingClip(), exposedAbsolute);
    return exposedAbsolute;
  }

  @Override
  public void drawGuarantee(
      GC pGC, DrawGuarantee guarantee
  )
  {
    // NOP
  }

  @Override
  public void ddxConfigureComplete(boolean resizePresentation)
  {
    // The superclass runs first, then the epoch's surface state is settled under the lock.
    super.ddxConfigureComplete(resizePresentation);
    final boolean isRasterConfig;
    acquireDrawingSurface();
    try
    {
      isRasterConfig = isRasterUnderConfiguration();
      if (isRasterConfig)
      {
        // The tracker is stopped before the reset clears it. All drawing during the epoch is
        // dirtied as a single extents box once presentation reads from activeSurface again.
        final Box dirtyBox = configRepaintTracker.stop().getExtents();
        resetSurfaceConfiguration();
        presentation.dirty(dirtyBox);
      }
      else
        resetSurfaceConfiguration();
    }
    finally
    {
      releaseDrawingSurface();
    }

    // Only a raster change on a viewable window, with resizing requested, updates the
    // presentation. A cropped surface also needs repositioning, because its origin depends on the
    // window position.
    if (isRasterConfig && getDixWindow().isViewable() && resizePresentation)
    {
      if (isHugeWindow())
        presentation.position(false);
      presentation.resize();
    }

    // Epoch parameters are cleared last, since isNewRasterNeeded and the copy routines read them
    // during the epoch.
    resetOverallConfiguration();
  }

  @Override
  public Region ddxGetBackingClip()
  {
    // The possibly cropped surface box, limited to the effective clip.
    final RegionWriter result = RegionFactory.getInstance().createRegionWriter(calcSurfaceForWindow(dixWindow));
    result.intersect(result, dixWindow.getEffectiveClip());
    return result;
  }

  @Override
  public ISurfaceCombiner getCombinerForSource(@NotNull SubwindowMode mode, @NotNull ICalcIncludeInferiorsRegion calcRegion)
  {
    final Window srcDrawable = getDixWindow();
    final ISurfaceCombiner result;
    // Include-inferiors reads combine child content within the absolute area; otherwise the shared
    // no-op combiner is used.
    if (isIncludeInferiorsApplicable(mode, srcDrawable))
      result = new CombineChildrenUnique(srcDrawable, calcRegion.getAbsoluteArea());
    else
      result = CombineNothing.instance;
    return result;
  }

  @Override
  public ISurfaceCombiner getCombinerForDestination(Region compositeClip)
  {
    // Destinations always combine children within the composite clip.
    return new CombineChildrenUnique(getDixWindow(), compositeClip);
  }

  @Override
  protected void discardBackingContent(Region backingAreaOnSurface)
  {
    // Only the bookkeeping changes: the area is no longer counted as drawn, and the pixels stay.
    activeSurface.lostDrawnArea(backingAreaOnSurface);
  }

  @Override
  public Dimension pmGetViewSize()
  {
    // The view is exactly the raster size, which may be cropped to the root.
    return new Dimension(activeSurface.getWidth(), activeSurface.getHeight());
  }

  @Override
  public Point pmGetViewOrigin()
  {
    // Returns a copy, so callers cannot move the raster origin.
    return new Point(activeSurface.getOrigin());
  }

  @Override
  public Image getImage(ColorModel colorModel)
  {
    // Reads the active surface even during an epoch; internalGetImage, used for presentation,
    // reads the model surface instead.
    return activeSurface.getImage(colorModel);
  }

  @Override
  public BufferedImage getBufferedImage(ColorModel colorModel)
  {
    return activeSurface.getBufferedImage(colorModel);
  }

  @Override
  public Graphics2D getGraphics2D(ColorModel colorModel)
  {
    return activeSurface.getGraphics2D(colorModel);
  }

  @Override
  protected void clearCachesForChangedColormap()
  {
    activeSurface.clearCachesForChangedColormap();
  }

  @Override
  protected Region getDrawnSurfaceArea()
  {
    // During a raster change this reports the old surface's drawn area, matching what is
    // presented.
    return getModelSurface().getDrawnArea();
  }

  @Override
  protected Point getSurfaceToViewTranslation()
  {
    // A fresh copy protects the shared zero constant from callers that modify the result.
    return new Point(SURFACE_TO_VIEW_POINT);
  }

  @Override
  protected Image internalGetImage(@NotNull ColorModel colorModel)
  {
    return getModelSurface().getImage(colorModel);
  }

  @Override
  protected boolean internalIsSameModel(IPanelModelAccessor other)
  {
    // Two accessors share a model only when they are the same object.
    return this == other;
  }

  // While a new raster is under configuration, the old surface is the one presented
  @NotNull
  private WindowContent getModelSurface()
  {
    // While configRepaintTracker exists the new raster is incomplete, so the old surface stays
    // presented; startConfiguration sets configOldSurface before creating the tracker.
    final WindowContent result = isRasterUnderConfiguration() ? configOldSurface : activeSurface;
    assert result != null;
    return result;
  }


  // --------------------
  // toolbox
  // --------------------


  protected static Box calcSurfaceForWindow(Window window)
  {
    // Starts from the window's default border box.
    final BoxWriter result = new BoxWriter(window.getDefaultBorder());

    // Windows larger than the root are cropped to the root extents
    if (!window.isRoot())
    {
      final Box rootExtents = window.getScreen().getRootWindow().getDefaultBorder();
      // The comparison is by area, not by each dimension: a 2000x10 window on a 1024x768 root
      // (20000 < 786432) is not cropped, although it is wider than the root.
      if (result.area() > rootExtents.area())
      {
        result.intersect(rootExtents);
        if (result.isEmpty())
        {
          // Keep at least a 1x1 surface
          result.setWidth(1);
          result.setHeight(1);
        }
      }
    }
    return result;
  }

  @Override
  protected Point getSurfaceTranslation()
  {
    // Uses the presentation model's pmLocation and pmBorderWidth rather than the window's current
    // geometry, together with the active raster origin.
    return internalSurfaceTranslation(pmLocation.x, pmLocation.y, pmBorderWidth, activeSurface.getOrigin());
  }

  /**
   * Computes the translation from absolute coordinates to surface coordinates for a window at the given
   * position and border width whose raster starts at the given origin.
   *
   * @param x        window x position
   * @param y        window y position
   * @param bw       border width
   * @param rasterAt origin of the raster
   * @return translation to apply
   */
  protected Point internalSurfaceTranslation(int x, int y, int bw, Point rasterAt)
  {
    // For x=100, y=50, bw=2 and raster at (0,0) this gives (-98,-48), so absolute (98,48), the
    // outer top-left of the border, maps to surface (0,0).
    final int adjx = -(x - bw + rasterAt.x);
    final int adjy = -(y - bw + rasterAt.y);
    return new Point(adjx, adjy);
  }

  // Returns true if this represents an initial configure guard, false if subsequent; whatever is passed in
  // must coincide with whatever started the epoch
  private boolean isStartConfiguration(Point gravityShift, int oldbw, int oldx, int oldy)
  {
    final boolean result;
    // The first call marks the epoch as in progress and records copies of the parameters.
    if (!isConfigInProcess())
    {
      setConfigInProgress();

      configGravityShift = new Point(gravityShift);
      configOldBW = oldbw;
      configOldX = oldx;
      configOldY = oldy;
      result = true;
    }
    else
    {
      // Later calls must repeat the first call's values exactly, because the copies are computed
      // against them.
      if (
          !configGravityShift.equals(gravityShift) ||
              configOldBW != oldbw ||
              configOldX != oldx ||
              configOldY != oldy
          )
        throw new IllegalStateException(
            "Configuration parameters are not consistent; started with " +
                configGravityShift + ' ' + configOldBW + " (" + configOldX + ',' + configOldY +
                "), then was passed " + gravityShift + ' ' + oldbw + " (" + oldx + ',' + oldy + ')'
        );
      result = false;
    }

    return result;
  }

  private void readObject(ObjectInputStream in)
      throws IOException, ClassNotFoundException
  {
    // The transient configuration fields are not serialized, so they are reset to the no-epoch
    // state.
    in.defaultReadObject();

    // Set up transients
    resetOverallConfiguration();
    resetSurfaceConfiguration();
  }

  @SuppressWarnings({"RedundantIfStatement"})
  @Override
  public boolean equals(Object o)
  {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    if (!super.equals(o))
      return false;

    final WindowSurfaceJ2D that = (WindowSurfaceJ2D) o;

    // Only the active surface and the listener take part; the lock and the epoch fields are left
    // out.
    if (!activeSurface.equals(that.activeSurface))
      return false;
    if (!uniqueWindowListener.equals(that.uniqueWindowListener))
      return false;

    return true;
  }

  @Override
  public int hashCode()
  {
    int result = super.hashCode();
    // Combines the same two fields that equals compares, keeping the two consistent.
    result = 31 * result + uniqueWindowListener.hashCode();
    result = 31 * result + activeSurface.hashCode();
    return result;
  }

  @Override
  public boolean pmIsLocked()
  {
    // Reports whether the calling thread holds imageLock, not whether any thread does.
    return imageLock.isHeldByCurrentThread();
  }
}
