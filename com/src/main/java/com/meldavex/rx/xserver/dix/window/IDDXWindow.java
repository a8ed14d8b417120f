package com.meldavex.rx.xserver.dix.window;

import com.meldavex.rx.xserver.ddx.javami.presentation.IXWindowPresentation;
import com.meldavex.rx.xserver.ddx.javami.surface.combiner.ISurfaceCombiner;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.Pixmap;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.screen.DrawGuarantee;

import java.awt.Point;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * DDX-side counterpart of a DIX Window, reached through getDixWindow.
 */
public interface IDDXWindow extends IDDXDrawable {
  /**
   * Get the DIX Window.
   * @return The DIX Window.
   */
  @NotNull Window getDixWindow();

  @NotNull IXWindowPresentation getPresentation();
  /**
   * Realize the window in the DDX layer.
   *
   * @param isSingleSurface The DIX doesn't need to do any rendering into this window.
   */
  void ddxRealizeWindow(final boolean isSingleSurface);

  /**
   * Unrealize the window in the DDX layer.
   */
  void ddxUnrealizeWindow();

  void ddxFlushUnrealizes();
  
  /**
   * Make necessary changes, if any, when a child window changes its position
   * within its parent.
   */
  void ddxMoveChildWindow(final int dx, final int dy);

  /**
   * @param moved The window has moved.
   */
  void ddxPositionWindow(final boolean moved);

  void ddxCopyWindow(final Point oldPos, final Region oldClip, final int dx, final int dy, final int flag);

  boolean isDDXSingleSurface();

  /**
   * May return null, so callers must check the result before using it.
   */
  public @Nullable IDDXDrawable getBackingSurface();

  /**
   * Restack the window.
   */
  void ddxStackWindow(final boolean above);


  /**
   * Perform ddx specific bookkeeping for windows when they are unmapped.
   */
  void ddxNotifyUnmap();

  void ddxNotifyBackingPlanes(final int planes);
  /**
   * Save the contents of the given doomed region of the window to backing store.
   */
  public void saveDoomedAreas(final Region doomed, final @Nullable Point origin);
  /**
   * Same as the two-argument form but also receives oldPos. origin may be null in both forms.
   */
  public void saveDoomedAreas(final Region doomed, final @Nullable Point origin, final Point oldPos);
  /**
   * Restore previously saved contents of the window from backing store.
   */
  public Region restoreAreas(final RegionWriter t);

  void exposeCopy(final Drawable src,
      final GC gc,
      final RegionWriter t,
      final int srcx, 
      final int srcy, 
      final int dstx, 
      final int dsty);

  /**
   * gravity is a raw int here, not the Gravity enum.
   */
  RegionWriter translateBackingStore(final Point pos, final Region oldClip, final int xorg, final int yorg, final int gravity);

  /**
   * Returns a Region built from the cleared rectangle. generateExposures is supplied by the
   * caller.
   */
  Region clearBackingStore(final int x, final int y, final int w, final int h, final boolean generateExposures);

  void drawGuarantee(final GC gc, final DrawGuarantee guarantee);

  void ddxExposed(final Region rgn);

  /**
   * Called after the configure of the window has occurred.
   */
  void ddxConfigureComplete(final boolean move);

  Region ddxGetBackingClip();

  /**
   * Called when the window is being moved.
   */
  void windowMoving();

  /**
   * Returns a Region describing the window's exposed area.
   */
  Region getExposedArea();

  /**
   * Called after the window's colormap is changed.
   */
  void dirtyForUpdatedColormap();

  /**
   * Discard the backing store contents of the given region in window space.
   */
  void discardBackingStore(final Region rectsInWindowSpace);

  ISurfaceCombiner getCombinerForDestination(final Region region);

  void doneWithSurface();

  boolean isSurfaceDone();

  /**
   * Get the window as a pixmap surface for the given pixmap.
   */
  IDDXDrawable getAsPixmapSurface(Pixmap px);
}
