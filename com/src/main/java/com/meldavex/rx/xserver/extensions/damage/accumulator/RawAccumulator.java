/*
 * Keeps no state and forwards damage exactly as it arrives. A single box is sent with no more to
 * come, and a region is sent through sendAllBoxes. Subtract and clear do nothing, and the damage
 * area is always null.
 */
package com.meldavex.rx.xserver.extensions.damage.accumulator;

import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.structures.box.Box;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawAccumulator extends DamageAccumulator {

    public RawAccumulator(IDamageAccumulatorAccessor accessor) {
        super(accessor);
    }

    @Override
    public void addBox(Box box) {
        // No overlap check is done, so a box that repeats earlier damage is reported again.
        accessor.sendDamageNotify(box, false);
    }

    @Override
    public void addRegion(@NotNull Region region) {
        sendAllBoxes(region);
    }

    @Override
    public void subtract(Region region) {
        return;
    }

    @Nullable
    @Override
    public Region getDamageArea() {
        return null;
    }

    @Override
    public void clear() {
        return;
    }
}
