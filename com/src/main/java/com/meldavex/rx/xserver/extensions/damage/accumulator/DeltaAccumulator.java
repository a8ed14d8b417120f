/*
 * Keeps the union of all damage and reports only the parts that were not already damaged. A
 * subtraction re-reports whatever damage remains.
 */
package com.meldavex.rx.xserver.extensions.damage.accumulator;

import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.region.RegionUtil;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.structures.box.Box;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DeltaAccumulator extends DamageAccumulator {
    @NotNull
    protected final RegionWriter area = RegionFactory.getInstance().createRegionWriter();

    protected DeltaAccumulator(IDamageAccumulatorAccessor accessor) {
        super(accessor);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        DeltaAccumulator that = (DeltaAccumulator) o;

        return area.equals(that.area);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + area.hashCode();
        return result;
    }

    @Override
    public void addBox(Box box) {
        // A single box goes through the region path, so it also reports only its new part.
        addRegion(RegionFactory.getInstance().createRegion(box));
    }

    @Override
    public void addRegion(Region region) {
        // The new part is the incoming region minus what is already held. For example, with area
        // (0,0)-(10,10), adding (5,0)-(15,10) reports (10,0)-(15,10).
        RegionWriter newArea = RegionUtil.subtract(region, area);

        area.union(newArea);
        sendAllBoxes(newArea);
    }

    @Override
    public void subtract(Region removedArea) {
        area.subtract(removedArea);
        // After removal, every remaining box is sent again, not just the change.
        sendAllBoxes(area);
    }

    @Override
    public Region getDamageArea() {
        // Returns the live writer, so later adds, subtractions or a clear change what the caller
        // holds.
        return area;
    }

    @Override
    public void clear() {
        area.reset();
    }
}
