/*
 * Window damage tracker that wraps drawing with a shared-backing surface combiner. The combiner is
 * prepared when tracking freshly starts, is given the drawn region before listeners are notified,
 * and is finished afterwards. The public constructor sizes it to the window's backing clip, while
 * subclasses may pass another area.
 */
package com.meldavex.rx.xserver.dix.damage;

import com.meldavex.rx.xserver.ddx.javami.surface.combiner.CombineBackingShared;
import com.meldavex.rx.xserver.ddx.javami.surface.combiner.ISurfaceCombiner;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.region.Region;

import org.jetbrains.annotations.NotNull;

public class WindowOpsDamageTrackerShared extends WindowOpsDamageTracker {

    private final @NotNull ISurfaceCombiner sharedBacking;


    public WindowOpsDamageTrackerShared(Window window) {
        this(window, window.getBackingClip());
    }

    protected WindowOpsDamageTrackerShared(Window window, Region backingArea) {
        super(window);
        sharedBacking = new CombineBackingShared(drawableWindow, backingArea);
    }

    @Override
    public boolean isStartOpsTracking() {
        boolean result = super.isStartOpsTracking();

        // The combiner is prepared only when the DDX drawable reports a fresh start.
        if (result) {
            sharedBacking.beforeDrawing();
        }
        return result;
    }


    @Override
    protected void handleOpsDamage() {
        // The drawn region goes to the combiner before notification, and the backing is restored
        // only after listeners have run.
        copyDamagedBacking();

        super.handleOpsDamage();

        restoreBacking();

    }

    protected void restoreBacking() {
        sharedBacking.afterDrawing();
    }

    protected void copyDamagedBacking() {
        sharedBacking.handleDrawnRegion(lastDrawnRegion);
    }
}
