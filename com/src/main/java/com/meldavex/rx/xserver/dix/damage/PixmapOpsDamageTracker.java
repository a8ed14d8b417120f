/*
 * Tracks drawing damage on a drawable by asking its DDX drawable for tracking state. When stopping
 * returns a region, that region is kept and its bounding box is reported to the drawable as
 * damage.
 */
package com.meldavex.rx.xserver.dix.damage;

import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;

import org.jetbrains.annotations.NotNull;

public class PixmapOpsDamageTracker implements  IOpsDamageTracker {

    protected final Drawable drawable;
    protected @NotNull Region lastDrawnRegion ;

    public PixmapOpsDamageTracker(Drawable drawable) {
        this.drawable = drawable;
        this.lastDrawnRegion = RegionFactory.getInstance().getEmptyRegion();
    }

    @Override
    public boolean isOpsTracking() {
        return drawable.getDDXDrawable().isDrawTracking();
    }

    @Override
    public boolean isStartOpsTracking() {
        return drawable.getDDXDrawable().isStartDrawTracking();
    }

    @Override
    public final void stopOpsTracking() {
        // A null result means there is nothing to report, so the previous region stays and no
        // damage is sent.
        final Region temp = drawable.getDDXDrawable().stopDrawTracking();
        if (temp != null) {
            lastDrawnRegion = temp;
            handleOpsDamage();
        }

    }

    /**
     * Subclass hook that reads lastDrawnRegion, which is why stopOpsTracking assigns the region
     * before calling it.
     */
    protected void handleOpsDamage() {
        drawable.notifyDamageBox(lastDrawnRegion.getExtents());
    }
}
