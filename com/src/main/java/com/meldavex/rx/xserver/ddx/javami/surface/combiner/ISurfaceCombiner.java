/*
 * Callbacks around a drawing operation on a combined surface, plus the never-null region it
 * affects.
 */
package com.meldavex.rx.xserver.ddx.javami.surface.combiner;

import com.meldavex.rx.xserver.dix.region.Region;

import org.jetbrains.annotations.NotNull;

public interface ISurfaceCombiner {
    @NotNull Region getAffectedRegion();

    void beforeDrawing();

    void handleDrawnRegion(Region drawnRegion);

    void afterDrawing();
}
