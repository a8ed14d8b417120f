/*
 * Window damage tracker for drawing that includes inferiors. It routes the drawn region through a
 * combiner built for the given composite clip and notifies the window tree including inferiors.
 */
package com.meldavex.rx.xserver.dix.damage;

import com.meldavex.rx.xserver.ddx.javami.surface.combiner.ISurfaceCombiner;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.gc.SubwindowMode;
import com.meldavex.rx.xserver.dix.region.Region;

import org.jetbrains.annotations.NotNull;

public class WindowOpsIIDamageTracker extends WindowOpsDamageTracker {

    private final ISurfaceCombiner iiSupport;

    public WindowOpsIIDamageTracker(@NotNull Window window, Region compositeClip) {
        super(window);
        this.iiSupport = window.getDDXWindow().getCombinerForDestination(compositeClip);
    }

    @Override
    public boolean isStartOpsTracking() {
        // A start is judged by whether tracking is already active, not by the DDX result. The
        // superclass call still runs, but its return value is ignored.
        boolean result = !isOpsTracking();
        if (result)

            iiSupport.beforeDrawing();

        super.isStartOpsTracking();
        return result;
    }

    @Override
    protected void handleOpsDamage() {
        iiSupport.handleDrawnRegion(lastDrawnRegion);
        notifyAllWindows(drawableWindow, lastDrawnRegion.getExtents(), SubwindowMode.IncludeInferiors);
        iiSupport.afterDrawing();
    }
}
