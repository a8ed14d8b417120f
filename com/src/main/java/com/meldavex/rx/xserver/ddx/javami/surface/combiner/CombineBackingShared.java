/*
 * Swaps a window's backing-store contents into its on-screen surface while a drawing operation
 * runs, then puts the visible pixels back. The affected area is fixed at construction as the
 * composite clip intersected with the window's backing clip. beforeDrawing copies the surface
 * pixels over that area into a temporary pixmap and then calls internalRestoreBacking for it.
 * handleDrawnRegion passes the drawn part of the area to saveDoomedAreas, and afterDrawing blits
 * the pixmap back and destroys it. The calls must run in that order, because afterDrawing relies
 * on the pixmap that beforeDrawing created.
 */
package com.meldavex.rx.xserver.ddx.javami.surface.combiner;

import com.meldavex.rx.xserver.ddx.javami.IGetColorModel;
import com.meldavex.rx.xserver.ddx.javami.SurfaceHelper;
import com.meldavex.rx.xserver.ddx.javami.WindowSurface;
import com.meldavex.rx.xserver.dix.Pixmap;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.region.RegionUtil;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.structures.box.Box;

import java.awt.Point;
import java.awt.image.ColorModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CombineBackingShared implements ISurfaceCombiner {
    @NotNull
    private final Window window;
    @NotNull
    private final WindowSurface windowSurface;

    @NotNull
    private final Region backingRegion;
    /**
     * Holds the saved visible pixels; set only between beforeDrawing and afterDrawing, and only
     * when the backing region is not empty.
     */
    @Nullable
    private Pixmap visiblePixmap;

    public CombineBackingShared(@NotNull final Window window, final Region compositeClip) {
        this.window = window;
        // The cast requires the window's DDX window to be a WindowSurface; any other type throws
        // ClassCastException here.
        windowSurface = (WindowSurface) window.getDDXWindow();

        // Computed once, so later changes to the window's backing clip do not reach this combiner.
        backingRegion = RegionUtil.intersect(compositeClip, window.getBackingClip());
        visiblePixmap = null;
    }

    @NotNull
    @Override
    public Region getAffectedRegion() {
        return backingRegion;
    }

    @Override
    public void beforeDrawing() {
        // With an empty backing region nothing is saved, so afterDrawing must skip the restore as
        // well; both check the same condition.
        if (hasBackingRegion()) {
            saveVisibleData();
            windowSurface.internalRestoreBacking(backingRegion);
        }
    }

    @Override
    public void handleDrawnRegion(final Region drawnRegion) {
        // Only drawing that falls inside the backing area is handed on, e.g. a drawn box
        // 0,0-100,100 over a backing box 50,50-80,80 yields just 50,50-80,80.
        final RegionWriter drawnOnBacking = RegionUtil.intersect(drawnRegion, getAffectedRegion());
        if (drawnOnBacking.isNotEmpty())
            windowSurface.saveDoomedAreas(drawnOnBacking, new Point(0, 0));
    }

    @Override
    public void afterDrawing() {
        if (hasBackingRegion())
            restoreVisibleData();
    }

    private boolean hasBackingRegion() {
        return backingRegion.isNotEmpty();
    }



    private void restoreVisibleData() {
        // Acquire and release bracket the blit in try/finally, so the surface is released even if
        // the blit throws.
        windowSurface.acquireDrawingSurface();
        try {
            final Region visibleOnSurface = windowSurface.convertRegionToSurface(backingRegion);
            // The colour model is read from the surface's Graphics2D device configuration only
            // when the blit asks for it.
            final IGetColorModel functor = new IGetColorModel() {
                @Override
                public ColorModel getColorModel() {
                    return windowSurface.getGraphics2D(null).getDeviceConfiguration().getColorModel();
                }
            };
            // The pixmap holds the bounding box of the area starting at 0,0, so the source is that
            // box's size, e.g. 40 by 30, while the target is clipped to the region itself.
            final Box clipExtents = visibleOnSurface.getExtents();
            assert visiblePixmap != null;
            SurfaceHelper.blit(
                    visiblePixmap.getDDXDrawable(), new Box(0, 0, clipExtents.getWidth(), clipExtents.getHeight()),
                    windowSurface, visibleOnSurface, functor);
        } finally {
            windowSurface.releaseDrawingSurface();
        }
        // The pixmap is destroyed and the field cleared so the next cycle creates a fresh one.
        window.getScreen().destroyPixmap(visiblePixmap);
        visiblePixmap = null;
    }

    private void saveVisibleData() {
        windowSurface.acquireDrawingSurface();
        try {
            // The pixmap is sized to the backing extents after converting them to surface
            // coordinates, and it has the window's depth.
            final Box backingOnSurface = windowSurface.convertBoxToSurface(backingRegion.getExtents());
            visiblePixmap = window.getScreen().createPixmap(
                    backingOnSurface.getWidth(),
                    backingOnSurface.getHeight(),
                    window.getDepth(),
                    false);

            final IGetColorModel functor = new IGetColorModel() {
                @Override
                public ColorModel getColorModel() {
                    return windowSurface.getGraphics2D(null).getDeviceConfiguration().getColorModel();
                }
            };
            // Copies the whole bounding box, not just the region, into the pixmap at its origin.
            SurfaceHelper.blit(
                    windowSurface, backingOnSurface,
                    visiblePixmap.getDDXDrawable(), RegionFactory.getInstance().createRegion(new Box(0, 0, backingOnSurface.getWidth(), backingOnSurface.getHeight())), functor);
        } finally {
            windowSurface.releaseDrawingSurface();
        }
    }
}
