/*
 * Applies a new shape region of the given kind to a window, following the phase order that
 * WindowConfiguratorRunner calls. The constructor snapshots the pre-change state: the clip list
 * and border-only space when the window is viewable, and the backing clip when it has backing
 * store. The before-configuration and before-validate phases mark overlapped windows, and the
 * configuration phase installs the shape. After validation, the snapshots are compared with the
 * new clip to find what can be copied and what must be exposed.
 */
package com.meldavex.rx.xserver.dix.windowconfig;

import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.structures.BeforeValidate;
import com.meldavex.rx.xserver.dix.structures.VTKind;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeKind;

import java.awt.Point;

import org.jetbrains.annotations.Nullable;

/**
 * Implements all the changes for window-shape changes.
 */
public class SetShape extends ConfiguratorBase {
    private final boolean wasViewable;
    @Nullable
    private final RegionWriter oldClip;
    @Nullable
    private final RegionWriter oldBorderVisible;
    private final RegionWriter oldBackingClip;
    private final Region shapeRegion;
    private final ShapeKind shapeKind;

    public SetShape(Window win, Region rgn, ShapeKind kind) {
        super(win, VTKind.Other, win.getClient());

        this.wasViewable = win.isViewable();
        if (wasViewable) {
            // This must be taken in the constructor, before windowConfiguration changes the shape,
            // because afterValidatePreExposures needs the old clip to compare with the new one.
            oldClip = RegionFactory.getInstance().createRegionWriter(parentWin.getClipList());
            oldBorderVisible = parentWin.getBorderOnlySpace();
        } else {
            oldClip = null;
            oldBorderVisible = null;
        }
        oldBackingClip = parentWin.hasBackingStore() ? RegionFactory.getInstance().createRegionWriter(parentWin.getBackingClip()) : null;

        this.shapeRegion = rgn;
        this.shapeKind = kind;
    }

    @Override
    public boolean shouldConfigure() {
        // nothing else to check before doing this
        return true;
    }

    @Override
    public void beforeConfiguration() {
        super.beforeConfiguration();
        if (wasViewable) {
            // The marking result is ORed into the shared any-marked flag, so one positive result
            // from any phase keeps exposure handling enabled.
            orAnyMarked(screen.markOverlappedWindows(parentWin, parentWin, pLayerWin));
            if (parentWin.isMarked()) {
                final BeforeValidate beforeValidate = parentWin.getBeforeValidate();
                // Validation receives the border area from before the shape change, not the
                // current one.
                beforeValidate.setBorderVisible(oldBorderVisible);
                beforeValidate.setResized();
            }
        }
    }

    @Override
    public void windowConfiguration() {
        parentWin.getRegion(shapeKind).setShape(shapeRegion);
        parentWin.updateExtents();
        // All offsets are zero because shaping moves and resizes nothing, yet the children still
        // need their window sizes recomputed against the new extents.
        parentWin.resizeChildrenWinSize(0, 0, 0, 0);
    }

    @Override
    public void beforeValidate() {
        if (wasViewable) {
            // Marks a second time, now against the new shape, because the covered area can grow as
            // well as shrink.
            orAnyMarked(screen.markOverlappedWindows(parentWin, parentWin, null));
            if (screen.isSaveUnderSupport()) {
                final Window layerWindow = getLayerWindow();
                dosave = layerWindow.isChangeSaveUnder(layerWindow);
            }
        }
    }

    @Override
    public void afterValidatePreExposures() {
        // The shift is zero because shaping never moves the window's contents.
        final Point gravityShift = new Point(0, 0);
        if (wasViewable) {
            assert oldClip != null;
            oldClip.intersect(parentWin.getClipList()); // Union newly-exposed areas
            assert oldBorderVisible != null;
            oldBorderVisible.subtract(parentWin.getClipList()); // Union shrunk borderClip
            // The copied region is (old clip ∩ new clip) ∪ (old border-only space − new clip
            // list).
            oldClip.union(oldBorderVisible);
            parentWin.getDDXWindow().ddxCopyWindow(gravityShift, oldClip, parentWin.getX(), parentWin.getY(),
                    parentWin.getBorderWidth());
        }
        if (parentWin.hasBackingStore() && oldBackingClip != null) {
            final Region bsExposed;
            oldBackingClip.intersect(parentWin.getEffectiveClip());
            bsExposed = parentWin.getDDXWindow().translateBackingStore(gravityShift, oldBackingClip, parentWin.getX(), parentWin.getY(),
                    parentWin.getBorderWidth());
            // Exposures are sent only when the translation left something uncovered and validation
            // marked this window.
            if (bsExposed.isNotEmpty() && parentWin.isMarked()) {
                screen.windowExposures(parentWin, parentWin.getAfterValidate().getExposed(), bsExposed);
            }
        }
    }

    @Override
    public void afterValidateExposures() {
        if (isAnyMarked()) {
            screen.handleExposures(getLayerWindow().getParent());
        }

        postUpdateSaveUnders();

        parentWin.getDDXWindow().ddxConfigureComplete(true);

        if (!parentWin.isRoot()) {
            // A shape change can reveal parts of the parent, so the whole parent presentation is
            // invalidated, except for the root, which has no parent.
            parentWin.getParent().getDDXWindow().getPresentation().dirtyAll();
        }
    }

    @Override
    public void updatePointer() {
        windowsRestructured();
        // The new shape can shrink the area a confined cursor is allowed to occupy.
        parentWin.getServer().getGlobals().getInputInfo().getPointer().checkCursorConfinement(parentWin);
    }
}
