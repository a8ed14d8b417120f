/*
 * A stateless combiner whose affected region is always the shared empty region and whose drawing
 * hooks do nothing. The private constructor leaves the static field as the only way to reach an
 * instance.
 */
package com.meldavex.rx.xserver.ddx.javami.surface.combiner;

import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;

import org.jetbrains.annotations.NotNull;

public class CombineNothing implements ISurfaceCombiner {
    @NotNull
    public static final ISurfaceCombiner instance = new CombineNothing();

    private CombineNothing() {
    }

    @NotNull
    @Override
    public Region getAffectedRegion() {
        return RegionFactory.getInstance().getEmptyRegion();
    }

    @Override
    public void beforeDrawing() {
    }

    @Override
    public void handleDrawnRegion(final Region drawnRegion) {
    }

    @Override
    public void afterDrawing() {
    }
}
