/*
 * Keeps one bounding box around all damage added so far. Regions are reduced to their extents. The
 * current bound goes to the accessor, with no more to come, whenever the bound grows and after a
 * subtraction that leaves it non-empty.
 */
package com.meldavex.rx.xserver.extensions.damage.accumulator;

import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.dix.structures.box.BoxWriter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BoundingAccumulator extends DamageAccumulator{
    @NotNull
    protected final BoxWriter area = new BoxWriter();

    protected BoundingAccumulator(IDamageAccumulatorAccessor accessor) {
        super(accessor);
        // Starting empty lets the first non-empty box define the bound by itself.
        area.empty();
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        BoundingAccumulator that = (BoundingAccumulator) o;

        return area.equals(that.area);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + area.hashCode();
        return result;
    }

    @Override
    public void addBox(@NotNull Box box) {
        // Empty boxes and boxes already inside the bound are dropped without notifying. For
        // example, with a bound of (0,0)-(10,10), adding (2,2)-(5,5) sends nothing.
        if(!box.isEmpty() && !area.subsumes(box)) {
            area.extend(box);
            notifyCurrentBounds();
        }
    }

    @Override
    public void addRegion(@NotNull Region region) {
        // Only the region's extents count, so gaps inside the region become part of the bound.
        addBox(region.getExtents());
    }

    @Override
    public void subtract(Region region) {
        // The subtraction runs on a temporary region, and the bound shrinks to that region's
        // extents. For example, (0,0)-(10,10) minus (0,0)-(10,5) leaves (0,5)-(10,10).
        RegionWriter temp = RegionFactory.getInstance().createRegionWriter(area);
        temp.subtract(region);
        area.copy(temp.getExtents());
        // A bound that ends up empty is not reported.
        if(!area.isEmpty()) {
            notifyCurrentBounds();
        }
    }

    @Override
    public Region getDamageArea() {
        // Each call builds a new region from the current bound.
        return RegionFactory.getInstance().createRegion(area);
    }

    @Override
    public void clear() {
        area.empty();
    }

    protected void notifyCurrentBounds() {
        accessor.sendDamageNotify(area, false);
    }
}
