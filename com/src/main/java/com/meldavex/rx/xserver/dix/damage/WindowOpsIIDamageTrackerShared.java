/*
 * Combines shared-backing and include-inferiors handling. The shared combiner covers only backing
 * clip outside the include-inferiors clip, while a second combiner on the composite clip handles
 * the drawn region. Finishing runs the composite combiner, the shared-backing copy, notification,
 * the backing restore and then the composite combiner's finish, in that order.
 */
package com.meldavex.rx.xserver.dix.damage;

import com.meldavex.rx.xserver.ddx.javami.surface.combiner.ISurfaceCombiner;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.gc.SubwindowMode;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionUtil;

import org.jetbrains.annotations.NotNull;

public class WindowOpsIIDamageTrackerShared extends WindowOpsDamageTrackerShared {

    private final ISurfaceCombiner iiSupport;
    private final boolean iiSrcEnabled;

    public WindowOpsIIDamageTrackerShared(@NotNull Window window, Region compositeClip, boolean iiSrcEnabled) {
        // Subtracting the include-inferiors clip leaves the shared combiner only the part of the
        // backing clip that clip does not cover.
        super(window, RegionUtil.subtract(window.getBackingClip(), window.getClipForSubWindowMode(SubwindowMode.IncludeInferiors)));
        this.iiSupport = window.getDDXWindow().getCombinerForDestination(compositeClip);
        //TODO can we make sure that compositeClip on pict destination is always the same as window.getBackingClip()?
        this.iiSrcEnabled = iiSrcEnabled;
    }

    @Override
    public boolean isStartOpsTracking() {
        boolean result = super.isStartOpsTracking();

        // The composite-clip combiner is prepared only when iiSrcEnabled is set and tracking
        // freshly starts.
        if (result)
            if (iiSrcEnabled)
                iiSupport.beforeDrawing();

        return result;
    }

    @Override
    protected void handleOpsDamage() {
        iiSupport.handleDrawnRegion(lastDrawnRegion);
        copyDamagedBacking();
        notifyAllWindows(drawableWindow, lastDrawnRegion.getExtents(), SubwindowMode.IncludeInferiors);
        restoreBacking();

        iiSupport.afterDrawing();
    }
}
