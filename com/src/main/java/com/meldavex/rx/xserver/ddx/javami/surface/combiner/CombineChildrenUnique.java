/*
 * Works like the shared children combiner, but also protects the window's own surface pixels. When
 * the inferior area is non-empty and the window has backing store, beforeDrawing saves the surface
 * pixels over that area's bounding box into a temporary pixmap before inferior pixels are copied
 * in. afterDrawing blits them back and destroys the pixmap. In between, handleDrawnRegion copies
 * drawn pixels down to the inferiors. afterDrawing restores only if isBackingOverlapped holds
 * again, and restoreBackingStore relies on the pixmap that saveBackingStore created.
 */
package com.meldavex.rx.xserver.ddx.javami.surface.combiner;

import com.meldavex.rx.xserver.ddx.javami.IGetColorModel;
import com.meldavex.rx.xserver.ddx.javami.IHasSurface;
import com.meldavex.rx.xserver.ddx.javami.SurfaceHelper;
import com.meldavex.rx.xserver.dix.Pixmap;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;

import java.awt.image.ColorModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CombineChildrenUnique implements ISurfaceCombiner {
    private final CombineChildrenUtil util;
    private final ICopyFromToFactory copyFromToFactory;
    /**
     * Non-null only between a save in beforeDrawing and the matching restore in afterDrawing.
     */
    @Nullable
    private Pixmap backingPixmap;

    public CombineChildrenUnique(@NotNull final Window window, final Region compositeClip) {
        util = new CombineChildrenUtil(window, compositeClip);
        copyFromToFactory = new ICopyFromToFactory();
        backingPixmap = null;
    }

    @NotNull
    @Override
    public Region getAffectedRegion() {
        return util.getInferiorRegion();
    }

    private boolean isBackingOverlapped() {
        // Both conditions are needed: an empty inferior area leaves nothing to protect, and a
        // window without backing store skips the save and restore entirely.
        return getAffectedRegion().isNotEmpty() && util.drawableWindow.hasBackingStore();
    }

    private void restoreBackingStore() {
        final IDDXDrawable windowSurface = util.drawableWindow.getDDXDrawable();
        windowSurface.acquireDrawingSurface();
        try {
            // The target is the affected region itself in surface coordinates, so pixels outside
            // it but inside its bounding box are left untouched.
            final Region backingOnSurface = windowSurface.convertRegionToSurface(getAffectedRegion());
            final IGetColorModel functor = new IGetColorModel() {
                @Override
                public ColorModel getColorModel() {
                    return util.drawableWindow.getDDXDrawable().getGraphics2D(null).getDeviceConfiguration().getColorModel();
                }
            };
            // The pixmap starts at 0,0 and spans the region's bounding box, e.g. 60 by 20, so the
            // source box is 0,0-60,20.
            final Box clipExtents = backingOnSurface.getExtents();
            assert backingPixmap != null;
            SurfaceHelper.blit(
                    backingPixmap.getDDXDrawable(),
                    new Box(0, 0, clipExtents.getWidth(), clipExtents.getHeight()),
                    util.drawableWindow.getDDXDrawable(), backingOnSurface, functor);
            // Destroyed inside the try, while the surface is still held, so the field is cleared
            // for the next cycle.
            util.drawableWindow.getScreen().destroyPixmap(backingPixmap);
            backingPixmap = null;
        } finally {
            windowSurface.releaseDrawingSurface();
        }
    }


    private void saveBackingStore() {
        final IHasSurface windowSurface = util.drawableWindow.getDDXDrawable();
        windowSurface.acquireDrawingSurface();
        try {
            // Affected extents are converted to surface coordinates through the DDX window; the
            // pixmap gets this box's size and the window's depth.
            final Box inferiorOnSurface = util.drawableWindow.getDDXWindow().convertBoxToSurface(getAffectedRegion().getExtents());
            backingPixmap = util.drawableWindow.getScreen().createPixmap(
                    inferiorOnSurface.getWidth(),
                    inferiorOnSurface.getHeight(),
                    util.drawableWindow.getDepth(),
                    false);
            final IGetColorModel functor = new IGetColorModel() {
                @Override
                public ColorModel getColorModel() {
                    return util.drawableWindow.getDDXDrawable().getGraphics2D(null).getDeviceConfiguration().getColorModel();
                }
            };
            // Copies the full bounding box into the pixmap at its origin.
            SurfaceHelper.blit(
                    windowSurface, inferiorOnSurface,
                    backingPixmap.getDDXDrawable(),
                    RegionFactory.getInstance().createRegion(new Box(0, 0, inferiorOnSurface.getWidth(), inferiorOnSurface.getHeight())), functor);
        } finally {
            windowSurface.releaseDrawingSurface();
        }
    }

    @Override
    public void beforeDrawing() {
        // Saving must come before combineChildren, which overwrites this same area of the window
        // with inferior pixels.
        if (isBackingOverlapped())
            saveBackingStore();

        util.combineChildren(copyFromToFactory);
    }

    @Override
    public void handleDrawnRegion(final Region drawnRegion) {
        util.handleDrawnChildren(drawnRegion, copyFromToFactory);
    }

    @Override
    public void afterDrawing() {
        if (isBackingOverlapped())
            restoreBackingStore();
    }
}
