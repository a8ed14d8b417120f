/*
 * Builds on the bounding accumulator but sends at most one notification until the next subtract or
 * clear. That notification covers the whole geometry from the accessor, moved to the origin,
 * rather than the damaged bound.
 */
package com.meldavex.rx.xserver.extensions.damage.accumulator;

import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.structures.box.BoxWriter;

import org.jetbrains.annotations.Nullable;

public class NonEmptyAccumulator extends BoundingAccumulator{
    /**
     * Set by the first notification and reset only by subtract and clear, which stops repeated
     * reports while damage keeps growing.
     */
    protected boolean alreadyNotified = false;

    protected NonEmptyAccumulator(IDamageAccumulatorAccessor accessor) {
        super(accessor);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        NonEmptyAccumulator that = (NonEmptyAccumulator) o;

        return alreadyNotified == that.alreadyNotified;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (alreadyNotified ? 1 : 0);
        return result;
    }

    @Override
    public void subtract(Region region) {
        // The flag is reset before the parent's subtract so that its notifyCurrentBounds call can
        // report again when damage remains.
        alreadyNotified = false;
        super.subtract(region);
    }

    @Override
    public void clear() {
        super.clear();
        alreadyNotified = false;
    }

    @Override
    protected void notifyCurrentBounds() {
        if(!alreadyNotified) {
            alreadyNotified = true;
            BoxWriter geometry = new BoxWriter(accessor.getGeometry());
            // Moves the geometry to the origin. For example, (100,50)-(300,250) becomes
            // (0,0)-(200,200).
            geometry.translate(-geometry.getX1(), -geometry.getY1());
            accessor.sendDamageNotify(geometry, false);
        }
    }
}
