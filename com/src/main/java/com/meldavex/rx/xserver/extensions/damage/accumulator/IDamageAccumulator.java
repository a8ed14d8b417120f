/*
 * Operations every accumulator offers: add damage as a box or a region, remove a region, read the
 * accumulated area (null for RawAccumulator), and clear.
 */
package com.meldavex.rx.xserver.extensions.damage.accumulator;

import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.structures.box.Box;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public interface IDamageAccumulator extends Serializable {
    void addBox(Box box);
    void addRegion(Region region);

    void subtract(Region region);

    @Nullable
    Region getDamageArea();

    void clear();
}
