/*
 * Drives a drawing cycle through a CombineChildrenUtil and reports the part of the composite clip
 * outside the window's clip list as affected. beforeDrawing copies inferior pixels into the
 * window, handleDrawnRegion copies drawn pixels back to the inferiors, and afterDrawing has
 * nothing to undo.
 */
package com.meldavex.rx.xserver.ddx.javami.surface.combiner;

import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.region.Region;

import org.jetbrains.annotations.NotNull;

public class CombineChildrenShared implements ISurfaceCombiner {
    private final CombineChildrenUtil util;
    private final ICopyFromToFactory copyFromToFactory;

    public CombineChildrenShared(@NotNull final Window window, final Region compositeClip) {
        util = new CombineChildrenUtil(window, compositeClip);
        // The same factory serves both copy directions.
        copyFromToFactory = new ICopyFromToFactory();
    }

    @NotNull
    @Override
    public Region getAffectedRegion() {
        return util.getInferiorRegion();
    }

    @Override
    public void beforeDrawing() {
        util.combineChildren(copyFromToFactory);
    }

    @Override
    public void handleDrawnRegion(final Region drawnRegion) {
        util.handleDrawnChildren(drawnRegion, copyFromToFactory);
    }

    @Override
    public void afterDrawing() {
        // No op
    }
}
